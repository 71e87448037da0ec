/*
 * Turns a tap on a navigation drawer item into the screen it opens. The two factory methods pick a
 * handler by module. Each handler's handleMenuItem switches on the MenuEnum and starts an Intent
 * from the activity passed to its constructor. It returns true when it took the item and false
 * when the caller should fall back. ModuleMenuItemListener extends the general handler and sends
 * items it has no case for to super, so one module handler serves both module and general items.
 * Main screens are moved to a page through an extra on the Intent rather than through separate
 * activities.
 */
package fr.sybenex.bewellconnect.zbase.navigation.menu.items;

import android.app.Activity;
import android.content.Intent;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.auth.activities.LoginActivity;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.help.activities.HelpActivity;
import fr.sybenex.bewellconnect.help.activities.HelpWebViewActivity;
import fr.sybenex.bewellconnect.myecg.activities.EcgMainActivity;
import fr.sybenex.bewellconnect.myecg.activities.EcgSyncActivity;
import fr.sybenex.bewellconnect.myecg.activities.EcgTutorialActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.mynutriscale.activities.MyNutriScaleMainActivity;
import fr.sybenex.bewellconnect.myoxy.activities.MyOxyMainActivity;
import fr.sybenex.bewellconnect.myoxy.activities.OxyModelTutorialActivity;
import fr.sybenex.bewellconnect.myscale.activities.MyScaleAddManualDataActivity;
import fr.sybenex.bewellconnect.myscale.activities.MyScaleMainActivity;
import fr.sybenex.bewellconnect.myscale.activities.ScaleTutorialActivity;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;
import fr.sybenex.bewellconnect.mytensio.activities.TensioTutorialActivity;
import fr.sybenex.bewellconnect.mythermo.activities.TermoMainActivity;
import fr.sybenex.bewellconnect.mythermo.activities.TermoModelTutorialActivity;
import fr.sybenex.bewellconnect.questionnaire.activities.QuestionnaireActivity;
import fr.sybenex.bewellconnect.util2.CallUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils;
import fr.sybenex.bewellconnect.zbase.navigation.menu.MenuDrawer;

/**
 * Creates the drawer item handlers. The general list gets the general handler; the module list
 * gets the coach or baby-scale handler, or the module handler, which passes the general items of
 * the lists without a module on to the general handler. Items a handler does not take fall back to
 * their targetActivity in MenuDrawer.
 */
public class MenuListenerFactory {

    /**
     * Boolean extra that openTutorial sets to true on every tutorial Intent started from the
     * drawer.
     */
    private static final String TUTORIAL_FROM_MENU = "tutorial_from_menu";
    /**
     * Request code handed to CallUtils by the EMERGENCY case; nothing else in this file reads it.
     */
    private static final int REQ_EMERGENCY_CALL = 100;

    /**
     * Module is an enum, so == compares constants directly. Any other module, null included, gets
     * ModuleMenuItemListener. With a null module its HISTORY, SUMMARY and TUTORIAL items return
     * false through handleSharedItem.
     */
    public static MenuDrawer.MenuItemHandler getAppMenuListener(BaseMenuActivity activity, Module module) {
        if (module == Module.COACH) {
            return new CoachMenuItemListener(activity, module);
        }
        if (module == Module.BABYSCALE) {
            return new BabyScaleMenuItemListener(activity, module);
        }
        return new ModuleMenuItemListener(activity, module);
    }

    /**
     * The module is not checked here; every module gets the same general handler.
     */
    public static MenuDrawer.MenuItemHandler getGeneralMenuListener(BaseMenuActivity activity, Module module) {
        return new GeneralMenuItemListener(activity, module);
    }

    /**
     * Help, shop, emergency and log out. Profiles, share, find and settings go to their
     * targetActivity.
     */
    static class GeneralMenuItemListener extends BaseMenuItemListener {

        GeneralMenuItemListener(Activity activity, Module module) {
            super(activity, module);
        }

        @Override
        public boolean handleMenuItem(DrawerUtils.MenuEnum item) {
            // A true result means the item was fully handled here; every case below that starts
            // something returns true right after it.
            switch (item) {
                case HELP:
                    activity.startActivity(new Intent(activity, HelpActivity.class));
                    return true;
                case SHOP:
                    // The shop reuses the help web view, passing its title and address under
                    // HelpActivity's keys. The address is read from the account at the moment of
                    // the tap, so it is never stale.
                    Intent shopIntent = new Intent(activity, HelpWebViewActivity.class);
                    shopIntent.putExtra(HelpActivity.KEY_TITLE, activity.getString(R.string.menu_shop));
                    shopIntent.putExtra(HelpActivity.KEY_URL, Dao.account().getShopUrl());
                    activity.startActivity(shopIntent);
                    return true;
                case EMERGENCY:
                    CallUtils.showPhoneCallDialog(activity, REQ_EMERGENCY_CALL);
                    return true;
                case LOG_OUT:
                    // Same clean-up as declining the terms: the login screen opens with no session
                    // and no screen of the account left behind it.
                    Dao.profile().clearProfiles();
                    Dao.auth().saveLoginTokens(null);
                    Dao.auth().clearSubscriptions();
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    // CLEAR_TASK only takes effect together with NEW_TASK. Together they finish
                    // every activity of the current task before the login screen starts, so Back
                    // cannot return to an account screen.
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(loginIntent);
                    return true;
                default:
                    // Profiles, share, find, settings and any module item reach this case when
                    // this handler is used alone.
                    return false;
            }
        }
    }

    /**
     * Module items: the summary, history and measure pages (0, 1 and 2) of the module's main
     * screen, its manual entry and its tutorial, opened from the tutorial's menu mode, and the
     * questionnaire of the assistant item.
     */
    static class ModuleMenuItemListener extends GeneralMenuItemListener {

        /**
         * Kept here because handleSharedItem switches on it; it may be null.
         */
        private final Module module;

        ModuleMenuItemListener(Activity activity, Module module) {
            super(activity, module);
            this.module = module;
        }

        /**
         * Brings the main screen forward, or starts it; an existing one reads the extras in
         * onNewIntent.
         */
        private boolean open(Intent intent) {
            // If the main screen is already in the task, CLEAR_TOP finishes the screens above it.
            // SINGLE_TOP then reuses it instead of creating a second copy, so repeated taps do not
            // stack main screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            return true;
        }

        /**
         * The index goes in as an int extra under the given key. For example,
         * page(TermoMainActivity.class, KEY_FRAGMENT_INDEX, 2) asks for page 2, the measure page.
         */
        private Intent page(Class<? extends Activity> mainActivity, String key, int index) {
            return new Intent(activity, mainActivity).putExtra(key, index);
        }

        private boolean openTutorial(Intent intent) {
            // No flags are set, so the tutorial goes on top of the current screen and Back returns
            // to it.
            activity.startActivity(intent.putExtra(TUTORIAL_FROM_MENU, true));
            return true;
        }

        /**
         * When the glucometer screen is the current activity, the page change is posted on the bus
         * instead of starting another instance of it. Otherwise the Intent is started without
         * open's flags.
         */
        private boolean openGlucoPage(int index) {
            if (activity instanceof GlucoMainActivity) {
                BusProvider.getBus().post(new Events.DisplayMeasurementFragment(index));
            } else {
                activity.startActivity(page(GlucoMainActivity.class, GlucoMainActivity.GLUCO_FRAGMENT_INDEX, index));
            }
            return true;
        }

        @Override
        public boolean handleMenuItem(DrawerUtils.MenuEnum item) {
            switch (item) {
                case TENSIO_MEASURE:
                    // Tensio's measure page is asked for with a boolean under its own key, not
                    // with the page index 2 used by the other modules.
                    return open(new Intent(activity, TensioMainActivity.class).putExtra(TensioMainActivity.MEASUREMENT_FRAGMENT_INDEX, true));
                case TENSIO_ADD_MANUAL_DATA:
                    return open(new Intent(activity, TensioMainActivity.class).putExtra(TensioMainActivity.SHOW_ADD_DATA, true));
                case ASSISTANT:
                    // The questionnaire opens over this screen, and sending it comes back to the main screen.
                    QuestionnaireActivity.newActivityWithQuestionnaire(item.questionnaireId, TensioMainActivity.class, activity, false);
                    return true;
                case OXY_MEASURE:
                    // Oxy's page index travels under SHOW_SUMMARY_FRAGMENT_KEY for every page,
                    // here 2.
                    return open(page(MyOxyMainActivity.class, MyOxyMainActivity.SHOW_SUMMARY_FRAGMENT_KEY, 2));
                case OXY_ADD_MANUAL_DATA:
                    return open(new Intent(activity, MyOxyMainActivity.class).putExtra(MyOxyMainActivity.SHOW_ADD_MANUAL_DATA_FRAGMENT_KEY, true));
                case THERMO_MEASURE:
                    return open(page(TermoMainActivity.class, TermoMainActivity.KEY_FRAGMENT_INDEX, 2));
                case THERMO_ADD_MANUAL_DATA:
                    return open(new Intent(activity, TermoMainActivity.class).putExtra(TermoMainActivity.ADD_DATA_FRAGMENT_INDEX, true));
                case SCALE_MEASURE:
                    return open(page(MyScaleMainActivity.class, MyScaleMainActivity.KEY_FRAGMENT_INDEX, 2));
                // HISTORY_NEW and SUMMARY_NEW always open the scale's main screen, whatever the
                // handler's module.
                case HISTORY_NEW:
                    return open(page(MyScaleMainActivity.class, MyScaleMainActivity.KEY_FRAGMENT_INDEX, 1));
                case SUMMARY_NEW:
                    return open(page(MyScaleMainActivity.class, MyScaleMainActivity.KEY_FRAGMENT_INDEX, 0));
                case SCALE_ADD_MANUAL_DATA:
                    // The result comes back to the activity that opened the drawer, under the
                    // scale's request code, not necessarily to the scale main screen.
                    activity.startActivityForResult(new Intent(activity, MyScaleAddManualDataActivity.class), MyScaleMainActivity.ADD_MANUAL_DATA_RC);
                    return true;
                case GLUCO_MEASURE:
                    // Measure, history and summary map to pages 2, 1 and 0.
                    return openGlucoPage(2);
                case GLUCO_HISTORY:
                    return openGlucoPage(1);
                case GLUCO_SUMMARY:
                    return openGlucoPage(0);
                case ECG_REAL_TIME_MEASURE:
                    return open(page(EcgMainActivity.class, EcgMainActivity.ECG_KEY_FRAGMENT_INDEX, 2));
                case ECG_HISTORY:
                    return open(page(EcgMainActivity.class, EcgMainActivity.ECG_KEY_FRAGMENT_INDEX, 1));
                case ECG_SUMMARY:
                    return open(page(EcgMainActivity.class, EcgMainActivity.ECG_KEY_FRAGMENT_INDEX, 0));
                case ECG_SYNC_MANAGER:
                    activity.startActivity(new Intent(activity, EcgSyncActivity.class));
                    return true;
                case ECG_TUTORIAL:
                    return openTutorial(new Intent(activity, EcgTutorialActivity.class).putExtra(EcgTutorialActivity.TUTORIAL_VIEW, true));
                case NUTRISCALE_MEASURE:
                    return open(page(MyNutriScaleMainActivity.class, MyNutriScaleMainActivity.NUTRI_SCALE_FRAGMENT_INDEX, 2));
                // These three items have one enum constant for all modules, so the module picks
                // the target.
                case HISTORY:
                case SUMMARY:
                case TUTORIAL:
                    return handleSharedItem(item);
                default:
                    // The general handler takes help, shop, emergency and log out, and returns
                    // false for the rest.
                    return super.handleMenuItem(item);
            }
        }

        /**
         * History, summary and tutorial stand in several module lists.
         */
        private boolean handleSharedItem(DrawerUtils.MenuEnum item) {
            // SUMMARY gives page 0 and HISTORY gives page 1.
            final int index = item == DrawerUtils.MenuEnum.SUMMARY ? 0 : 1;
            // A switch on a null enum throws NullPointerException, so a null module returns false
            // first and lets the drawer fall back.
            if (module == null) {
                return false;
            }
            switch (module) {
                case TENSIO:
                    // For example, HISTORY with module TENSIO opens TensioMainActivity at page 1
                    // with open's flags.
                    return item == DrawerUtils.MenuEnum.TUTORIAL ? openTutorial(new Intent(activity, TensioTutorialActivity.class))
                            : open(page(TensioMainActivity.class, TensioMainActivity.KEY_FRAGMENT_INDEX, index));
                case OXY:
                    return item == DrawerUtils.MenuEnum.TUTORIAL ? openTutorial(new Intent(activity, OxyModelTutorialActivity.class))
                            : open(page(MyOxyMainActivity.class, MyOxyMainActivity.SHOW_SUMMARY_FRAGMENT_KEY, index));
                case TERMO:
                    return item == DrawerUtils.MenuEnum.TUTORIAL ? openTutorial(new Intent(activity, TermoModelTutorialActivity.class))
                            : open(page(TermoMainActivity.class, TermoMainActivity.KEY_FRAGMENT_INDEX, index));
                case SCALE:
                    return openTutorial(new Intent(activity, ScaleTutorialActivity.class).putExtra(ScaleTutorialActivity.TUTORIAL_VIEW, true));
                case NUTRISCALE:
                    return open(page(MyNutriScaleMainActivity.class, MyNutriScaleMainActivity.NUTRI_SCALE_FRAGMENT_INDEX, index));
                default:
                    // Modules without a case here, such as ECG or GLUCO, leave these items to the
                    // fallback.
                    return false;
            }
        }
    }
}
