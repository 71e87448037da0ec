/*
 * Maps a pedometer's name to one of three models by regular expression and gives each model a
 * string resource for its label.
 */
package fr.sybenex.bewellconnect.mycoach.data.holders;

import fr.sybenex.bewellconnect.R;

public enum PedometerType {

    PEDOMETER_V1(1, new String[]{"^C[0-9]*$"}, R.string.mycoach_pedometer_v1),
    PEDOMETER_V2(2, new String[]{"BW-M16"}, R.string.mycoach_pedometer_v2),
    PEDOMETER_V2_HR(3, new String[]{"ID(.*)", "BW-HB16"}, R.string.mycoach_pedometer_v2_pulse);

    private int type;
    private String[] codes;
    private int stringRes;

    PedometerType(int t, String[] c, int sR) {
        type = t;
        codes = c;
        stringRes = sR;
    }

    /**
     * Tries each model's patterns in declaration order with String.matches, which needs the whole
     * name to match, and the first hit wins. For example "C123" gives PEDOMETER_V1 and "IDxyz"
     * gives PEDOMETER_V2_HR, while null or "BW-M16X" falls back to PEDOMETER_V1.
     */
    public static PedometerType getByName(String name) {
        if (name != null) {
            for (PedometerType type : values()) {
                for (String code : type.codes) {
                    if (code != null && name.matches(code)) {
                        return type;
                    }
                }
            }
        }
        return PEDOMETER_V1;
    }

    /**
     * Same matching as getByName but returns the label resource; val must not be null, since it is
     * used without a check, and an unmatched value gets the V1 label.
     */
    public static int getStringRes(String val) {
        for (PedometerType type : values()) {
            for (String code : type.codes) {
                if (val.matches(code)) {
                    return type.stringRes;
                }
            }
        }
        return PEDOMETER_V1.stringRes;
    }
}
