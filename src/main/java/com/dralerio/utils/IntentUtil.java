package com.dralerio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

/**
 * Passes objects in intents under the simple name of their class, so the receiver asks by type alone
 * (or reads the extra under that name itself, as the baby scale's details screen does).
 * One intent holds one object per class.
 */
public class IntentUtil {

    private static final String MARKET_URI = "market://details?id=";

    /**
     * Each object is put under its class's simple name; a null object is skipped.
     */
    public static void addData(Intent intent, Serializable... data) {
        for (Serializable item : data) {
            if (item != null) {
                intent.putExtra(item.getClass().getSimpleName(), item);
            }
        }
    }

    /**
     * The object put by addData for this class, or null.
     */
    public static <T> T getData(Intent intent, Class<T> type) {
        return type.cast(intent.getSerializableExtra(type.getSimpleName()));
    }

    /**
     * The extra put under key in the intent that started the activity, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getData(String key, Activity activity) {
        return (T) activity.getIntent().getSerializableExtra(key);
    }

    public static boolean doesIntentResolves(Intent intent, Context context) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * The launch intent of an installed app, else the store page of the package.
     */
    public static Intent getAppLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + packageName));
        }
        return intent;
    }
}
