/*
 * Stand-in for the old support library's Fragment, which Ion 2.2.1 names in its signatures (Ion.with(Fragment)).
 * The app never uses support fragments; this only lets Ion link on the JVM.
 */
package android.support.v4.app;

public class Fragment {

    private FragmentActivity activity;
    private boolean detached;

    public FragmentActivity getActivity() {
        return activity;
    }

    public boolean isDetached() {
        return detached;
    }
}
