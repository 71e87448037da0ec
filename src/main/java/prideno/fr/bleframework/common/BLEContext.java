package prideno.fr.bleframework.common;

import android.content.Context;

/**
 * Entry point of the framework: hands out the BLECenter singleton, configured once with the
 * application context of the first caller.
 */
public class BLEContext {

    private static boolean configured;

    public static synchronized BLECenter getBLECenter(Context context) {
        if (!configured) {
            configured = true;
            BLECenter.INSTANCE.initBLEConfiguration(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return BLECenter.INSTANCE;
    }
}
