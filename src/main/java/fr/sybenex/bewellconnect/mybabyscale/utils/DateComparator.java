/*
 * Orders measurement objects by date, taking a Date directly from one holder type and parsing the
 * time string of the other holder type. The result is suitable for sorting mixed lists of both
 * kinds.
 */
package fr.sybenex.bewellconnect.mybabyscale.utils;

import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleMeasurement;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.DetailsMeasurement;
import fr.sybenex.bewellconnect.util2.DateUtils2;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<Object> {

    @Override
    public int compare(Object i1, Object i2) {

        // Defaults to the moment of the call, so an argument of neither type sorts as if it were
        // dated now.
        Date date1 = new Date();
        Date date2 = new Date();


        if (i1 instanceof BabyScaleMeasurement) {
            date1 = ((BabyScaleMeasurement) i1).getTime();
        } else if (i1 instanceof DetailsMeasurement) {
            date1 = DateUtils2.parseDate(((DetailsMeasurement) i1).getTime());
        }


        if (i2 instanceof BabyScaleMeasurement) {
            date2 = ((BabyScaleMeasurement) i2).getTime();
        } else if (i2 instanceof DetailsMeasurement) {
            date2 = DateUtils2.parseDate(((DetailsMeasurement) i2).getTime());
        }

        // Ascending order: the earlier date gives a negative result.
        return date1.compareTo(date2);
    }

}
