package fr.sybenex.bewellconnect.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.weiwangcn.betterspinner.library.BetterSpinner;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileIntroActivity;
import fr.sybenex.bewellconnect.profile.ui.input.MeasurementValidator;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Fills the profile editor's details page as a user does: typing, the gender list and the birth date picker. */
final class ProfileForm {

    private ProfileForm() {
    }

    /** Types into the field; it keeps the text when the focus moves on. */
    static void fill(Activity editor, int id, String text) {
        EditText field = ((MeasurementValidator) editor.findViewById(id)).getEditText();
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        field.clearFocus();
    }

    static void details(Activity editor, String first, String last, int gender, int year, String weight, String height) {
        fill(editor, R.id.input_first_name, first);
        fill(editor, R.id.input_last_name, last);
        BetterSpinner genders = editor.findViewById(R.id.sp_gender);
        genders.setText(genders.getAdapter().getItem(gender).toString());
        genders.getOnItemClickListener().onItemClick(null, genders, gender, gender);
        pickDate(editor, R.id.input_birth_date, year, 4, 12);
        fill(editor, R.id.input_weight, weight);
        fill(editor, R.id.input_height, height);
    }

    /** The home screen's profile header tapped: the profile overview. */
    static Activity overview(Activity home) {
        AppDriver.click(home, R.id.header_container);
        return AppDriver.next(home);
    }

    /** The overview's edit button: the profile editor. */
    static Activity editor(Activity overview) {
        ((ViewGroup) overview.findViewById(R.id.lay_header)).getChildAt(3).performClick();
        return AppDriver.next(overview);
    }

    /**
     * A new account that made its first profile in the app (Eve Stone, 62.5 kg, 168 cm, no monitoring key), picked it
     * in the profile list and is on the home screen.
     */
    static HomeActivity signedIn(String email) throws Exception {
        return signedIn(email, "");
    }

    /** The same, the profile made with this monitoring key. */
    static HomeActivity signedIn(String email, String monitoringKey) throws Exception {
        Activity intro = intro(email);
        AppDriver.click(intro, R.id.tv_create_profile);
        Activity editor = AppDriver.next(intro);
        details(editor, "Eve", "Stone", 1, 1985, "62.5", "168");
        fill(editor, R.id.input_monitoring_key, monitoringKey);
        for (int page = 0; page < 3; page++) {
            AppDriver.click(editor, R.id.tv_next);
        }
        AppDriver.waitFor(editor::isFinishing);
        returnTo(intro, editor);
        Activity list = AppDriver.next(intro);
        ListView rows = list.findViewById(R.id.lv_profiles);
        AppDriver.waitFor(() -> rows.getAdapter().getCount() > 0);
        rows.performItemClick(null, 0, 0);
        return (HomeActivity) AppDriver.next(list);
    }

    /** A new account with no profile, logged in with "save password": the program launched, up to its profile intro. */
    static Activity intro(String email) throws Exception {
        settle();
        AppDriver.fresh();
        AppDriver.account(email, true, false);
        AppDriver.remember(email);
        Activity intro = AppDriver.launch();
        while (!(intro instanceof ProfileIntroActivity)) {
            intro = AppDriver.next(intro);
        }
        return intro;
    }

    /**
     * Lets the answers still on their way to the screens of the test before arrive while those screens' data are
     * in place: delivered once this test's app has replaced them, they would land on a profile that is not there.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen that started another for a result gets it, as when that one finishes. */
    static void returnTo(Activity caller, Activity started) {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    /** Taps the date field and picks the day in the date picker it opens. */
    static void pickDate(Activity editor, int id, int year, int month, int day) {
        tap(((MeasurementValidator) editor.findViewById(id)).getEditText());
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
