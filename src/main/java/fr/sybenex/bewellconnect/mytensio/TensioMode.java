/*
 * Defines two blood-pressure modes. Each pairs a numeric code with a display label, which is read
 * from string resources through the application context once, when the enum is first initialized.
 * getByCode maps a stored code back to a mode, and getModes(array) returns the modes' labels in
 * array order.
 */
package fr.sybenex.bewellconnect.mytensio;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;

import java.util.ArrayList;
import java.util.List;

public enum TensioMode {
    SINGLE(0, R.string.tensio_single),
    MAM(1, R.string.tensio_mam);

    public int code;

    public String tensioMode;

    TensioMode(int value, int stringRes) {
        this.tensioMode = BWCApp.getAppContext().getString(stringRes);
        this.code = value;
    }

    public static TensioMode getByCode(int code) {
        for (TensioMode mode : getModes()) {
            if (mode.code == code) {
                return mode;
            }
        }
        // Any code other than 0 or 1, for example 7, falls back to MAM instead of returning null.
        return MAM;
    }

    public static List<String> getModes(TensioMode[] tensioModes) {
        List<String> modes = new ArrayList<>();
        for (TensioMode value : tensioModes) {
            modes.add(value.tensioMode);
        }
        return modes;
    }

    public static TensioMode[] getModes() {
        return values();
    }
}
