package fr.sybenex.bewellconnect.myscale;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Date;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mythermo.views.ManualDataItem;
import fr.sybenex.bewellconnect.profile.data.holders.Measurement;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The scale parts' user: signed in, the profile's gender, birth date, height and weight saved as its edit screen does. */
public final class ScaleUser {

    private ScaleUser() {
    }

    public static Activity home(String email, String gender, Date birth, double heightCm, double weightKg) throws Exception {
        Activity home = AppDriver.signedIn(email);
        ProfileListResponse profile = Dao.profile().getCurrentProfile();
        profile.setGender(gender);
        profile.setBirthDate(birth);
        boolean[] done = new boolean[1];
        Dao.profile().uploadProfile(profile, new DataOperationListener<ProfileListResponse, Exception>() {
            @Override
            public void onDataSuccess(ProfileListResponse result) {
                done[0] = true;
            }
        }, 3, Arrays.asList(new Measurement("HEIGHT", heightCm, false), new Measurement("WEIGHT", weightKg, false)));
        if (!AppDriver.waitFor(() -> done[0])) {
            throw new AssertionError("the profile was not saved");
        }
        return home;
    }

    /** A measurement saved by the app's own scale operator, as the manual entry sends it. */
    public static void measured(Date when, double weightKg, Float waistCm) {
        boolean[] done = new boolean[1];
        Dao.scale().sendManualScaleData(RuntimeEnvironment.getApplication(), Dao.profile().getCurrentProfile().getId(), "",
                when, weightKg, waistCm, new DataOperationListener() {
                    @Override
                    public void onDataSuccess(Object result) {
                        done[0] = true;
                    }
                });
        if (!AppDriver.waitFor(() -> done[0])) {
            throw new AssertionError("the measurement was not saved");
        }
    }

    /** Taps the module's icon on the home grid and returns the screen it opens. */
    public static Activity open(Activity home, ShelfIcons icon) {
        return AppDriver.open(home, icon);
    }

    /** The Bluetooth permission granted and the system's binding of the app's service, as Android does it. */
    public static <T extends android.app.Service> T bluetoothService(Class<T> type) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        return AppDriver.bound(type);
    }

    /** Taps the header's button at this position (0 the left one, 1 the title, then the extra buttons). */
    public static void header(Activity activity, int index) {
        AppDriver.click(((ViewGroup) activity.findViewById(R.id.lay_header)).getChildAt(index));
    }

    /** Hands the result of a screen to the one that started it, as Android does when it closes. */
    public static void returned(Activity from, Activity to) {
        AppDriver.result(to, from);
    }

    /** The user taps the row's field, seen on the screen, and types in it. */
    public static void enter(Activity activity, int item, String text) {
        TextView field = ((ManualDataItem) activity.findViewById(item)).getEditText();
        AppDriver.click(field);
        field.setText(text);
    }

    /** Taps the button with this text in the dialog shown last. */
    public static void answer(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = byText(dialog.getWindow().getDecorView(), button);
        if (view == null) {
            throw new AssertionError("no " + button + " in the dialog");
        }
        view.performClick();
    }

    public static View byText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
