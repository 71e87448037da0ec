/*
 * Orders a mixed list of `ScaleMeasurement` and `DetailsMeasurement` rows by time, earliest first.
 * `ScaleMeasurement` times are used directly, while `DetailsMeasurement` times are parsed from
 * their string form with `DateUtils2.parseDate`. An object of any other type is treated as if it
 * had the current time.
 */
package fr.sybenex.bewellconnect.myscale.utils;

import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.DetailsMeasurement;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleMeasurement;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<Object> {


    @Override
    public int compare(Object lhs, Object rhs) {
        // These defaults apply to objects of neither type.
        Date l = new Date();
        Date r = new Date();
        if(lhs instanceof ScaleMeasurement){
            l = ((ScaleMeasurement) lhs).getTime();
        }else if(lhs instanceof DetailsMeasurement){
            l = DateUtils2.parseDate(((DetailsMeasurement)lhs).getTime());
        }
        if(rhs instanceof ScaleMeasurement){
            r = ((ScaleMeasurement) rhs).getTime();
        }else if(rhs instanceof DetailsMeasurement){
            r = DateUtils2.parseDate(((DetailsMeasurement)rhs).getTime());
        }
        return l.compareTo(r);
    }
}
