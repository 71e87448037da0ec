/*
 * Static helpers that give MPAndroidChart bar, line, combined and pie charts a shared look: fonts,
 * axis placement, label counts, text sizes and axis renderers. Reusable value and axis formatters
 * turn floats into chart labels (temperatures with a unit label, plain numbers, percentages,
 * integers), and most of them rely on one shared one-decimal DecimalFormat. Callers build a chart,
 * pass it to the matching customize method, then style its data sets with customizeDataSet or
 * customizeConnectionDataSets and may attach a marker with setMarker. Text size, temperature
 * format strings and fonts come from the global application context, so that context must exist
 * when the class loads.
 */
package fr.sybenex.bewellconnect.zbase.charts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnDrawListener;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.dralerio.utils.Logs;
import com.dralerio.utils.Utils;
import com.dralerio.view.util.FontManager;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.chartlib.renders.ArrowXAxisRenderer;
import fr.sybenex.chartlib.renders.ArrowYAxisRenderer;
import fr.sybenex.chartlib.renders.CustomCombinedChart;
import fr.sybenex.chartlib.renders.CustomMarkerView;

import java.text.DecimalFormat;
import java.util.List;

@SuppressWarnings("ALL")
public class ChartGeneralSetup {
    private static final String TAG = "ChartGeneralSetup";
    /**
     * Worked out once when the class loads: 14 on a tablet, 10 otherwise, and used as the label,
     * legend and axis text size in every customize method.
     */
    public static final int GRAPH_SMALL_TEXT_SIZE = Utils.isTablet(BWCApp.getAppContext())?14:10 ;
    /**
     * Both temperature format strings are read from resources once, when the class loads, so later
     * resource or locale changes do not reach them.
     */
    private static final String YLABELSFLOATFORMAT = BWCApp.getAppContext().getString(R.string.value_float_celsius_format);
    private static final String YLABELSINTFIRMAT = BWCApp.getAppContext().getString(R.string.value_int_celsius_format);
    private static final int OFFSET = 5;
    /**
     * One fractional digit at most, with no forced zeros: 3.0f gives "3" and 3.47f gives "3.5".
     * Every formatter here that calls it shares this one instance, and the decimal separator
     * follows the default locale.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("##.#");

    /**
     * Data-point label for temperatures, with the unit label appended (see
     * getTermoFormattedValue).
     */
    public static final ValueFormatter TERMO_FORMATER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return getTermoFormattedValue(value);
        }
    };
    public static final ValueFormatter TERMO_FORMATER_WITHOUT_LABEL = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return getTermoFormattedValueWithoutLabel(value);
        }
    };
    /**
     * Bar labels for temperatures: truncated to an integer, and blank when that integer is 0.
     */
    public static final ValueFormatter TERMO_FORMATER_BAR = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return getTermoFormattedBar(value);
        }
    };
    public static final YAxisValueFormatter TERMO_FORMATER_Y = new YAxisValueFormatter() {
        @Override
        public String getFormattedValue(float v, YAxis yAxis) {
            return getTermoFormattedValue(v);
        }
    };
    public static final YAxisValueFormatter TERMO_FORMATER_Y_WITHOUT_LABEL = new YAxisValueFormatter() {
        @Override
        public String getFormattedValue(float v, YAxis yAxis) {
            return getTermoFormattedValueWithoutLabel(v);
        }
    };

    /**
     * Passes the x label through unchanged.
     */
    public static final XAxisValueFormatter TERMO_FORMATER_X_LABEL = new XAxisValueFormatter() {
        @Override
        public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
            return original;
        }
    };


    /**
     * Hides zero and negative values. Float.compare also ranks -0.0f below 0, so it gives "" too,
     * while NaN ranks above 0 and reaches the formatter. A whole number such as 5.0f prints as
     * "5", and 5.46f prints as "5.5".
     */
    public static final ValueFormatter SIMPLE_VALUE_FORMATER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if(Float.compare(value, 0) <= 0)
                return "";
            else if(Float.compare((int)value , value) == 0)
                return decimalFormat.format((int)value);
            else
                return decimalFormat.format(value);
        }
    };

    /**
     * Same blanking and whole-number rule as SIMPLE_VALUE_FORMATER, but fractions are rounded to
     * two decimals through Math.round. For example, 2.345f times 100 is about 234.5, which rounds
     * to 235, and 235 / 100F prints through String.valueOf as "2.35", without the locale-aware
     * DecimalFormat.
     */
    public static final ValueFormatter SIMPLE_VALUE_FORMATER_TWO_DECIMAL = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if(Float.compare(value, 0) <= 0)
                return "";
            else if(Float.compare((int)value , value) == 0)
                return decimalFormat.format((int)value);
            else
                return String.valueOf(Math.round(value * 100) / 100F);
        }
    };

    /**
     * Builds a new formatter for each call that captures maxValue. With maxValue 100, the label
     * for 100 or above is blank, 80 prints as "80" and 82.5 as "82.5", so the top tick stays
     * unlabelled.
     */
    public static final YAxisValueFormatter SIMPLE_MAX_VALUE_FORMATER_Y(final float maxValue) {
        return new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, YAxis yAxis) {
                if(Float.compare(v, maxValue) >= 0) {
                    return "";
                }
               else if (Float.compare((int) v, v) == 0)
                    return decimalFormat.format((int) v);
                else
                    return decimalFormat.format(v);
            }
          };
    }

    /**
     * Y-axis twin of SIMPLE_VALUE_FORMATER: zero and negative ticks get no label.
     */
    public static final YAxisValueFormatter SIMPLE_VALUE_FORMATER_Y = new YAxisValueFormatter() {
        @Override
        public String getFormattedValue(float v, YAxis yAxis) {
            if(Float.compare(v, 0) <= 0) {
                return "";
            }
            else if (Float.compare((int) v, v) == 0)
                return decimalFormat.format((int) v);
            else
                return decimalFormat.format(v);
        }
    };

    /**
     * The cast truncates toward zero, so 49.9 shows "49%" and -0.5 shows "0%".
     */
    public static final ValueFormatter PERCENTAGE_VALUE_FORMATER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return ((int) value) + "%";
        }
    };
    public static final YAxisValueFormatter PERCENTAGE_VALUE_FORMATER_Y = new YAxisValueFormatter() {
        @Override
        public String getFormattedValue(float v, YAxis yAxis) {
            return ((int) v) + "%";
        }
    };
    /**
     * Truncates toward zero: 2.7 gives "2" and -2.7 gives "-2".
     */
    public static final YAxisValueFormatter INT_TO_STRING_FORMATTER = new YAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return String.valueOf((int) value);
        }
    };
    public static final ValueFormatter INT_TO_STRING_FORMATTER2 = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return String.valueOf((int) value);
        }
    };


    /**
     * Empty no-data text and description, so an empty chart draws no placeholder or description
     * text. Every customize method except the pie one calls this first.
     */
    public static void setupChart(Chart chart){
        chart.setNoDataText("");
        chart.setDescription("");
    }

    public static void customizeBarChart(BarChart barChartMove) {
        setupChart(barChartMove);
        Typeface tf = FontManager.getFontManager(BWCApp.getAppContext()).getTypeface(6);
        // MPAndroidChart draws value labels only while fewer than this many entries are visible.
        barChartMove.setMaxVisibleValueCount(60);
        barChartMove.setPinchZoom(false);
        barChartMove.setDrawBarShadow(false);
        XAxis xAxis = barChartMove.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(tf);
        xAxis.setTextSize(GRAPH_SMALL_TEXT_SIZE);
        // Zero skipped labels and zero spacing ask for every x label to be drawn.
        xAxis.setLabelsToSkip(0);
        xAxis.setSpaceBetweenLabels(0);
        barChartMove.getAxisLeft().setTypeface(tf);
        barChartMove.getAxisLeft().setTextSize(GRAPH_SMALL_TEXT_SIZE);
        barChartMove.getAxisRight().setTextSize(GRAPH_SMALL_TEXT_SIZE);
        // The arrow renderer takes the left-axis transformer and the current top activity as its
        // context.
        barChartMove.setXAxisRenderer(new ArrowXAxisRenderer(barChartMove.getViewPortHandler(), barChartMove.getXAxis(), barChartMove.getTransformer(YAxis.AxisDependency.LEFT), BWCApp.getTopActivity()));
        barChartMove.getLegend().setTextSize(GRAPH_SMALL_TEXT_SIZE);
    }

    public static void customizeCombinedChart(CustomCombinedChart c) {

        setupChart(c);
        Context context = BWCApp.getAppContext();
        // Resources stay null when no application context exists, and then the title size step
        // further down is skipped.
        Resources resources = null;
        if(context != null) {
            resources = context.getResources();
        }
        Typeface tf = FontManager.getFontManager(BWCApp.getAppContext()).getTypeface(6);
        // Returning false leaves the event unconsumed, so the chart's own touch handling (drag,
        // zoom, highlight) still runs.
        c.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        XAxis xAxis = c.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTypeface(tf);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setTextSize(GRAPH_SMALL_TEXT_SIZE);

        YAxis leftAxis = c.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setTextSize(GRAPH_SMALL_TEXT_SIZE);
        // Asks for about 5 labels without forcing the exact count, so the library may round the
        // ticks.
        leftAxis.setLabelCount(5, false);

        YAxis rightAxis = c.getAxisRight();
        rightAxis.setTypeface(tf);
        rightAxis.setTextSize(GRAPH_SMALL_TEXT_SIZE);
        rightAxis.setLabelCount(5, false);


        // The default renderers are replaced only after the axes are set up. Each arrow Y renderer
        // gets the transformer for its own side.
        c.setXAxisRenderer(new ArrowXAxisRenderer(c.getViewPortHandler(), c.getXAxis(), c.getTransformer(YAxis.AxisDependency.LEFT), BWCApp.getTopActivity()));

        c.setRendererRightYAxis(new ArrowYAxisRenderer(c.getViewPortHandler(), c.getAxisRight(), c.getTransformer(YAxis.AxisDependency.RIGHT)));
        c.setRendererLeftYAxis(new ArrowYAxisRenderer(c.getViewPortHandler(), c.getAxisLeft(), c.getTransformer(YAxis.AxisDependency.LEFT)));

        c.setRendererLeftYAxis(c.getRendererLeftYAxis());
        c.getXAxis().setTextSize(GRAPH_SMALL_TEXT_SIZE);
        c.getLegend().setTextSize(GRAPH_SMALL_TEXT_SIZE);
        if (resources != null) {
            c.setChartTitleTextSize(resources.getDimensionPixelOffset(R.dimen.chart_title_size));
        }
        // Adds OFFSET (5) to the top margin. The axis-less variant below does not do this.
        c.setExtraTopOffset(OFFSET);
    }

    public static void customizeCombinedChartWithoutAxis(CustomCombinedChart c) {
        setupChart(c);
        Context context = BWCApp.getAppContext();
        Resources resources = null;
        if (context != null) {
            resources = context.getResources();
        }
        // Uses font index 5, where the other chart methods use 6, and the resolved grey label
        // colour on all three axes.
        Typeface tf = FontManager.getFontManager(BWCApp.getAppContext()).getTypeface(5);
        // Color.BLACK is the axis default, used when no context is available
        int textColor = context != null ? ContextCompat.getColor(context, R.color.grey_85) : Color.BLACK;
        c.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        XAxis xAxis = c.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTypeface(tf);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setTextColor(textColor);

        YAxis leftAxis = c.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setTextSize(GRAPH_SMALL_TEXT_SIZE);
        leftAxis.setLabelCount(5, false);
        leftAxis.setTextColor(textColor);


        YAxis rightAxis = c.getAxisRight();
        rightAxis.setTypeface(tf);
        rightAxis.setTextSize(GRAPH_SMALL_TEXT_SIZE);
        rightAxis.setLabelCount(5, false);
        rightAxis.setTextColor(textColor);

        c.setXAxisRenderer(new ArrowXAxisRenderer(c.getViewPortHandler(), c.getXAxis(), c.getTransformer(YAxis.AxisDependency.LEFT), BWCApp.getTopActivity()));

        // Stock YAxisRenderer instances replace any arrow renderers set earlier, so the y axes are
        // drawn without arrows.
        c.setRendererRightYAxis(new YAxisRenderer(c.getViewPortHandler(), c.getAxisRight(), c.getTransformer(YAxis.AxisDependency.RIGHT)));
        c.setRendererLeftYAxis(new YAxisRenderer(c.getViewPortHandler(), c.getAxisLeft(), c.getTransformer(YAxis.AxisDependency.LEFT)));

        c.getXAxis().setTextSize(GRAPH_SMALL_TEXT_SIZE);
        c.getLegend().setTextSize(GRAPH_SMALL_TEXT_SIZE);
        if (resources != null) {
            c.setChartTitleTextSize(resources.getDimensionPixelOffset(R.dimen.chart_title_size));
        }
    }

    /**
     * Only swaps in the given Y renderers. If the one-argument version is called after this, its
     * stock renderers overwrite these, so call it first when both are needed.
     */
    public static void customizeCombinedChartWithoutAxis(CustomCombinedChart c, YAxisRenderer leftRenderer, YAxisRenderer rightRenderer) {
        c.setRendererLeftYAxis(leftRenderer);
        c.setRendererRightYAxis(rightRenderer);
    }


    public static void customizeLineChart(LineChart c) {

        setupChart(c);
        Typeface tf = FontManager.getFontManager(BWCApp.getAppContext()).getTypeface(6) ;
        // Turns off double-tap zoom. Other gestures still reach the chart because the touch
        // listener below returns false.
        c.setDoubleTapToZoomEnabled(false);

        c.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        XAxis xAxis = c.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTypeface(tf);
        xAxis.setSpaceBetweenLabels(2);
        // Moves the x labels 7 along the x axis.
        xAxis.setXOffset(7f);

        YAxis leftAxis = c.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setTextSize(GRAPH_SMALL_TEXT_SIZE);
        leftAxis.setLabelCount(5, false);

        YAxis rightAxis = c.getAxisRight();
        rightAxis.setTypeface(tf);
        rightAxis.setTextSize(GRAPH_SMALL_TEXT_SIZE);
        rightAxis.setLabelCount(5, false);

        // Unlike the bar and combined charts, this X renderer gets the application context rather
        // than the top activity.
        c.setXAxisRenderer(new ArrowXAxisRenderer(c.getViewPortHandler(), c.getXAxis(), c.getTransformer(YAxis.AxisDependency.LEFT), BWCApp.getAppContext()));
        c.getXAxis().setTextSize(GRAPH_SMALL_TEXT_SIZE);
        c.getLegend().setTextSize(GRAPH_SMALL_TEXT_SIZE);
    }
    public static void customizePieChart(PieChart pieChart) {
        pieChart.setDescription("");
        pieChart.setCenterTextTypeface(FontManager.getFontManager(BWCApp.getAppContext()).getTypeface(0));
        pieChart.setUsePercentValues(true);
        pieChart.setCenterTextSize(22f);
        // A hole and transparent circle of 0 make a full pie rather than a donut, and percent
        // values make each slice show its share of the total.
        pieChart.setHoleRadius(0f);
        pieChart.setTransparentCircleRadius(0f);
        pieChart.setDrawSliceText(false);
        pieChart.getLegend().setEnabled(false);
    }

    /**
     * Lines only, with values and circles hidden, for each set in the list. A color of -1 means
     * leave the line colour as it is, and any other value is read as a colour resource id. The
     * circle colours array wins over the single colour. The single colour is used for circles only
     * when it resolved to a non-zero value, so a fully transparent black resource sets the line
     * but not the circles.
     */
    public static void customizeConnectionDataSets(List<LineDataSet> dataSets, ValueFormatter formater, int[] colors, int color) {
        for (LineDataSet set : dataSets) {
            set.setDrawValues(false);
            set.setValueFormatter(formater);
            set.setLineWidth(2f);
            set.setDrawCircleHole(false);
            set.setDrawCircles(false);
            set.setCircleSize(4f);
            set.setHighLightColor(Color.rgb(244, 117, 117));
            // c stays 0 when no colour is given, and that 0 is what skips the single circle colour
            // below.
            int c = 0;
            if (color != -1) {
                Context context = BWCApp.getAppContext();
                c = ContextCompat.getColor(context, color);
                set.setColor(c);
            }
            if (colors != null) {
                set.setCircleColors(colors);
            } else if (c != 0) {
                set.setCircleColor(c);
            }
        }
    }

    /**
     * Same colour rules as customizeConnectionDataSets for one set, but values and hollow circles
     * are drawn. The colour is read through Resources.getColor on the application context.
     */
    public static void customizeDataSet(LineDataSet set, ValueFormatter formater, int[] colors, int color) {
        set.setDrawValues(true);
        set.setValueFormatter(formater);
        set.setLineWidth(2f);
        set.setDrawCircleHole(true);
        set.setCircleSize(4f);
        set.setHighLightColor(Color.rgb(244, 117, 117));
        int c = 0;
        if (color != -1) {
            c = BWCApp.getAppContext().getResources().getColor(color);
            set.setColor(c);
        }
        if (colors != null) {
            set.setCircleColors(colors);
        } else if (c != 0) {
            set.setCircleColor(c);
        }
    }



    /**
     * Whole numbers lose the ".0": 12.0f gives "12" and 12.34f gives "12.3".
     */
    public static String getFormatedFloat(float f) {
        if (Float.compare((int)f, f) == 0) {
            return decimalFormat.format((int)f);
        }
        return decimalFormat.format(f);
    }

    public static String getTermoFormattedBar(float value) {
        // The cast truncates toward zero, so 0.9 and -0.5 both end up blank and 12.7 gives "12".
        int aux = (int)value;
        if(Float.compare(aux, 0) == 0)
            return "";
        return String.valueOf(aux);
    }
    public static String getTermoFormattedValue(float value) {
        StringBuilder stringBuilder = new StringBuilder();
        int aux = (int) value;
        // The integer format is used when the value has no fractional part, for example 37.0, and
        // the float format otherwise, for example 37.5. Values past the int range saturate in the
        // cast, fail the comparison and take the float path.
        if (Float.compare(aux, value) == 0)
            stringBuilder.append(String.format(YLABELSINTFIRMAT, aux));
        else
            stringBuilder.append(String.format(YLABELSFLOATFORMAT, value));
        // Appends the label of the temperature unit Units currently returns, so the same value can
        // carry a different unit suffix.
        stringBuilder.append(Units.temp().getLabel());
        return stringBuilder.toString();
    }
    public static String getTermoFormattedValueWithoutLabel(float value) {
        int aux = (int) value;
        if (Float.compare(aux, value) == 0)
            return String.format(YLABELSINTFIRMAT, aux);
        else
            return String.format(YLABELSFLOATFORMAT, value);
    }

    /**
     * Does nothing when there is no top activity, because the marker view needs an activity
     * context. Otherwise it installs a CustomMarkerView that wraps markerLayout inside
     * R.layout.custom_marker_view, and listeners that mostly log.
     */
    public static void setMarker(final CustomCombinedChart c, int markerLayout, String title, boolean showAllDataSets) {
        if(BWCApp.getTopActivity() == null) return;
        CustomMarkerView mv = new CustomMarkerView(BWCApp.getTopActivity(), R.layout.custom_marker_view, markerLayout, title, c, showAllDataSets);
        c.setMarkerView(mv);
        c.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Logs.d(TAG, "onChartGestureStart");
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                Logs.d(TAG, "onChartGestureEnd- " + me.toString());
                // redraw the chart once the gesture is finished
                c.invalidate();
                // invalidate asks for a redraw on the current thread, and postInvalidate queues
                // one more through the view's message queue.
                c.postInvalidate();
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
                Logs.d(TAG, "onChartLongPressed");
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
                Logs.d(TAG, "onChartDoubleTapped");
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
                Logs.d(TAG, "onChartSingleTapped");
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                Logs.d(TAG, "onChartFling");
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                Logs.d(TAG, "onChartScale");
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                Logs.d(TAG, "onChartTranslate");
            }
        });
        // Every callback here only logs.
        c.setOnDrawListener(new OnDrawListener() {
            @Override
            public void onDrawFinished(DataSet<?> dataSet) {
                Logs.d(TAG, "onDrawFinished");
            }

            @Override
            public void onEntryAdded(Entry e) {
                Logs.d(TAG, "onEntryAdded");
            }

            @Override
            public void onEntryMoved(Entry e) {
                Logs.d(TAG, "onEntryMoved");
            }
        });
    }

}
