package fr.sybenex.bewellconnect.mytensio;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The blood-pressure screens as a user reaches them: from the home screen, through taps. */
public final class TensioScreens {

    private TensioScreens() {
    }

    /** Signs in (having opened the module before, or not), taps the blood-pressure icon on the home screen and returns the screen that opens. */
    static Activity openTensio(String email, boolean returning) throws Exception {
        return tapTensio(AppDriver.signedIn(email), returning);
    }

    /** Taps the blood-pressure icon on the home screen (having opened the module before, or not) and returns the screen that opens. */
    static Activity tapTensio(HomeActivity home, boolean returning) {
        if (returning) {
            Dao.profile().saveModule(Module.TENSIO);
        }
        return AppDriver.open(home, ShelfIcons.MY_TENSIO);
    }

    /** The module's main screen, as a returning user opens it. */
    public static TensioMainActivity openMain(String email) throws Exception {
        return (TensioMainActivity) openTensio(email, true);
    }

    /** The view with this id that the user sees on the screen, laid out with a size (pager pages share ids). */
    public static View shown(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        for (View v : found) {
            if (v.isShown() && AppDriver.sized(v)) {
                return v;
            }
        }
        throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** The texts of every row of the list, as its adapter draws them. */
    static String rows(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), texts);
        }
        return texts.toString();
    }

    private static void texts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the header button at this index (the header's own buttons first, then the extra ones). */
    static void header(Activity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.lay_header)).getChildAt(index).performClick();
    }

    /** Taps the add button of the main screen's header. */
    static Activity add(TensioMainActivity main) {
        header(main, 2);
        return AppDriver.next(main);
    }

    /** Taps a form row and sets the pickers of the dialog it opens, then OK. */
    static void pick(Activity add, int row, int first, int second) {
        shown(add, row).findViewById(R.id.container_manual_data).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker one = dialog.findViewById(R.id.np_firstPicker);
        if (one == null) {
            ((NumberPicker) dialog.findViewById(R.id.np_picker)).setValue(first);
        } else {
            one.setValue(first);
            ((NumberPicker) dialog.findViewById(R.id.np_secondPicker)).setValue(second);
        }
        AppDriver.clickDialog(add.getString(android.R.string.ok));
    }

    /** Enters a reading by hand from the main screen and comes back to its history. */
    static void enter(TensioMainActivity main, int systolic, int diastolic, int pulse) {
        Activity add = add(main);
        away(main);
        pick(add, R.id.manual_data_sys_dia, systolic, diastolic);
        pick(add, R.id.manual_data_pulse, pulse, 0);
        header(add, 2);
        AppDriver.waitFor(add::isFinishing);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        back(main);
    }

    /** The screen goes to the background, as when it starts another one. */
    static void away(Activity activity) {
        ReflectionHelpers.callInstanceMethod(activity, "performPause");
    }

    /** The screen shows again, as when the screen it started closes. */
    static void back(Activity activity) {
        ReflectionHelpers.callInstanceMethod(activity, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
