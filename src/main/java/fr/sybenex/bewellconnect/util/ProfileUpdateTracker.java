package fr.sybenex.bewellconnect.util;

public class ProfileUpdateTracker {

    public static final int PROFILE_UPDATED = 1;
    private int flags;
    private static ProfileUpdateTracker instance;

    /**
     * After destroy, the next getInstance call creates a fresh tracker with no flags set.
     */
    public static void destroy() {
        instance = null;
    }

    /**
     * add a flag to the existing flags that signal that a profile has been updated
     * @param flag flag to add
     */
    public void addFlags(int flag) {
        // Flags accumulate by bitwise OR, so adding PROFILE_UPDATED twice still leaves flags at 1.
        flags |= flag;
    }

    public static ProfileUpdateTracker getInstance() {
        if (instance == null) {
            instance = new ProfileUpdateTracker();
        }

        return instance;
    }
}
