/*
 * Reacts to a pedometer's find-phone request by vibrating the phone for three seconds and playing
 * the default ringtone. A handler on the main looper stops the ringtone after the same three
 * seconds if it is still playing. The class is abstract and the override is final, so subclasses
 * supply the other GATT callbacks but cannot change this one.
 */
package fr.sybenex.bewellconnect.mycoach.connectionv2;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import fr.sybenex.bewellconnect.application.BWCApp;

import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVFGATTCallback;

public abstract class FindPhoneGattCallback extends PedometerVFGATTCallback {


    @Override
    public final void onRequireFindPhone() {
        super.onRequireFindPhone();

        Context context = BWCApp.getAppContext();
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(3000);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        final Ringtone ringtone = RingtoneManager.getRingtone(context, soundUri);
        ringtone.play();
        // The stop is posted to the main looper, so it runs on the UI thread whatever thread
        // delivered the GATT callback.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ringtone.isPlaying()) {
                    ringtone.stop();
                }

            }
        }, 3000);

    }

}
