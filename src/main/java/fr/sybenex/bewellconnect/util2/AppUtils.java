/*
 * Static helpers shared across the app: number formatting and BigDecimal rounding, folders for
 * generated PDFs, device facts (SIM carrier, secure device id, screen rotation, whether a package
 * is installed and enabled), email and phone validation, dp/px conversion, and user messages shown
 * as a snackbar, a toast or a browser launch. The methods do not depend on each other, except that
 * isPackageInstalledAndEnabled calls isPackageInstalled and showNoInternetConnectionDialog goes
 * through the private showSnackbar. Several of them take their context from BWCApp's static
 * accessors rather than from a parameter. showSnackbar also hands the snackbar it shows to BWCApp.
 */
package fr.sybenex.bewellconnect.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.dralerio.utils.IntentUtil;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.profile.activities.ProfileListActivity;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Formats to one decimal with the default locale's separator, rounding half up: 2.46f gives
     * "2.5" in a dot locale and "2,5" in a comma locale. In a comma locale the text cannot be read
     * back with Float.parseFloat.
     */
    public static String formatFloat(float number) {
        return String.format(Locale.getDefault(), "%.1f", number);
    }

    public static String formatDouble(double number) {
        return String.format(Locale.getDefault(), "%.1f", number);
    }

    /**
     * Allows up to three decimals and drops trailing zeros, using the default locale's symbols and
     * DecimalFormat's default HALF_EVEN rounding. 1.23456 gives "1.235" and 3.0 gives "3". Because
     * "#" allows zero integer digits, 0.5 gives ".5".
     */
    public static String formatDouble3Decimals(double number) {
        DecimalFormat df = new DecimalFormat("#.###");
        return df.format(number);
    }

    /**
     * The folder sits in the app-private files directory. The result of mkdir is ignored, so the
     * File is returned whether the folder was just created or already existed. getPdfFile builds
     * the same path.
     */
    public static File getBwcFilesFolderPath(Activity context) {
        File file = new File(context.getFilesDir(), "bwcPdfFolder");
        file.mkdir();
        return file;
    }

    /**
     * Returns {SIM operator name, SIM country ISO}. Any exception thrown while reading the service
     * is logged and yields {null, null}, so callers must check both entries.
     */
    public static String[] getCarrierInfo(Context context) {
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            return new String[]{telephonyManager.getSimOperatorName(), telephonyManager.getSimCountryIso()};
        } catch (Exception e) {
            Logs.d(TAG, "getCarrierInfo()", e);
            return new String[]{null, null};
        }
    }

    /**
     * Uses the application context from BWCApp, so no Activity is needed to read the secure
     * ANDROID_ID setting.
     */
    public static String getDeviceID() {
        return Settings.Secure.getString(
                BWCApp.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Only the folder is created here, not the file. Every call returns the same fixed path, so
     * whatever writes a PDF there replaces the previous one.
     */
    public static File getPdfFile(Activity context) {
        File file = new File(context.getFilesDir(), "bwcPdfFolder");
        file.mkdir();
        return new File(file, "generatedFile.pdf");
    }

    /**
     * Unlike the app-private folder of the same name, this one is under the external storage root.
     * mkdirs also creates missing parents, and its result is ignored.
     */
    public static File getPdfFolder() {
        String path = Environment.getExternalStorageDirectory().toString();
        File file = new File(path + "/bwcPdfFolder");
        file.mkdirs();
        return file;
    }


    /**
     * Maps rotation relative to the display's natural orientation into two labels: 0 and 180 give
     * "PORTRAIT", 90 and 270 give "LANDSCAPE", and any other value gives "".
     */
    public static String getRotation() {
        WindowManager wm = (WindowManager) BWCApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90: // 1
                return "LANDSCAPE";

            case Surface.ROTATION_180: // 2
                return "PORTRAIT";

            case Surface.ROTATION_270: // 3
                return "LANDSCAPE";

            case Surface.ROTATION_0: // 0
                return "PORTRAIT";

            default:
                return "";
        }
    }

    /**
     * Checks installation first, then the enabled setting. STATE_DEFAULT also counts as enabled
     * because it means the manifest default applies. getApplicationEnabledSetting throws
     * IllegalArgumentException for an unknown package, and that case is turned into false.
     */
    public static boolean isPackageInstalledAndEnabled(String packagename) {
        try {
            if (!isPackageInstalled(packagename))
                return false;
            int state = BWCApp.getApp().getPackageManager().getApplicationEnabledSetting(packagename);
            return PackageManager.COMPONENT_ENABLED_STATE_ENABLED == state
                    ||
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == state;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Linear scan of every installed package, matching the package name exactly.
     */
    private static boolean isPackageInstalled(String packagename) {
        List<PackageInfo> packages = BWCApp.getApp().getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packagename)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Validates the argument as an email address.
     * The argument is invalid if it is null or empty string.
     *
     * @param email email to be validated
     * @return true for valid email, false for invalid email
     */
    public static boolean isValidEmail(CharSequence email) {
        if (TextUtils.isEmpty(email)) return false;
        // matches() requires the whole sequence to fit the pattern, so an address with extra text
        // around it is rejected.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Validates the argument as an phone number.
     * The argument is invalid if it is null or empty string.
     *
     * @param phone phone number to be validated
     * @return true for valid phone number, false for invalid phone number
     */
    public static boolean isValidPhone(CharSequence phone) {
        if (TextUtils.isEmpty(phone)) return false;
        return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Logs frames from index maxEntries down to 1, deepest first, and skips index 0. Clamping to
     * length - 1 keeps the loop inside the array. For example, 5 logs frames 5, 4, 3, 2 and 1,
     * then the separator, while 0 or a negative value logs only the separator.
     */
    public static void printStackTrace(int maxEntries) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (maxEntries >= trace.length)
            maxEntries = trace.length - 1;
        for (int i = maxEntries; i > 0; i--) {
            Logs.d("Stacktrace", "      (" + i + ")"
                    + trace[i].getClassName() + "."
                    + trace[i].getMethodName() + "()");
        }
        Logs.d("Stacktrace", "-------");
    }

    /**
     * Going through Float.toString rounds the decimal text rather than the binary expansion, so
     * 2.675f at 2 places becomes 2.68. A negative decimalPlace rounds to tens, hundreds and so on.
     * NaN makes BigDecimal throw; the exception is swallowed and the input is returned unchanged.
     */
    public static float roundDecimals(float d, int decimalPlace) {
        float result = d;
        try {
            BigDecimal bd = new BigDecimal(Float.toString(d));
            bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
            result = bd.floatValue();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Scale does not change a whole number when decimalPlace is zero or more; only a negative
     * decimalPlace rounds it, for example 1250 at -2 becomes 1300. Converting to float loses
     * exactness above 2^24.
     */
    public static float roundDecimals(long d, int decimalPlace) {
        float result = d;
        try {
            BigDecimal bd = new BigDecimal(Long.toString(d));
            bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
            result = bd.floatValue();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Truncates toward zero: 2.679 at 2 places gives 2.67 and -2.679 gives -2.67. Unlike the float
     * overloads, NaN or an infinity throws NumberFormatException to the caller.
     */
    public static double decimalsWithoutRounding(double d, int decimalPlace) {
        double myResult = d;
        myResult = new BigDecimal(Double.toString(d)).setScale(decimalPlace, BigDecimal.ROUND_DOWN).doubleValue();
        return myResult;
    }

    /**
     * Double.toString keeps the short decimal form, so 1.005 rounds to 1.01, whereas new
     * BigDecimal(1.005) would hold 1.00499… and give 1.0. NaN or an infinity throws.
     */
    public static double roundDecimals(double d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Rounds to two decimals with DecimalFormat's HALF_EVEN rule and always keeps at least one
     * integer digit: 3.14159 becomes "3.14" and then 3.14, and 2.5 becomes "2.50" and then 2.5.
     */
    public static double doubleDecimalFormat(double d) {
        // Dot decimal separator, so that the result can be parsed back in any locale
        DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String s = df.format(d);
        return Double.valueOf(Double.parseDouble(s));
    }

    // == Views

    public static int dpToPx(int dp) {
        // Uses the system display density, not any per-context override, and truncates: 3 dp at
        // density 2.625 gives 7.875, so 7 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public static int pxToDp(int px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Truncates as well: 10 px at density 2.625 gives 3.8, so 3 dp.
        return (int) (px / density);
    }

    /**
     * Builds an indefinite, white snackbar on the content view that is dismissed by a tap on its
     * body or on OK. For a live activity it is shown and registered in BWCApp, unless a
     * ProfileListActivity's dialog is up. For a destroyed activity it is handed to
     * BaseActivity.showSnackbar, or shown directly for other activity types.
     */
    private static void showSnackbar(Activity activity, int messageResourceId) {
        final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), messageResourceId, Snackbar.LENGTH_INDEFINITE);
        // The listener does nothing itself; Snackbar dismisses after an action click, so OK simply
        // closes it.
        snackbar.setAction(android.R.string.ok, (View.OnClickListener) v -> {

        });
        snackbar.setActionTextColor(activity.getResources().getColor(R.color.subscribe_bw));
        snackbar.getView().setOnClickListener((View.OnClickListener) v -> {
            snackbar.dismiss();
        });
        snackbar.getView().setBackgroundColor(Color.WHITE);
        if (!activity.isDestroyed()) {
            // While a ProfileListActivity shows its dialog, the snackbar is neither shown nor
            // stored.
            if (activity instanceof ProfileListActivity
                    && ((ProfileListActivity) activity).isDialogVisible()) {
                return;
            }
            snackbar.show();
            // Registered only after it is shown, so BWCApp holds the snackbar currently on screen.
            BWCApp.setInternetSnackbar(snackbar);
        }

        // Checked again on its own rather than with else, so the destroyed path runs only when the
        // activity is destroyed at this point.
        if (activity.isDestroyed()) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showSnackbar(snackbar);
            } else {
                snackbar.show();
            }
        }
    }

    public static void showNoInternetConnectionDialog(Activity activity) {
        // Despite the name, this shows the indefinite snackbar, not a dialog.
        showSnackbar(activity, R.string.general_no_internet_connection);
    }


    // == Toasts

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both arguments are checked up front and an IllegalArgumentException is thrown for either.
     * The ACTION_VIEW intent is started only if some activity resolves it, which avoids
     * ActivityNotFoundException. Otherwise a long toast is shown.
     */
    public static void startBrowser(Activity activity, String link) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        if (TextUtils.isEmpty(link)) {
            throw new IllegalArgumentException("link is empty or null");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        if (IntentUtil.doesIntentResolves(intent, activity)) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity,
                    activity.getString(R.string.browser_app_is_missing_or_disabled),
                    Toast.LENGTH_LONG).show();
        }
    }

}
