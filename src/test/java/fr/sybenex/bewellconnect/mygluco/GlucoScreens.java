package fr.sybenex.bewellconnect.mygluco;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoManualDataActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMedicationActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoSettingsActivity;
import fr.sybenex.bewellconnect.profile.activities.ProfileChooserActivity;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils;

import org.robolectric.shadows.ShadowToast;

/** The glucose screens as a user reaches and fills them, for the glucose tests. */
final class GlucoScreens {

    private GlucoScreens() {
    }

    /** Signs a new user in and taps the glucose icon of the home grid. */
    static GlucoMainActivity open(String email) throws Exception {
        return tap(AppDriver.signedIn(email));
    }

    /** Taps the glucose icon of the home grid. */
    static GlucoMainActivity tap(HomeActivity home) {
        Activity shown = AppDriver.open(home, ShelfIcons.MY_GLUCO);
        return (GlucoMainActivity) (shown instanceof GlucoMainActivity ? shown : AppDriver.next(shown));
    }

    /** Shows this page of the glucose screen: 0 the summary, 1 the history. */
    static void page(GlucoMainActivity gluco, int page) {
        ((ViewPager) gluco.findViewById(R.id.vp_main)).setCurrentItem(page);
        AppDriver.waitFor(() -> true);
    }

    /** The header's add button: the manual entry screen, its time slot shown. */
    static GlucoManualDataActivity manual(GlucoMainActivity gluco) {
        AppDriver.header(gluco, 4);
        GlucoManualDataActivity manual = (GlucoManualDataActivity) AppDriver.next(gluco);
        AppDriver.waitFor(() -> !"-".equals(text(manual, R.id.txt_timeslot)));
        return manual;
    }

    /** The drawer's glucose settings. */
    static GlucoSettingsActivity settings(GlucoMainActivity gluco) {
        AppDriver.menu(gluco, DrawerUtils.MenuEnum.GLUCO_SETTINGS);
        return (GlucoSettingsActivity) AppDriver.next(gluco);
    }

    /** From the settings, Lantus with these units and the first colour added to the favourite medication: the settings. */
    static GlucoSettingsActivity addLantus(GlucoMainActivity gluco, String units) {
        GlucoSettingsActivity settings = settings(gluco);
        AppDriver.click(settings, R.id.lay_medication);
        GlucoMedicationActivity medication = (GlucoMedicationActivity) AppDriver.next(settings);
        AppDriver.waitFor(() -> medication.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        AppDriver.click(medication, R.id.txt_add);
        View add = dialog(medication).getView();
        ((EditText) add.findViewById(R.id.edt_name)).setText("Lantus");
        ((EditText) add.findViewById(R.id.edt_units)).setText(units);
        ((GridView) add.findViewById(R.id.gv_colors)).performItemClick(null, 0, 0);
        AppDriver.clickDialog("OK");
        AppDriver.header(medication, 2);
        AppDriver.waitFor(medication::isFinishing);
        return settings;
    }

    /** The dialog fragment shown, or null. */
    static DialogFragment dialog(Activity activity) {
        DialogFragment shown = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                shown = (DialogFragment) f;
            }
        }
        return shown;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks these labels in the number pickers of the dialog shown (the first, then the second), and taps its OK. */
    static void pick(Activity activity, String... labels) {
        AppDriver.waitFor(() -> dialog(activity) != null);
        View view = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.np_change_value_1) != null) {
                view = f.getView();
            }
        }
        int[] pickers = {R.id.np_change_value_1, R.id.np_change_value_2};
        for (int p = 0; p < labels.length; p++) {
            NumberPicker picker = view.findViewById(pickers[p]);
            String[] shown = picker.getDisplayedValues();
            for (int i = 0; i < shown.length; i++) {
                if (shown[i].equals(labels[p])) {
                    picker.setValue(i);
                }
            }
        }
        view.findViewById(R.id.btn_ok).performClick();
        AppDriver.waitFor(() -> true);
    }

    /** From the glucose screen: the add button, the reading picked, save; waits for the screen to close. */
    static String enterReading(GlucoMainActivity gluco, String value) {
        ShadowToast.reset();
        GlucoManualDataActivity manual = manual(gluco);
        AppDriver.click(manual, R.id.lay_empty_add);
        pick(manual, value);
        String slot = text(manual, R.id.txt_timeslot);
        AppDriver.header(manual, 2);
        confirmAfterMidnight(manual);
        AppDriver.waitFor(() -> manual.isFinishing() || AppDriver.dialogText().contains("Tendency"));
        return slot;
    }

    /** Before the day's waking-up time, the after-midnight question shows first: the user taps OK. */
    static void confirmAfterMidnight(Activity activity) {
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || dialog(activity) != null
                || activity.isFinishing());
        if (AppDriver.dialogText().contains("after midnight")) {
            AppDriver.clickDialog("OK");
            AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || activity.isFinishing());
        }
    }

    /** The screen the glucose screen started for a result, shown; then its answer handed back when it closes. */
    static <T extends Activity> T forResult(GlucoMainActivity gluco, Class<T> type, java.util.function.Consumer<T> use) {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] started = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        AppDriver.waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = org.robolectric.Shadows.shadowOf(gluco).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(type.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        T shown = AppDriver.launch(type, started[0].intent);
        use.accept(shown);
        AppDriver.waitFor(shown::isFinishing);
        org.robolectric.Shadows.shadowOf(gluco).receiveResult(started[0].intent,
                org.robolectric.Shadows.shadowOf(shown).getResultCode(), org.robolectric.Shadows.shadowOf(shown).getResultIntent());
        AppDriver.waitFor(() -> true);
        return shown;
    }

    /** Assign to: the profile chooser, its first profile picked, and its answer handed back to the glucose screen. */
    static void assignToFirstProfile(GlucoMainActivity gluco) {
        ShadowToast.reset();
        AppDriver.click(gluco, R.id.btn_assign_to);
        if (AppDriver.dialogText().contains("after midnight")) {
            AppDriver.clickDialog("OK");
        }
        forResult(gluco, ProfileChooserActivity.class, chooser -> {
            android.widget.ListView profiles = chooser.findViewById(R.id.lv_profiles);
            AppDriver.waitFor(() -> profiles.getAdapter() != null && profiles.getAdapter().getCount() > 0);
            profiles.performItemClick(profiles.getAdapter().getView(0, null, profiles), 0, 0);
        });
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }
}
