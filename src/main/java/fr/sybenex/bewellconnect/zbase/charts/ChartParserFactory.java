/*
 * Maps the integer type code of an ArgsHolder to a newly built chart parser, first checking that
 * the holder is the class that parser's constructor takes. Callers reach it through the one shared
 * instance and the ChartParserProvider method createParser. A null result means either the type
 * code is not handled or the holder's class does not fit that code. Each call builds a fresh
 * parser, and the factory keeps no state of its own.
 */
package fr.sybenex.bewellconnect.zbase.charts;

import fr.sybenex.bewellconnect.mybabyscale.charts.BabyScaleArgsHolder;
import fr.sybenex.bewellconnect.mybabyscale.charts.BodyHeightChart;
import fr.sybenex.bewellconnect.mybabyscale.charts.BodyHeightLimitChart;
import fr.sybenex.bewellconnect.mybabyscale.charts.HeadCircumferenceChart;
import fr.sybenex.bewellconnect.mybabyscale.charts.LimitMeasurementChart;
import fr.sybenex.bewellconnect.mybabyscale.charts.MeasurementChart;
import fr.sybenex.bewellconnect.mycoach.chart.CoachArgsHolder;
import fr.sybenex.bewellconnect.mycoach.chart.CoachSleepChartDataParser;
import fr.sybenex.bewellconnect.mycoach.chart.HeartRateChartDataParser;
import fr.sybenex.bewellconnect.mycoach.chart.MeasuresChartDataParser;
import fr.sybenex.bewellconnect.mygluco.charts.GlucoBarChartDataParser;
import fr.sybenex.bewellconnect.mygluco.charts.LineChartArgsHolder;
import fr.sybenex.bewellconnect.mygluco.charts.LineChartDataParser;
import fr.sybenex.bewellconnect.myoxy.chart.OxyArgsHolder;
import fr.sybenex.bewellconnect.myoxy.chart.OxyChartDataParser;
import fr.sybenex.bewellconnect.myscale.chars.ScaleArgsHolder;
import fr.sybenex.bewellconnect.myscale.chars.BmiWaistChartDataParser;
import fr.sybenex.bewellconnect.myscale.chars.BodyCompChartDataParser;
import fr.sybenex.bewellconnect.myscale.chars.BodyFatChartDataParser;
import fr.sybenex.bewellconnect.myscale.chars.BodyCompositionChartDataParser;
import fr.sybenex.bewellconnect.myscale.chars.WeightGraphDataParser;
import fr.sybenex.bewellconnect.mytensio.chart.TensioChartParser;
import fr.sybenex.bewellconnect.mythermo.charts.TermoMeasurementChartParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.BarChartParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartDataParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartParserProvider;
import fr.sybenex.bewellconnect.zbase.charts.parsers.CombinedChartParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.ArgsHolder;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.CombinedArgsHolder;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;

public class ChartParserFactory implements ChartParserProvider {

    /**
     * Created eagerly when the class loads; the factory has no fields, so one instance can serve
     * every caller.
     */
    private static final ChartParserFactory INSTANCE = new ChartParserFactory();

    /**
     * Returns the same instance on every call, with no setup needed beforehand.
     */
    public static ChartParserFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Dispatches on argsHolder.getType(), which is called before any check, so argsHolder must not
     * be null. Returns null for any unlisted type code or mismatched holder class, so callers must
     * handle a null parser.
     */
    @Override
    public ChartDataParser createParser(ArgsHolder argsHolder) {
        // Java jumps straight to the matching label, so the textual order of cases matters only
        // where a case can end without returning, as in cases 4 through 8.
        switch (argsHolder.getType()) {
            case 0: {
                // The instanceof guard makes a holder of the wrong class yield null instead of a
                // ClassCastException; the other cases follow the same pattern.
                if (argsHolder instanceof GeneralArgsHolder)
                    return new TensioChartParser((GeneralArgsHolder) argsHolder);
                else
                    return null;
            }
            case 2: {
                if (argsHolder instanceof GeneralArgsHolder)
                    return new TermoMeasurementChartParser((GeneralArgsHolder) argsHolder);
                else
                    return null;
            }
            case 3: {
                if (argsHolder instanceof OxyArgsHolder)
                    return new OxyChartDataParser((OxyArgsHolder) argsHolder);
                else
                    return null;
            }
            // Scale chart types fall through to the next checks when the holder type does not match
            case 4: {
                // A ScaleArgsHolder always returns here for type 4. The checks in cases 5 to 8 are
                // therefore reached from case 4 only by holders of other classes, and each of
                // those checks fails in turn.
                if (argsHolder instanceof ScaleArgsHolder)
                    return new WeightGraphDataParser((ScaleArgsHolder) argsHolder);
            }
            case 5: {
                if (argsHolder instanceof ScaleArgsHolder)
                    return new BmiWaistChartDataParser((ScaleArgsHolder) argsHolder);
            }
            case 6: {
                if (argsHolder instanceof ScaleArgsHolder)
                    return new BodyCompChartDataParser((ScaleArgsHolder) argsHolder);
            }
            case 7: {
                if (argsHolder instanceof ScaleArgsHolder)
                    return new BodyCompositionChartDataParser((ScaleArgsHolder) argsHolder);
            }
            case 8: {
                if (argsHolder instanceof ScaleArgsHolder)
                    return new BodyFatChartDataParser((ScaleArgsHolder) argsHolder);
            }
            // This case is reached for type 9 and also from types 4 to 8 when the holder is not a
            // ScaleArgsHolder. A CoachArgsHolder then gets a MeasuresChartDataParser, and anything
            // else gets null. Inserting a case between 8 and 9 would change that path.
            case 9: {
                if (argsHolder instanceof CoachArgsHolder)
                    return new MeasuresChartDataParser((CoachArgsHolder) argsHolder);
                else
                    return null;
            }
            case 10: {
                if (argsHolder instanceof CoachArgsHolder)
                    return new CoachSleepChartDataParser((CoachArgsHolder) argsHolder);
                else
                    return null;
            }
            // Types 19 and 20 build the same parser; the type code is not passed separately, so
            // the parser only sees the holder.
            case 19:
            case 20: {
                if (argsHolder instanceof CombinedArgsHolder)
                    return new CombinedChartParser((CombinedArgsHolder) argsHolder);
                else
                    return null;
            }
            case 18: {
                if (argsHolder instanceof GeneralArgsHolder)
                    return new HeartRateChartDataParser((GeneralArgsHolder) argsHolder);
                else
                    return null;
            }
            case 11: {
                if (argsHolder instanceof LineChartArgsHolder)
                    return new LineChartDataParser((LineChartArgsHolder) argsHolder);
                else
                    return null;
            }
            // Type 12 expects the holder class nested in GlucoBarChartDataParser, not the
            // LineChartArgsHolder that type 11 takes.
            case 12: {
                if (argsHolder instanceof GlucoBarChartDataParser.GlucoBarChartArgsHolder)
                    return new GlucoBarChartDataParser((GlucoBarChartDataParser.GlucoBarChartArgsHolder) argsHolder);
                else
                    return null;
            }
            case 13: {
                if (argsHolder instanceof BabyScaleArgsHolder)
                    return new MeasurementChart((BabyScaleArgsHolder) argsHolder);
                else
                    return null;
            }
            case 14: {
                if (argsHolder instanceof BabyScaleArgsHolder)
                    return new BodyHeightChart((BabyScaleArgsHolder) argsHolder);
                else
                    return null;
            }
            case 15: {
                if (argsHolder instanceof BabyScaleArgsHolder)
                    return new HeadCircumferenceChart((BabyScaleArgsHolder) argsHolder);
                else
                    return null;
            }
            // Types 100 and 101 take the same BabyScaleArgsHolder as types 13 to 15 but build
            // LimitMeasurementChart and BodyHeightLimitChart instead.
            case 100: {
                if (argsHolder instanceof BabyScaleArgsHolder) {
                    return new LimitMeasurementChart((BabyScaleArgsHolder) argsHolder);
                } else {
                    return null;
                }
            }
            case 101: {
                if (argsHolder instanceof BabyScaleArgsHolder) {
                    return new BodyHeightLimitChart((BabyScaleArgsHolder) argsHolder);
                } else {
                    return null;
                }
            }
            // Type 200 builds the same WeightGraphDataParser as type 4, but returns null on a
            // class mismatch instead of falling through.
            case 200: {
                if (argsHolder instanceof ScaleArgsHolder)
                    return new WeightGraphDataParser((ScaleArgsHolder) argsHolder);
                else
                    return null;
            }
            // The qualified BarChartParser.ArgsHolder is a different type from the imported base
            // ArgsHolder despite the shared simple name, hence the full name here.
            case 1: {
                if (argsHolder instanceof BarChartParser.ArgsHolder) {
                    return new BarChartParser((BarChartParser.ArgsHolder) argsHolder);
                } else {
                    return null;
                }
            }
            // Type codes 16 and 17, and any other value not listed above, end here with null.
            default:
                return null;
        }
    }
}
