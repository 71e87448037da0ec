package fr.sybenex.bewellconnect.zbase.charts.parsers;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The chart type codes that ChartParserFactory maps to parsers.
 */
public class ParserAnnotations {

    /**
     * 0 tensio, 1 aggregated bars, 2 thermo, 3 oxy, 4 to 8 scale, 9 and 10 coach, 11 and 12 gluco,
     * 13 to 15 baby scale, 18 heart rate, 19 and 20 combined, 100 and 101 baby scale evolution,
     * 200 weight.
     */
    @IntDef({0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 18, 19, 20, 100, 101, 200})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChartType {
    }

    /**
     * 13 weight, 14 height, 15 head circumference, 100 weight evolution, 101 height evolution.
     */
    @IntDef({13, 14, 15, 100, 101})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BabyScaleChartType {
    }

    /**
     * True for the baby scale evolution charts, drawn against the growth limit curves.
     */
    public static boolean isEvolutionType(int type) {
        return type == 100 || type == 101;
    }
}
