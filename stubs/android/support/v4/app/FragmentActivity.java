/*
 * Stand-in for the old support library's FragmentActivity, named by Ion 2.2.1's support-fragment reference.
 * The app never uses it; this only lets Ion link on the JVM.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
