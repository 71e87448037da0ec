/*
 * Holds the three heart-rate zone thresholds (fat burning, aerobic and limit) as plain ints, and
 * prints them on one line through toString.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

import java.util.Locale;

public class PedometerVFHRInterval {
    private int fatBurningHR;
    private int aerobicHR;
    private int limitHR;

    public int getAerobicHR() {
        return aerobicHR;
    }

    public int getFatBurningHR() {
        return fatBurningHR;
    }

    public int getLimitHR() {
        return limitHR;
    }

    public void setAerobicHR(int aerobicHR) {
        this.aerobicHR = aerobicHR;
    }

    public void setFatBurningHR(int fatBurningHR) {
        this.fatBurningHR = fatBurningHR;
    }

    public void setLimitHR(int limitHR) {
        this.limitHR = limitHR;
    }

    /**
     * Formats with the default locale, so digits follow that locale; with values 120, 140 and 170
     * the result is "fat burning 120 aerobic 140 limit 170".
     */
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "fat burning %d aerobic %d limit %d",
                fatBurningHR, aerobicHR, limitHR);
    }
}
