/*
 * Listens to posted status-bar notifications and to phone call state, and forwards selected
 * notifications to a connected band. onNotificationPosted extracts a title and text from the
 * extras or ticker, and resolveNotification maps the source package to a MyCoachNotification,
 * using recent ringing for dialer packages. On the main thread, sendNotification trims both
 * strings to 12 characters. sendToPedometer then issues the device command, if the user's per-type
 * setting in Dao.coach() allows it. The call-state listener started in onCreate only records when
 * ringing last began, which resolveNotification reads.
 */
package fr.sybenex.bewellconnect.mycoach.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.connection.PedometerDeviceHolder;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import prideno.fr.bleframework.common.BLEContext;
import prideno.fr.bleframework.data.MEDIA_RESOURCE;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.pedometer.pedometer.Pedometer;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVFCommandProvider;

/**
 * Runs as a system-bound notification listener; the platform calls onNotificationPosted and
 * onNotificationRemoved once notification access has been granted.
 */
@SuppressLint("OverrideAbstract")
public class NLService extends NotificationListenerService {

    // tag
    private final String tag = NLService.class.getSimpleName();

    // boolean condition - is from chat heads notification
    private boolean isChatHeadNotification = false;

    // notification extras bundle
    private Bundle notificationExtras;
    /**
     * Per-notification scratch values, reset at the start of onNotificationPosted and overwritten
     * for each notification.
     */
    private String notificationTitle;
    private String notificationText;
    /**
     * Wall-clock time of the last CALL_STATE_RINGING. Before any ringing it is -1, which makes now
     * minus this far larger than 2000, so the phone fallback stays off.
     */
    private long ringingStartMillis = -1;
    private PhoneStateListener phoneStateListener;

    // constants
    private static final String PHONE_NEXUS = "dialer";
    /**
     * Substrings tested with contains against the source package in resolveNotification, not exact
     * package names.
     */
    private static final String PHONE_SAMSUNG = "incallui";
    private static final String PHONE_HTC = "phone";
    private static final String SMS_NEXUS = "talk";
    private static final String SMS_SAMSUNG = "mms";
    private static final String SMS = "sms";
    /**
     * Keys of the standard notification extras bundle holding the title and main text.
     */
    private static final String ANDROID_TITLE = "android.title";
    private static final String ANDROID_TEXT = "android.text";

    // bus listener
    private void registerBus() {
        // Subscribes this service to the BLE framework's event bus; unregisterBus undoes this in
        // onDestroy.
        BLEContext.getBLECenter(BWCApp.getApp()).getBus().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.d(tag, "onCreate() ");
        // Bus registration is posted to this thread's looper with a 10 ms delay instead of running
        // inline, so it happens after onCreate returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                registerBus();
            }
        }, 10);
        // Starts updating ringingStartMillis; without it the PHONE fallback in resolveNotification
        // never applies.
        listenToPhoneState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBus();
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private void unregisterBus() {
        BLEContext.getBLECenter(BWCApp.getApp()).getBus().unregister(this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Logs.d(tag, "onNotificationPosted() " + sbn.getId() + "; " + sbn.getPackageName());

        // Cleared for each notification so values from the previous one cannot carry into this
        // one.
        notificationExtras = null;
        notificationTitle = "";
        notificationText = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //notification extras on KitKat and later
            notificationExtras = sbn.getNotification().extras;
        } else {
            //pre-KitKat: ticker text only
            if (sbn.getNotification().tickerText != null) notificationText = sbn.getNotification().tickerText.toString();
        }

        if (notificationExtras != null) {
            // Values go through toString because extras may hold a CharSequence such as styled
            // text; missing or null entries keep the empty defaults.
            if (notificationExtras.containsKey(NLService.ANDROID_TITLE) && notificationExtras.get(NLService.ANDROID_TITLE) != null) {
                notificationTitle = notificationExtras.get(NLService.ANDROID_TITLE).toString();
            }
            if (notificationExtras.containsKey(NLService.ANDROID_TEXT) && notificationExtras.get(NLService.ANDROID_TEXT) != null) {
                notificationText = notificationExtras.get(NLService.ANDROID_TEXT).toString();
            }
        }

        // Ticker text is the fallback when the extras gave no text, for example a notification
        // with only a title.
        if (notificationText.isEmpty() && sbn.getNotification().tickerText != null) {
            notificationText = sbn.getNotification().tickerText.toString();
        }

        // A notification whose title equals the app's facebook_chat_heads_active string is flagged
        // so it is never forwarded.
        isChatHeadNotification = notificationTitle.equals(BWCApp.getAppContext().getString(R.string.facebook_chat_heads_active));

        final MyCoachNotification myCoachNotification = resolveNotification(sbn.getPackageName(), notificationTitle, notificationText);

        // The values are copied into finals because the fields and the shared enum constant may be
        // overwritten by a later notification before the posted Runnable runs. Setting title and
        // text again inside the Runnable restores this notification's strings just before sending.
        final String title = notificationTitle;
        final String text = notificationText;
        GenericDevice genericSmartBand = PedometerDeviceHolder.getInstance().getDevice();
        //send notification only if not from chat heads and the connected device is not a basic pedometer
        if (!isChatHeadNotification && genericSmartBand != null && !(genericSmartBand instanceof Pedometer)) {
            // Sending happens on the main thread, after this callback has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override

                public void run() {
                    myCoachNotification.setTitle(title);
                    myCoachNotification.setText(text);
                    sendNotification(myCoachNotification);
                }
            });
        }
    }

    /**
     * Works on the shared enum constant in place: the 12-character cut and the empty-to-null
     * changes stay on that constant until its next setTitle or setText.
     */
    private void sendNotification(MyCoachNotification myCoachNotification) {
        Logs.d(tag, "onNotification" + myCoachNotification.toString());

        // The device is read again here rather than passed in, and nothing is sent if it has
        // become null in the meantime.
        PedometerVF pedometerVF = (PedometerVF) PedometerDeviceHolder.getInstance().getDevice();

        if (pedometerVF != null) {
            // A null text skips sending altogether, while a null title is still sent.
            if (myCoachNotification.getText() != null) {

                // the device shows at most 12 characters
                if (myCoachNotification.text.length() >= 12) {
                    // Example: "Hello world, how are you" becomes "Hello world,"; a text of
                    // exactly 12 characters comes out unchanged.
                    myCoachNotification.text = myCoachNotification.text.substring(0, 12);
                }
                // Empty strings become null after trimming, so the device call receives null
                // rather than "" for an absent title or text.
                if(myCoachNotification.text.isEmpty()){
                    myCoachNotification.text = null;
                }
                if (myCoachNotification.title != null && myCoachNotification.title.length() >= 12) {
                    myCoachNotification.title = myCoachNotification.title.substring(0, 12);
                }
                if(myCoachNotification.title != null && myCoachNotification.title.isEmpty()){
                    myCoachNotification.title = null;
                }
                sendToPedometer(pedometerVF, myCoachNotification);
            }
        }

    }

    /**
     * Each case sends only when the user's setting for that key in Dao.coach() is on. PHONE sends
     * only the title. SMS, WhatsApp, LinkedIn, Twitter and Messenger pass text then title to
     * sendMessageNotification, while Facebook, Instagram and WeChat pass title then text. Changing
     * an order swaps which string lands in each argument slot.
     */
    private void sendToPedometer(PedometerVF pedometerVF, MyCoachNotification myCoachNotification) {
        switch (myCoachNotification) {
            case PHONE:
                if (pedometerVF != null && Dao.coach().getNotificationStatus("NOTIFICATION_CALL")) {
                    pedometerVF.getCommandProvider().sendCallNotification(null, myCoachNotification.getTitle());
                }
                break;
            case SMS:
                if (pedometerVF != null && Dao.coach().getNotificationStatus("NOTIFICATION_SMS")) {
                    pedometerVF.getCommandProvider().sendMessageNotification(MEDIA_RESOURCE.MEDIA_RESOURCE_MESSAGE, null, myCoachNotification.getText(), myCoachNotification.getTitle());
                }
                break;
            case WHATSAPP:
                if (pedometerVF != null && Dao.coach().getNotificationStatus("NOTIFICATION_WHATSAPP")) {
                    pedometerVF.getCommandProvider().sendMessageNotification(MEDIA_RESOURCE.MEDIA_RESOURCE_WHATSAPP, null, myCoachNotification.getText(), myCoachNotification.getTitle());
                }
                break;
            case FACEBOOK:
                if (pedometerVF != null && Dao.coach().getNotificationStatus("NOTIFICATION_FACEBOOK")) {
                    pedometerVF.getCommandProvider().sendMessageNotification(MEDIA_RESOURCE.MEDIA_RESOURCE_FACEBOOK, null, myCoachNotification.getTitle(), myCoachNotification.getText());
                }
                break;
            case LINKEDIN:
                if (pedometerVF != null && Dao.coach().getNotificationStatus("NOTIFICATION_LINKEDIN")) {
                    pedometerVF.getCommandProvider().sendMessageNotification(MEDIA_RESOURCE.MEDIA_RESOURCE_LINKEDIN, null, myCoachNotification.getText(), myCoachNotification.getTitle());
                }
                break;
            case INSTAGRAM:
                if (pedometerVF != null && Dao.coach().getNotificationStatus("NOTIFICATION_INSTAGRAM")) {
                    pedometerVF.getCommandProvider().sendMessageNotification(MEDIA_RESOURCE.MEDIA_RESOURCE_INSTAGRAM, null, myCoachNotification.getTitle(), myCoachNotification.getText());
                }
                break;
            case TWITTER:
                if (pedometerVF != null && Dao.coach().getNotificationStatus("NOTIFICATION_TWITTER")) {
                    pedometerVF.getCommandProvider().sendMessageNotification(MEDIA_RESOURCE.MEDIA_RESOURCE_TWITTER, null, myCoachNotification.getText(), myCoachNotification.getTitle());
                }
                break;
            case WECHAT:
                if (pedometerVF != null && Dao.coach().getNotificationStatus("NOTIFICATION_WECHAT")) {
                    pedometerVF.getCommandProvider().sendMessageNotification(MEDIA_RESOURCE.MEDIA_RESOURCE_WECHAT, null, myCoachNotification.getTitle(), myCoachNotification.getText());
                }
                break;
            case FACEBOOK_MESSENGER:
                if (pedometerVF != null && Dao.coach().getNotificationStatus("NOTIFICATION_MESSENGER")) {
                    pedometerVF.getCommandProvider().sendMessageNotification(MEDIA_RESOURCE.MEDIA_RESOURCE_FACEBOOK_MESSENGER, null, myCoachNotification.getText(), myCoachNotification.getTitle());
                }
                break;
            case UNKNOWN:
                break;
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (sbn != null) {
            Logs.d(tag, "onNotificationRemoved() " + sbn.getId() + "; " + sbn.getPackageName());
        }

    }

    /**
     * Returns a shared enum constant after writing the given title and text onto it; for a
     * non-null package name the result is never null.
     */
    public MyCoachNotification resolveNotification(String packageName, String title, String text) {
        MyCoachNotification myCoachNotification = MyCoachNotification.getByPackageName(packageName);

        if (myCoachNotification == null) {
            // try to fix call/sms if OS is cheeky

            // SMS patch
            if (packageName.contains(SMS) || packageName.contains(SMS_NEXUS) || packageName.contains(SMS_SAMSUNG)) {
                myCoachNotification = MyCoachNotification.SMS;
            }

            // Phone patch: only within 2 seconds after the phone started ringing
            if (System.currentTimeMillis() - ringingStartMillis < 2000) {
                if (packageName.contains(PHONE_HTC) || packageName.contains(PHONE_NEXUS) || packageName.contains(PHONE_SAMSUNG)) {
                    myCoachNotification = MyCoachNotification.PHONE;
                }
            }

            // fail
            if (myCoachNotification == null) myCoachNotification = MyCoachNotification.UNKNOWN;
        }

        myCoachNotification.setTitle(title);
        myCoachNotification.setText(text);

        return myCoachNotification;
    }

    /**
     * Only the ringing state has an effect, stamping ringingStartMillis; idle and off-hook are
     * just logged.
     */
    private void listenToPhoneState() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is assigned to the field inside the call, so onDestroy can later pass the
        // same instance with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Logs.d(tag, "setupTelephonyListener()");
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Logs.d(tag, "setupTelephonyListener() CALL_STATE_IDLE");
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Logs.d(tag, "setupTelephonyListener() CALL_STATE_OFFHOOK");
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Logs.d(tag, "setupTelephonyListener() CALL_STATE_RINGING " + incomingNumber);
                        ringingStartMillis = System.currentTimeMillis();
                        break;
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

}
