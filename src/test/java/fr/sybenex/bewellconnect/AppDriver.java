package fr.sybenex.bewellconnect;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import fr.sybenex.bewellconnect.auth.activities.SplashScreenActivity;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.localserver.LocalServer;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the program as a user would under Robolectric: the local server behind the app's setting, the
 * launcher, the screens it starts, taps and typing, with the main looper run until the server has answered.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the local server with empty data, once pointing the app at it; call before the app loads API. */
    public static void startServer() throws Exception {
        String url = LocalServer.start(0);
        if (System.getProperty("server.url") == null) {
            System.setProperty("server.url", url);
        }
    }

    /** The screens that this test opened. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** The launcher, as the program starts. */
    public static Activity launch() {
        return launch(SplashScreenActivity.class, null);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /**
     * Stops and destroys the screens that the test opened, as Android does when the user leaves the app: their
     * fragments leave the app's bus, so that an answer that comes late does not reach them in the next test.
     * The devices attached in the test are switched off.
     */
    public static void closeScreens() {
        List<ActivityController<?>> opened = new ArrayList<>(screens);
        screens.clear();
        for (ActivityController<?> screen : opened) {
            try {
                screen.close();
            } catch (IllegalArgumentException e) {
                // Robolectric keeps one list of receivers for all screens: a receiver that two screens registered
                // (the blood-pressure page's Bluetooth monitor, a static one) is gone for both at the first unregister.
                if (!String.valueOf(e.getMessage()).startsWith("Receiver not registered")) {
                    throw e;
                }
            }
        }
        // the app hears its devices go, before the next test scans
        if (devices.DeviceStandIns.switchOff()) {
            idle(500);
        }
    }

    /** Waits until the screen shows all these texts. */
    public static boolean shows(Activity activity, String... texts) {
        return waitFor(() -> {
            String screen = screenText(activity);
            for (String text : texts) {
                if (!screen.contains(text)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Runs the main looper, with the app's background work, until the condition holds or 30 s pass (a first request in a cold test JVM on a busy machine can take that long). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Waits for the screen that this one starts, and shows it. */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        if (!waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null)) {
            throw new AssertionError("no screen started from " + from.getClass().getSimpleName()
                    + "; it shows: " + screenText(from));
        }
        try {
            Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName())
                    .asSubclass(Activity.class);
            return launch(type, started[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the module's icon on the home grid and returns the screen it opens. */
    public static Activity open(Activity home, ShelfIcons icon) {
        GridView grid = home.findViewById(R.id.gv_health);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) == icon) {
                grid.performItemClick(null, i, i);
            }
        }
        return next(home);
    }

    /** The phone's Bluetooth on, the module's icon tapped and its welcome screen passed: the screen after it. */
    public static Activity openPastWelcome(Activity home, ShelfIcons icon) {
        bluetoothOn();
        return next(open(home, icon));
    }

    /** The phone's side, as the system gives it: Bluetooth on, the location and Bluetooth permissions granted. */
    public static void bluetoothOn() {
        // One process, one application: the BLE layer configures itself once, on the application of the test before.
        org.robolectric.util.ReflectionHelpers.setStaticField(prideno.fr.bleframework.common.BLEContext.class, "configured", false);
        devices.DeviceStandIns.bluetoothOn();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** The app's service of this type, which the system binds when a screen asks for it. */
    public static <T extends android.app.Service> T bound(Class<T> type) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        T service = Robolectric.setupService(type);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, type), service.onBind(null));
        return service;
    }

    /** Skips the module's tutorial: the screen after it. */
    public static Activity skipTutorial(Activity tutorial) {
        click(tutorial, R.id.img_btn_right);
        return next(tutorial);
    }

    /** Taps the header's button at this place from its end (its extra buttons sit before its last child). */
    public static void header(Activity activity, int fromEnd) {
        ViewGroup header = activity.findViewById(R.id.lay_header);
        header.getChildAt(header.getChildCount() - fromEnd).performClick();
        waitFor(() -> true);
    }

    /** Assign to: the profile chooser, its first profile picked, and its answer handed back to this screen. */
    public static void assignToFirstProfile(Activity screen) {
        click(screen, R.id.btn_assign_to);
        Activity chooser = next(screen);
        ListView profiles = chooser.findViewById(R.id.lv_profiles);
        waitFor(() -> profiles.getAdapter() != null && profiles.getAdapter().getCount() > 0);
        profiles.performItemClick(profiles.getChildAt(0), 0, 0);
        result(screen, chooser);
    }

    /** Runs the main looper for this long, e.g. so that the screens' background loads end inside their test. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) seen(activity, id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        seen(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps this view, which the user sees: it and each view that holds it have a size. */
    public static void click(View view) {
        waitFor(() -> !view.isLayoutRequested());
        if (!sized(view)) {
            throw new AssertionError(view + " has no size");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with this id, which the user sees: it and the views around it are laid out with a width and a height. */
    private static View seen(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        waitFor(() -> !view.isLayoutRequested());
        if (!sized(view)) {
            throw new AssertionError("view " + activity.getResources().getResourceEntryName(id) + " has no size on "
                    + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** Whether this view and each view that holds it are laid out with a width and a height. */
    public static boolean sized(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                return false;
            }
        }
        return true;
    }

    /** Every text shown on the screen, one per line: those laid out with a width and a height. */
    public static String screenText(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts, true);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        collect(view, texts, false);
    }

    private static void collect(View view, StringBuilder texts, boolean sized) {
        if (view.getVisibility() != View.VISIBLE || sized && (view.getWidth() == 0 || view.getHeight() == 0)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, sized);
            }
        }
    }

    /** The password of the accounts that signedIn makes. */
    public static final String PASSWORD = "secret1";

    /**
     * A user who signed up (terms accepted), made one profile and logged in with "save password": the account and
     * profile are made through the server's endpoints, the login through the app's own Dao.auth(); then the program
     * is launched, its profile picked as the current one, and its screens followed to the home screen.
     */
    public static fr.sybenex.bewellconnect.home.HomeActivity signedIn(String email) throws Exception {
        fresh();
        account(email, true, true);
        remember(email);
        boolean[] done = new boolean[2];
        // The profile picked in the profile list, as the app keeps it.
        fr.sybenex.bewellconnect.zbase.data.Dao.profile().fetchSimplifiedProfiles(
                new fr.sybenex.bewellconnect.zbase.data.DataOperationListener<fr.sybenex.bewellconnect.profile.data.holders
                        .ProfileListResponse[], Exception>() {
                    @Override
                    public void onDataSuccess(fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse[] result) {
                        fr.sybenex.bewellconnect.zbase.data.Dao.profile().saveProfile(result[0]);
                        done[1] = true;
                    }
                });
        if (!waitFor(() -> done[1])) {
            throw new AssertionError("the app could not read the profile of " + email);
        }
        Activity shown = launch();
        while (!(shown instanceof fr.sybenex.bewellconnect.home.HomeActivity)) {
            shown = next(shown);
        }
        return (fr.sybenex.bewellconnect.home.HomeActivity) shown;
    }

    /** An account (password PASSWORD) made through the server's endpoints, its terms accepted or not, with one profile or none. */
    public static void account(String email, boolean terms, boolean profile) throws Exception {
        http("PUT", "signup/account", null, "application/json", "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD
                + "\",\"confirmedPassword\":\"" + PASSWORD + "\",\"language\":\"EN\",\"country\":\"FR\","
                + "\"termsAndConditionsAgreed\":" + terms + ",\"mixPanelAgreed\":false}");
        if (profile) {
            String token = new org.json.JSONObject(http("POST", "oauth/token", null, "application/x-www-form-urlencoded",
                    "grant_type=password&username=" + java.net.URLEncoder.encode(email, "UTF-8") + "&password=" + PASSWORD))
                    .getString("access_token");
            http("POST", "services/profile", token, "multipart/form-data; boundary=b0", "--b0\r\nContent-Disposition: form-data;"
                    + " name=\"patient\"\r\n\r\n{\"birthDate\":\"1980-05-04\",\"gender\":\"F\","
                    + "\"name\":[{\"given\":\"Ann\",\"family\":\"Lee\"}]}\r\n--b0--\r\n");
        }
    }

    /** The app's login with "save password" on, as the login screen does it: the credentials and tokens kept. */
    public static void remember(String email) {
        fresh();
        fr.sybenex.bewellconnect.zbase.data.Dao.auth().setRememberPassword(true);
        fr.sybenex.bewellconnect.zbase.data.Dao.auth().saveCredentials(email, PASSWORD);
        boolean[] done = new boolean[1];
        fr.sybenex.bewellconnect.zbase.data.Dao.auth().login(email, PASSWORD, true,
                new fr.sybenex.bewellconnect.zbase.data.DataOperationListener<Object, Exception>() {
                    @Override
                    public void onDataSuccess(Object result) {
                        done[0] = true;
                    }
                });
        if (!waitFor(() -> done[0])) {
            throw new AssertionError("the app's login failed for " + email);
        }
    }

    private static android.app.Application daoApp;

    /**
     * Points the app's Dao at this test's application. Dao.init keeps the first instance it makes (one process, one
     * application); Robolectric makes an application per test, so without this the Dao keeps the files, credentials
     * and current profile of the test before, and the app's bus its screens. Call it at the start of each test
     * (signedIn and remember call it).
     */
    public static void fresh() {
        if (daoApp != org.robolectric.RuntimeEnvironment.getApplication()) {
            daoApp = org.robolectric.RuntimeEnvironment.getApplication();
            fr.sybenex.bewellconnect.zbase.data.Dao.destroy();
            fr.sybenex.bewellconnect.zbase.data.Dao.init(daoApp);
            // The app's event bus is one for the process too: the screens of the test before stay registered on it.
            try {
                java.lang.reflect.Field bus = fr.sybenex.bewellconnect.common.bus.BusProvider.class.getDeclaredField("instance");
                bus.setAccessible(true);
                bus.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Taps this item (a DrawerUtils.MenuEnum) in the drawer's general or module list, as the user does. */
    public static void menu(Activity activity, Object item) {
        for (int id : new int[]{R.id.right_drawer, R.id.app_drawer}) {
            android.widget.ListView list = activity.findViewById(id);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (item.equals(list.getAdapter().getItem(i))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no " + item + " in the drawer of " + activity.getClass().getSimpleName());
    }

    /** The texts of the dialog shown last, one per line ("" when none shows). */
    public static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    /** Clicks the view of the dialog shown last that shows this text (the one that shows just it, if any). */
    public static void clickDialog(String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            throw new AssertionError("no \"" + text + "\" in the dialog: " + dialogText());
        }
        View tapped = found.get(0);
        for (View view : found) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
                tapped = view;
            }
        }
        tapped.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One request to the local server, as the app sends it; returns the answer's body. */
    /** The signed-in user's current profile sent with these patient fields through the server's profile endpoint, then picked again as the profile list does. */
    public static void profileSent(String email, String patientFields) throws Exception {
        String token = new JSONObject(http("POST", "oauth/token", null, "application/x-www-form-urlencoded",
                "grant_type=password&username=" + email + "&password=" + PASSWORD)).getString("access_token");
        http("POST", "services/profile", token, "multipart/form-data; boundary=b0", "--b0\r\nContent-Disposition:"
                + " form-data; name=\"patient\"\r\n\r\n{\"id\":\"" + Dao.profile().getCurrentProfile().getId()
                + "\"," + patientFields + "}\r\n--b0--\r\n");
        boolean[] done = new boolean[1];
        Dao.profile().fetchSimplifiedProfiles(new DataOperationListener<ProfileListResponse[], Exception>() {
            @Override
            public void onDataSuccess(ProfileListResponse[] result) {
                Dao.profile().saveProfile(result[0]);
                done[0] = true;
            }
        });
        if (!waitFor(() -> done[0])) throw new AssertionError("profiles not fetched again");
    }

    public static String http(String method, String path, String token, String type, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("server.url")
                + (path.startsWith("services/") ? "" : "api.services/") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", type);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            String answer = in.hasNext() ? in.next() : "";
            if (answer.contains("\"KO\"") || answer.contains("\"errors\"")) {
                throw new AssertionError(path + ": " + answer);
            }
            return answer;
        }
    }

    /** Waits for a screen started for a result to close, and hands its result to the screen that started it. */
    public static void result(Activity caller, Activity shown) {
        if (!waitFor(shown::isFinishing)) {
            throw new AssertionError(shown.getClass().getSimpleName() + " did not close; it shows: " + screenText(shown));
        }
        shadowOf(caller).receiveResult(shown.getIntent(), shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
