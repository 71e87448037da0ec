/*
 * Defines every side-menu entry and chooses which entries a screen shows. Each MenuEnum constant
 * carries an order number, a string and a drawable resource, an optional activity class, an
 * optional questionnaire id and a divider flag. getAppMenuAdapter first checks the kind of
 * activity it receives, then falls back to the module, and appMenuItems maps each module to its
 * own fixed list. generalMenuItems serves the general menu, with a separate list for PROFILE. Each
 * list method builds a new array on every call, which is wrapped in a MenuItemAdapter.
 */
package fr.sybenex.bewellconnect.zbase.navigation.menu;

import android.content.Context;
import android.widget.BaseAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.find.activities.FindActivity;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoLogBookActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoManualDataActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoSettingsActivity;
import fr.sybenex.bewellconnect.profile.activities.ProfileListActivity;
import fr.sybenex.bewellconnect.profile.activities.ProfileV2Activity;
import fr.sybenex.bewellconnect.settings.activities.SettingsActivity;
import fr.sybenex.bewellconnect.share.activities.ShareActivity;

public class DrawerUtils {
    /**
     * orderId is not unique: 28, 34, 35, 36 and 45 each appear on two constants. Code that needs a
     * unique key should use the constant itself, not orderId.
     */
    public enum MenuEnum {
        /**
         * A null targetActivity means the entry names no activity class here.
         */
        HOME(0, R.string.menu_home, R.drawable.ic_menu_shelf, HomeActivity.class),
        PROFILE(1, R.string.profile, R.drawable.ic_menu_profile, ProfileV2Activity.class),
        AGENDA(2, R.string.menu_agenda, R.drawable.ic_menu_agenda, null),
        REMINDER(4, R.string.menu_reminder, R.drawable.ic_menu_reminder, null),
        FIND(5, R.string.menu_find, R.drawable.ic_menu_find, FindActivity.class),
        SHARE(6, R.string.menu_share, R.drawable.ic_menu_share, ShareActivity.class),
        EMERGENCY(7, R.string.profile_relationship_emergency, R.drawable.ic_menu_emergency, null),
        /**
         * Uses the boolean constructor, which is the only way isDivider becomes true. The same
         * constant can appear several times in one list.
         */
        DIVIDER(34, R.string.divider, R.drawable.ic_menu_pivot, null, true),
        PROFILES(8, R.string.menu_profiles, R.drawable.ic_menu_profile_list, ProfileListActivity.class),
        SETTINGS(9, R.string.menu_settings, R.drawable.ic_menu_settings, SettingsActivity.class),
        HELP(10, R.string.menu_help, R.drawable.ic_menu_help, null),
        SHOP(11, R.string.menu_shop, R.drawable.ic_menu_shop, null),
        LOG_OUT(13, R.string.menu_log_out, R.drawable.ic_menu_logout, null),
        /**
         * Uses the string constructor and is the only entry with a questionnaire id.
         */
        ASSISTANT(14, R.string.assistance, R.drawable.bkg_menu_license, null, "BPM"),
        REAL_TIME(15, R.string.menu_real_time, R.drawable.ic_menu_real_time, null),
        HISTORY(16, R.string.menu_history, R.drawable.ic_menu_history, null),

        CONNECTION(18, R.string.menu_connection, R.drawable.ic_menu_connection, null),
        SYNC_PEDOMETER(19, R.string.menu_sync, R.drawable.ic_menu_sync, null),
        ALARMS(35, R.string.mycoach_menu_alarm, R.drawable.ic_menu_alarms, null),
        DAY_NIGHT(20, R.string.menu_day_night, R.drawable.ic_menu_day_night, null),

        TUTORIAL(21, R.string.menu_tutorial, R.drawable.ic_menu_tutorial, null),

        OXY_MEASURE(22, R.string.menu_measure, R.drawable.ic_menu_oxy_measure, null),
        THERMO_MEASURE(23, R.string.menu_measure, R.drawable.ic_menu_termo_measure, null),
        SCALE_MEASURE(24, R.string.menu_measure, R.drawable.ic_menu_myscale_measure, null),
        SUMMARY(25, R.string.menu_summary, R.drawable.ic_menu_summary, null),
        TENSIO_MEASURE(26, R.string.menu_measure, R.drawable.ic_menu_tensio_measure, null),

        GLUCO_MEASURE(27, R.string.menu_measure, R.drawable.ic_menu_gluco_measure, null),
        GLUCO_HISTORY(28, R.string.menu_history, R.drawable.ic_gluco_history_menu, null),
        GLUCO_SUMMARY(28, R.string.menu_summary, R.drawable.ic_gluco_summary_menu, null),
        GLUCO_LOGBOOK(29, R.string.mygluco_log_book, R.drawable.ic_menu_logbook, GlucoLogBookActivity.class),
        GLUCO_SETTINGS(30, R.string.menu_settings, R.drawable.ic_menu_settings, GlucoSettingsActivity.class),
        GLUCO_ADD_MANUAL_DATA(48, R.string.add_data, R.drawable.ic_menu_add, GlucoManualDataActivity.class),

        THERMO_ADD_MANUAL_DATA(34, R.string.add_data, R.drawable.ic_menu_add, null),
        BABYSCALE_MEASURE(35, R.string.menu_measure, R.drawable.ic_menu_myscale_measure, null),
        BABYSCALE_ADD_MANUAL_DATA(36, R.string.add_data, R.drawable.ic_menu_add, null),
        BABYSCALE_FOOD_ADVICE(36, R.string.babyscale_advices, R.drawable.ic_menu_food_advice, null),
        TENSIO_ADD_MANUAL_DATA(37, R.string.add_data, R.drawable.ic_menu_add, null),
        ECG_REAL_TIME_MEASURE(38, R.string.myecg_menu_real_time, R.drawable.ic_menu_real_time_measure, null),
        ECG_HISTORY(39, R.string.menu_history, R.drawable.ic_menu_history, null),
        ECG_SUMMARY(40, R.string.menu_summary, R.drawable.ic_menu_summary, null),
        ECG_SYNC_MANAGER(45, R.string.myecg_sync_manager, R.drawable.ic_menu_sync_manager, null),
        ECG_TUTORIAL(41, R.string.menu_tutorial, R.drawable.ic_menu_tutorial, null),

        HISTORY_NEW(42, R.string.menu_history, R.drawable.ic_menu_history, null),
        SCALE_ADD_MANUAL_DATA(43, R.string.add_data, R.drawable.ic_add_white_24dp, null),
        SUMMARY_NEW(44, R.string.menu_summary, R.drawable.ic_menu_summary, null),
        COACH_ACTIVITY(45, R.string.menu_activity, R.drawable.ic_realtime_set_sport_white, null),
        OXY_ADD_MANUAL_DATA(46, R.string.add_data, R.drawable.ic_menu_add, null),
        NUTRISCALE_MEASURE(47, R.string.menu_measure, R.drawable.ic_nutriscale_measure, null),

        ;


        /**
         * Delegates with a null questionnaire id; isDivider keeps its false initializer.
         */
        MenuEnum(int orderId, int nameResId, int logoRes, Class targetActivity) {
            this(orderId, nameResId, logoRes, targetActivity, null);
        }

        MenuEnum(int orderId, int nameResId, int logoRes, Class targetActivity, String questionnaireId) {
            this.orderId = orderId;
            this.nameResId = nameResId;
            this.logoRes = logoRes;
            this.targetActivity = targetActivity;
            this.questionnaireId = questionnaireId;
        }

        /**
         * The initializer setting isDivider to false runs in the delegated constructor, before
         * this body resumes, so the assignment here is the value that remains.
         */
        MenuEnum(int orderId, int nameResId, int logoRes, Class targetActivity, boolean isDivider) {
            this(orderId, nameResId, logoRes, targetActivity, null);
            this.isDivider = isDivider;
        }

        /**
         * Returns a fresh array each call, so a caller can change its copy without affecting other
         * menus; the constants inside are shared. DIVIDER appears twice to split the list into
         * three groups.
         */
        public static MenuEnum[] defaultGeneralIcons() {
            return new MenuEnum[]{
                    PROFILES,
                    DIVIDER,
                    SHARE,
                    FIND,
                    EMERGENCY,
                    DIVIDER,
                    SETTINGS,
                    SHOP,
                    HELP,
                    LOG_OUT,
            };
        }

        /**
         * Used by getAppMenuAdapter for ProfileListActivity. The contents match profileListIcons,
         * but the two methods are separate, so they can diverge.
         */
        public static MenuEnum[] defaultIcons() {
            return new MenuEnum[]{
                    SETTINGS,
                    HELP,
                    SHOP,
                    LOG_OUT,
            };
        }

        /**
         * Used by generalMenuItems for the PROFILE module.
         */
        public static MenuEnum[] profileListIcons() {
            return new MenuEnum[]{
                    SETTINGS,
                    HELP,
                    SHOP,
                    LOG_OUT
            };
        }


        /**
         * These fields are public and not final, so a change made through one list affects every
         * list holding that constant.
         */
        public int orderId;
        public int nameResId;
        public int logoRes;
        public boolean isDivider = false;
        public Class targetActivity;
        public String questionnaireId;
    }

    /**
     * The checks run in order and the first match wins. ProfileListActivity ignores
     * selectedModule. ProfileV2Activity passes PROFILE, which has no case in appMenuItems and
     * therefore gets defaultGeneralIcons.
     */
    public static BaseAdapter getAppMenuAdapter(Context context, Module selectedModule) {
        if (context instanceof ProfileListActivity)
            return new MenuItemAdapter(context, MenuEnum.defaultIcons());
        else if (context instanceof ProfileV2Activity)
            return new MenuItemAdapter(context, appMenuItems(Module.PROFILE));
        else
            return new MenuItemAdapter(context, appMenuItems(selectedModule));
    }


    /**
     * A null module, or any module without a case here (such as PROFILE), gets the general list.
     */
    public static MenuEnum[] appMenuItems(Module module) {
        if (module == null) {
            return MenuEnum.defaultGeneralIcons();
        }

        switch (module) {
            // The only module list that includes ASSISTANT.
            case TENSIO:
                return new MenuEnum[]{
                        MenuEnum.TENSIO_MEASURE, MenuEnum.HISTORY,
                        MenuEnum.SUMMARY, MenuEnum.TENSIO_ADD_MANUAL_DATA,
                        MenuEnum.TUTORIAL, MenuEnum.ASSISTANT,
                };


            // The only module list that reuses the general SETTINGS entry.
            case COACH:
                return new MenuEnum[]{
                        MenuEnum.COACH_ACTIVITY, MenuEnum.HISTORY,
                        MenuEnum.SUMMARY, MenuEnum.ALARMS,
                        MenuEnum.SYNC_PEDOMETER, MenuEnum.CONNECTION,
                        MenuEnum.SETTINGS
                };
            case OXY:
                return new MenuEnum[]{
                        MenuEnum.OXY_MEASURE, MenuEnum.HISTORY,
                        MenuEnum.SUMMARY, MenuEnum.OXY_ADD_MANUAL_DATA,
                        MenuEnum.TUTORIAL,
                };
            case TERMO:
                return new MenuEnum[]{
                        MenuEnum.THERMO_MEASURE, MenuEnum.HISTORY,
                        MenuEnum.SUMMARY, MenuEnum.THERMO_ADD_MANUAL_DATA,
                        MenuEnum.TUTORIAL,
                };
            // Uses HISTORY_NEW and SUMMARY_NEW instead of the HISTORY and SUMMARY entries the
            // other device modules share.
            case SCALE:
                return new MenuEnum[]{
                        MenuEnum.SCALE_MEASURE, MenuEnum.HISTORY_NEW,
                        MenuEnum.SUMMARY_NEW, MenuEnum.SCALE_ADD_MANUAL_DATA,
                        MenuEnum.TUTORIAL,
                };
            // Uses its own history, summary and settings entries, whose targets are gluco-specific
            // activities.
            case GLUCO:
                return new MenuEnum[]{
                        MenuEnum.GLUCO_MEASURE, MenuEnum.GLUCO_HISTORY, MenuEnum.GLUCO_SUMMARY,
                        MenuEnum.GLUCO_LOGBOOK, MenuEnum.GLUCO_SETTINGS, MenuEnum.GLUCO_ADD_MANUAL_DATA
                };
            // The only device list without a TUTORIAL entry besides GLUCO, ECG and NUTRISCALE.
            case BABYSCALE:
                return new MenuEnum[]{
                        MenuEnum.BABYSCALE_MEASURE,
                        MenuEnum.HISTORY,
                        MenuEnum.SUMMARY, MenuEnum.BABYSCALE_ADD_MANUAL_DATA,
                };
            // ECG has its own history, summary and tutorial entries instead of the shared ones.
            case ECG:
                return new MenuEnum[]{
                        MenuEnum.ECG_REAL_TIME_MEASURE,
                        MenuEnum.ECG_HISTORY,
                        MenuEnum.ECG_SUMMARY, MenuEnum.ECG_SYNC_MANAGER, MenuEnum.ECG_TUTORIAL,
                };
            // The shortest module list: a measure entry and the shared SUMMARY.
            case NUTRISCALE:
                return new MenuEnum[]{
                        MenuEnum.NUTRISCALE_MEASURE, MenuEnum.SUMMARY
                };
            default:
                return MenuEnum.defaultGeneralIcons();
        }
    }

    /**
     * Unlike getAppMenuAdapter, this does not check the kind of context; only the module decides
     * the list.
     */
    public static BaseAdapter getGeneralMenuAdapter(Context context, Module selectedModule) {
        return new MenuItemAdapter(context, generalMenuItems(selectedModule));
    }

    /**
     * Only PROFILE gets a different list; every other module gets the general list.
     */
    public static MenuEnum[] generalMenuItems(Module module) {
        if (module != null)
            switch (module) {
                case PROFILE:
                    return MenuEnum.profileListIcons();
                default:
                    return MenuEnum.defaultGeneralIcons();
            }

        // Reached only when module is null.
        return MenuEnum.defaultGeneralIcons();
    }


}
