/*
 * Activity that logs its package name, process ID and user ID at debug level, then finishes right
 * away without setting any content.
 */
package fr.sybenex.bewellconnect.share.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;

import com.dralerio.utils.Logs;

public class DummyPrint extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logs.d("###TAG", "DummyPrint.onCreate() " + getPackageName() + " " + Process.myPid() + " " + Process.myUid());
        finish();
    }
}
