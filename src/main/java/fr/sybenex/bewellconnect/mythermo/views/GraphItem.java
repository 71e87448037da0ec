/*
 * A LinearLayout that inflates a layout holding a combined chart, a level/average radio chooser, a
 * colour legend and a no-data text, and redraws that chart for one health module each time setData
 * is called. setData stores the data, the args holder and the module, then renderChart runs a
 * fixed pipeline: base chart setup, module styling (colours, radio label, marker, titles), legend,
 * labels, data and axes, then a final TERMO/OXY restyle. The steps share mutable fields such as
 * chartTitles, measuresLabel, leftAxisTitle, highlightColor and combinedData, and these fields
 * keep their values from one call to the next. Later steps overwrite axis and title settings made
 * by earlier ones, so the order in renderChart decides what is finally shown.
 */
package fr.sybenex.bewellconnect.mythermo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.temperature.TemperatureGoal;
import fr.sybenex.bewellconnect.myoxy.chart.OxyArgsHolder;
import fr.sybenex.bewellconnect.myoxy.historylevelgraphic.PulseOrSP02;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.parsers.BarChartParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.CombinedArgsHolder;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;
import fr.sybenex.chartlib.renders.CustomCombinedChart;

import java.util.Locale;

public class GraphItem extends LinearLayout {
    /**
     * Title lines handed to the chart; rebuilt by updateTitles, then replaced again by styleChart
     * for TERMO and OXY.
     */
    private String[] chartTitles = null;
    /**
     * Second title line; only GLUCO and COACH assign it, so it stays null for other modules on a
     * fresh view.
     */
    private String subtitle;
    private String leftAxisTitle;
    /**
     * Right-axis title text; set only when the args holder has a reference, and configureAxes
     * calls isEmpty on it, so it must be set before a line chart is drawn.
     */
    private String measuresLabel;
    private ChartData chartData;
    private CustomCombinedChart chart;
    /**
     * Wrapper actually handed to the chart; it is reassigned on every updateChartData call and
     * kept until the next one.
     */
    private CombinedData combinedData;
    private Drawable rightBackground;
    private Drawable leftBackground;
    private Module module;
    private String radioLabel;
    private int radioTextColorRes;
    /**
     * Resolved colour of the current module, used for the left axis, line highlights and markers.
     */
    private int highlightColor;

    /**
     * Every constructor ends in initView, so the chart reference is ready whichever constructor
     * inflation uses.
     */
    public GraphItem(Context context) {
        super(context);
        initView();
    }

    public GraphItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GraphItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Four-argument LinearLayout constructor exists only from API 21, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GraphItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflates into this view itself, so findViewById on this layout finds the chart, radio group,
     * legend and no-data text.
     */
    private void initView() {
        inflate(getContext(), R.layout.graphs_item, this);
        chart = (CustomCombinedChart) findViewById(R.id.chart);
        initNoDataText();
    }

    /**
     * Empty no-data texts keep the chart blank while no data is set; the layout's own txt_no_data
     * view is used instead.
     */
    private void initNoDataText() {
        chart.setNoDataText("");
        chart.setNoDataTextDescription("");
    }

    /**
     * Set in setData and read by title, axis, marker and limit-line code; most of those reads
     * assume it is non-null.
     */
    private GeneralArgsHolder argsHolder;

    /**
     * fitScreen resets any zoom or pan from the previous data before the new data is rendered.
     */
    public void setData(ChartData data, GeneralArgsHolder argsHolder, Module module) {
        chart.fitScreen();
        this.chartData = data;
        this.argsHolder = argsHolder;
        this.module = module;
        renderChart();
    }

    /**
     * Order matters: applyModuleStyle fills the titles and labels that updateLabels pushes to the
     * chart, and refreshChart runs last so its TERMO/OXY styling overrides the axis setup done in
     * updateChartData.
     */
    protected void renderChart() {
        chart.setVisibility(View.VISIBLE);
        // TERMO and OXY get the axis-less base setup; every other module, including a null module,
        // gets the standard one.
        if (module != null && (module == Module.TERMO || module == Module.OXY)) {
            ChartGeneralSetup.customizeCombinedChartWithoutAxis(this.chart);
        } else {
            ChartGeneralSetup.customizeCombinedChart(this.chart);
        }
        applyModuleStyle();
        configureLegend();
        updateLabels();
        updateChartData();
        refreshChart();
    }

    /**
     * COACH hides the legend; every other module shows three fixed entries (normal, attention,
     * danger) in green, orange and red, with upper-case text, centred below the chart.
     */
    private void configureLegend() {

        if (module != Module.COACH) {

            int greenColor = getResources().getColor(R.color.indicator_green);
            int orangeColor = getResources().getColor(R.color.indicator_orange);
            int redColor = getResources().getColor(R.color.indicator_red);

            String green = getContext().getString(R.string.general_normal).toUpperCase(Locale.getDefault());
            String orange = getContext().getString(R.string.general_attention).toUpperCase(Locale.getDefault());
            String red = getContext().getString(R.string.general_danger).toUpperCase(Locale.getDefault());

            int colors[] = new int[]{greenColor, orangeColor, redColor};
            String[] legends = new String[]{green, orange, red};

            chart.getLegend().setCustom(colors, legends);
            chart.getLegend().setTextColor(getResources().getColor(R.color.black_23));
            chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        } else {
            chart.getLegend().setEnabled(false);
        }
    }

    /**
     * Module must be non-null here, because module.color and the switch both dereference it. TERMO
     * and OXY set radio backgrounds, colours and a marker; GLUCO and COACH set only the axis
     * titles.
     */
    private void applyModuleStyle() {
        highlightColor = ContextCompat.getColor(getContext(), module.color);

        switch (module) {
            case TERMO:
                radioTextColorRes = R.color.ck_thermo_text_color_selector;

                leftBackground = getResources().getDrawable(R.drawable.ck_thermo_graph_selector);
                rightBackground = getResources().getDrawable(R.drawable.ck_thermo_graph_corners_right_selector);

                radioLabel = getResources().getString(R.string.mythermo_temp_level);

                chart.getAxisLeft().setValueFormatter(ChartGeneralSetup.TERMO_FORMATER_Y_WITHOUT_LABEL);
                // Clears any highlighted point left over from earlier data.
                chart.highlightValues(null);

                ChartGeneralSetup.setMarker(chart, module.color, Units.temp().getLabel(), false);
                break;

            case OXY:
                radioTextColorRes = R.color.selector_oxy_green_white;

                leftBackground = getResources().getDrawable(R.drawable.selector_oxy_left);
                rightBackground = getResources().getDrawable(R.drawable.selector_oxy_right);

                radioLabel = getResources().getString(R.string.pulse_level);

                chart.getAxisLeft().setValueFormatter(ChartGeneralSetup.INT_TO_STRING_FORMATTER);
                chart.highlightValues(null);
                String unit;
                // SpO2 mode is detected on any of the three args-holder types that carry a
                // PulseOrSP02 choice; any other holder, or PULSE, falls back to the pulse label
                // and " bpm".
                if (argsHolder instanceof OxyArgsHolder && ((OxyArgsHolder) argsHolder).getPulseOrSP02() == PulseOrSP02.SP02
                        || (argsHolder instanceof BarChartParser.ArgsHolder && ((BarChartParser.ArgsHolder) argsHolder).getPulseOrSP02() == PulseOrSP02.SP02)
                        || (argsHolder instanceof CombinedArgsHolder && ((CombinedArgsHolder) argsHolder).getPulseOrSP02() == PulseOrSP02.SP02)) {
                    unit = " %";
                    radioLabel = getResources().getString(R.string.spo2_label);
                } else {
                    unit = " bpm";
                }

                // The last marker argument is true only for the DAY reference, so the daily view
                // gets a different marker variant from week, month and year views.
                if (argsHolder.getReference() == DateSwitcherReference.DAY) {
                    ChartGeneralSetup.setMarker(chart, Module.OXY.color, unit, true);
                } else {
                    ChartGeneralSetup.setMarker(chart, Module.OXY.color, unit, false);
                }
                break;
            case GLUCO:
                subtitle = getContext().getString(R.string.mythermo_blood_glucose);
                leftAxisTitle = getContext().getString(R.string.mythermo_chart_gluco_left_label, subtitle, Units.glucose().getLabel());

                // A skip count of 0 makes the x axis draw every label.
                chart.getXAxis().setLabelsToSkip(0);
                break;
            case COACH:
                subtitle = "";
                leftAxisTitle = getContext().getString(R.string.mythermo_heart_rate_chart_label);
                break;
        }

        // Titles are rebuilt after the switch so they pick up the subtitle just assigned.
        updateTitles();
    }

    /**
     * measuresLabel counts measures per period: for a YEAR reference it uses the lower-cased MONTH
     * label, for any other reference the DAY label. A null holder or reference leaves the previous
     * value in place.
     */
    private void updateTitles() {
        if (argsHolder != null && argsHolder.getReference() != null) {
            if (argsHolder.getReference() == DateSwitcherReference.YEAR) {
                measuresLabel = getContext().getString(R.string.mythermo_chart_number_measures_label, getContext().getResources().getString(DateSwitcherReference.MONTH.getLabel()).toLowerCase());
            } else {
                measuresLabel = getContext().getString(R.string.mythermo_chart_number_measures_label, getContext().getResources().getString(DateSwitcherReference.DAY.getLabel()).toLowerCase());
            }
        }

        if (module != Module.COACH && argsHolder != null) {
            // For modules other than COACH, the title combines the module's display name and the
            // upper-cased reference label, with the subtitle as a second line.
            chartTitles = new String[]{getContext().getString(R.string.mythermo_general_chart_title, module.displayedName, getContext().getString(argsHolder.getReference().getLabel()).toUpperCase()), subtitle};
        } else {
            chartTitles = new String[]{""};
        }
    }

    /**
     * One-line variant of the measures title, used by styleChart for bar data; without a
     * reference, chartTitles is left unchanged.
     */
    private void updateMeasuresTitle() {
        if (argsHolder != null && argsHolder.getReference() != null) {
            if (argsHolder.getReference() == DateSwitcherReference.YEAR) {
                chartTitles = new String[]{getContext().getString(R.string.mythermo_chart_number_measures_label_one_line, getContext().getResources().getString(DateSwitcherReference.MONTH.getLabel()).toLowerCase())};
            } else {
                chartTitles = new String[]{getContext().getString(R.string.mythermo_chart_number_measures_label_one_line, getContext().getResources().getString(DateSwitcherReference.DAY.getLabel()).toLowerCase())};
            }
        }
    }

    /**
     * Pushes the fields prepared by applyModuleStyle and updateTitles onto the chart and the radio
     * buttons.
     */
    private void updateLabels() {
        setChartTitle(chartTitles);
        updateLeftAxisTitle();
        updateRightAxisTitle();
        updateRadioButtons();
    }

    /**
     * Hides the no-data text, applies TERMO/OXY chooser state, wraps chartData in a CombinedData,
     * configures axes for line or bar content, then sets and redraws the chart.
     */
    protected void updateChartData() {
        findViewById(R.id.txt_no_data).setVisibility(View.GONE);
        if (module != null && (module == Module.TERMO || module == Module.OXY)) {
            // The checked radio button picks the view: the level button shows the colour legend,
            // the average button hides it.
            if (((RadioGroup) findViewById(R.id.rg_selector)).getCheckedRadioButtonId() == R.id.rb_temp_level) {
                findViewById(R.id.view_graph_legend).setVisibility(View.VISIBLE);
            } else if (((RadioGroup) findViewById(R.id.rg_selector)).getCheckedRadioButtonId() == R.id.rb_average) {
                findViewById(R.id.view_graph_legend).setVisibility(View.GONE);

                // At this point combinedData still holds the wrapper from the previous render
                // (null on the first), so this restyles the lines already on screen.
                if (combinedData != null) {
                    for (int i = 0; i < combinedData.getDataSetCount(); i++) {
                        if (combinedData.getDataSetByIndex(i) instanceof LineDataSet) {
                            ((LineDataSet) combinedData.getDataSetByIndex(i)).setHighLightColor(highlightColor);
                            ((LineDataSet) combinedData.getDataSetByIndex(i)).setLineWidth(4.f);
                            ((LineDataSet) combinedData.getDataSetByIndex(i)).setCircleRadius(8.f);
                        }
                    }
                }
            }
            updateChooserVisibility();
        }
        if (chart != null && chartData != null) {
            // Combined input is used as is, with axes chosen by whether it holds line data or only
            // bar data. Any other type is wrapped in a new CombinedData sharing its x values and
            // filled just below.
            if (chartData instanceof CombinedData) {
                combinedData = (CombinedData) chartData;

                if (combinedData.getLineData() != null) {
                    configureAxes(chart, true, this.module);
                } else if (combinedData.getBarData() != null) {
                    configureAxes(chart, false, this.module);
                }
            } else {
                combinedData = new CombinedData(chartData.getXVals());
            }

            combinedData.setDrawValues(false);

            if (chartData != null && chartData instanceof LineData) {
                configureAxes(chart, true, this.module);
                combinedData.setData((LineData) chartData);

                if (module == Module.COACH) {
                    combinedData.setDrawValues(false);
                }
            } else if (chartData != null && chartData instanceof BarData) {
                // Bar values are drawn as white 12-size labels with the bar formatter; line data
                // keeps values hidden.
                configureAxes(chart, false, this.module);
                combinedData.setData((BarData) chartData);
                combinedData.setDrawValues(true);
                combinedData.setValueTextColor(Color.WHITE);
                combinedData.setValueTextSize(12.f);
                combinedData.setValueFormatter(ChartGeneralSetup.TERMO_FORMATER_BAR);
            }

            this.chart.setData(combinedData);
            this.chart.invalidate();
        }
    }

    /**
     * Configures both y axes and the x axis for line or bar content, then adds module- and
     * reference-specific ranges and limit lines. It reads argsHolder, measuresLabel, combinedData
     * and chartData, so it needs updateTitles and the combinedData assignment done first.
     */
    private void configureAxes(CustomCombinedChart chart, boolean setLineAxes, Module module) {
        chart.getAxisRight().setValueFormatter(ChartGeneralSetup.SIMPLE_VALUE_FORMATER_Y);
        // Axis lines are drawn three times the left grid line width so they stand out from the
        // grid.
        chart.getAxisRight().setAxisLineWidth(chart.getAxisLeft().getGridLineWidth() * 3.f);

        int axisLineColor = ContextCompat.getColor(getContext(), R.color.black_23);
        chart.getAxisRight().setAxisLineColor(axisLineColor);

        // Limit lines are cleared on every call so repeated renders do not stack them.
        chart.getAxisLeft().removeAllLimitLines();

        if (setLineAxes) { // LINE CHART
            this.chart.getAxisLeft().setEnabled(true);
            this.chart.getAxisRight().setEnabled(false);

            // Line charts start the left axis at 10 rather than zero; the module-specific branches
            // below may replace that range.
            chart.getAxisLeft().setAxisMinValue(10.f);
            chart.getAxisLeft().setStartAtZero(false);

            chart.getAxisLeft().setDrawAxisLine(true);
            chart.getAxisLeft().setAxisLineWidth(chart.getAxisLeft().getGridLineWidth() * 3.f);
            chart.getAxisLeft().setAxisLineColor(highlightColor);
            chart.getAxisLeft().setTextColor(highlightColor);
            chart.getAxisLeft().setDrawTopYLabelEntry(true);
            // Aims for 8 labels without forcing the exact count.
            chart.getAxisLeft().setLabelCount(8, false);

            chart.setExtraRightOffset(30.f);
            chart.setExtraLeftOffset(20.f);


            // The right axis is turned on only for week, month or year references that have a
            // measures label.
            if (!(argsHolder.getReference() == DateSwitcherReference.DAY) && !measuresLabel.isEmpty()) {
                this.chart.getAxisRight().setEnabled(true);

                if (argsHolder instanceof CombinedArgsHolder && (module == Module.TERMO || module == Module.OXY)) {

                    // Pads the line range by one unit each side; for example, lines spanning 36.2
                    // to 37.8 give a left axis from 35.2 to 38.8.
                    chart.getAxisLeft().setAxisMinValue(combinedData.getLineData().getYMin() - 1);
                    chart.getAxisLeft().setAxisMaxValue(combinedData.getLineData().getYMax() + 1);
                    chart.getAxisLeft().setValueFormatter(ChartGeneralSetup.SIMPLE_VALUE_FORMATER_Y);

                    // The right-axis formatter receives the right-dependent maximum plus one,
                    // matching the padding used on the left.
                    chart.getAxisRight().setValueFormatter(ChartGeneralSetup.SIMPLE_MAX_VALUE_FORMATER_Y(chartData.getYMax(YAxis.AxisDependency.RIGHT) + 1));
                }
            }

            for (int i = 0; i < chartData.getDataSetCount(); i++) {
                if (chartData.getDataSetByIndex(i) instanceof LineDataSet) {
                    ((LineDataSet) this.chartData.getDataSetByIndex(i)).setHighLightColor(highlightColor);

                    // COACH and GLUCO lines are drawn thinner (2) without a larger circle; the
                    // other modules use width 4 and radius 8.
                    if (module == Module.COACH || module == Module.GLUCO) {
                        ((LineDataSet) this.chartData.getDataSetByIndex(i)).setLineWidth(2.f);
                    } else {
                        ((LineDataSet) this.chartData.getDataSetByIndex(i)).setCircleRadius(8.f);
                        ((LineDataSet) this.chartData.getDataSetByIndex(i)).setLineWidth(4.f);
                    }
                }
            }
        } else { // BAR CHART
            this.chart.getAxisLeft().setEnabled(false);
            this.chart.getAxisLeft().setEnabled(false);
            // TERMO and OXY bars get a left range from 0 to the left-side maximum plus one, with
            // value labels drawn inside the bars.
            if (module == Module.TERMO || module == Module.OXY) {
                chart.getAxisLeft().setAxisMinValue(0.f);
                chart.getAxisLeft().setAxisMaxValue(chartData.getYMax(YAxis.AxisDependency.LEFT) + 1);
                chart.setDrawValueAboveBar(false);
            }
            if (module == Module.GLUCO)
                this.chart.getAxisRight().setEnabled(true);

        }

        // Daily temperature view: the left axis is fitted to the data with one unit of margin on
        // each side, value labels are hidden, and green target lines are added with the grid
        // turned off.
        if (module != null && module == Module.TERMO && argsHolder.getReference() == DateSwitcherReference.DAY) {
            this.chart.getAxisRight().setEnabled(true);
            if (chartData != null) {
                chart.getAxisLeft().setAxisMinValue(chartData.getYMin() - 1);
                chart.getAxisLeft().setAxisMaxValue(chartData.getYMax() + 1);
            }
            chart.getAxisLeft().setValueFormatter(ChartGeneralSetup.SIMPLE_VALUE_FORMATER_Y);
            chart.getAxisRight().setValueFormatter(ChartGeneralSetup.SIMPLE_MAX_VALUE_FORMATER_Y(chartData.getYMax(YAxis.AxisDependency.RIGHT) + 1));

            combinedData.setDrawValues(false);

            addTargetLimitLines(chart);

            chart.getAxisLeft().setDrawGridLines(false);
            chart.getAxisLeft().setDrawAxisLine(true);

            for (int i = 0; i < combinedData.getDataSetCount(); i++) {
                if (combinedData.getDataSetByIndex(i) instanceof LineDataSet) {
                    ((LineDataSet) this.combinedData.getDataSetByIndex(i)).setHighLightColor(highlightColor);
                    ((LineDataSet) this.combinedData.getDataSetByIndex(i)).setCircleRadius(8.f);
                    ((LineDataSet) this.combinedData.getDataSetByIndex(i)).setLineWidth(4.f);
                }
            }
        }

        // Daily oxygen view gets the same one-unit margin; its green lines come later from
        // addOxyLimitLines.
        if (module != null && module == Module.OXY && argsHolder.getReference() == DateSwitcherReference.DAY) {
            this.chart.getAxisRight().setEnabled(true);
            if (chartData != null) {
                chart.getAxisLeft().setAxisMinValue(chartData.getYMin() - 1);
                chart.getAxisLeft().setAxisMaxValue(chartData.getYMax() + 1);
            }
        }

        chart.getXAxis().setEnabled(true);
        chart.getXAxis().setDrawAxisLine(true);
        chart.getXAxis().setAxisLineWidth(this.chart.getAxisLeft().getGridLineWidth() * 3.f);
        chart.getXAxis().setAxisLineColor(Color.BLACK);

        // Labels are tilted by -45 degrees here; styleChart resets them to 0 for TERMO and OXY.
        this.chart.getXAxis().setLabelRotationAngle(-45);

        // Removing bottom space lets both axes start exactly at their minimum.
        chart.getAxis(YAxis.AxisDependency.LEFT).setSpaceBottom(0.f);
        chart.getAxis(YAxis.AxisDependency.RIGHT).setSpaceBottom(0.f);

        this.chart.animateY(500);
    }

    /**
     * Only TERMO and OXY are restyled and redrawn here. Other modules return early and rely on the
     * invalidate already done in updateChartData.
     */
    private void refreshChart() {
        switch (module) {
            case TERMO:
                styleTermoChart();
                break;
            case OXY:
                styleTermoChart();
                addOxyLimitLines();
                break;
            default:
                return;
        }

        chart.invalidate();
    }

    /**
     * The level/average chooser is hidden for the DAY reference and shown for every other
     * reference.
     */
    private void updateChooserVisibility() {
        if (argsHolder.getReference() == DateSwitcherReference.DAY) {
            findViewById(R.id.view_graph_type_chooser).setVisibility(View.GONE);
        } else {
            findViewById(R.id.view_graph_type_chooser).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only for the DAY reference: argsHolder must then be an OxyArgsHolder, whose green range
     * gives two green limit lines at values[0] and values[1]. This replaces the title set by
     * styleChart and any limit lines added earlier.
     */
    private void addOxyLimitLines() {
        if (argsHolder.getReference() == DateSwitcherReference.DAY) {
            double[] values = ((OxyArgsHolder) argsHolder).getGreenRange();

            chart.setChartTitle(((OxyArgsHolder) argsHolder).getTitle());
            chart.getAxisLeft().removeAllLimitLines();

            LimitLine limitLine = new LimitLine((float) values[0]);
            LimitLine limitLine2 = new LimitLine((float) values[1]);
            int greenColor = getResources().getColor(MeasurementColor.GREEN.color);
            limitLine.setLineColor(greenColor);
            limitLine2.setLineColor(greenColor);

            chart.getAxisLeft().addLimitLine(limitLine);
            chart.getAxisLeft().addLimitLine(limitLine2);
        }
    }

    /**
     * An empty or null title leaves whatever left-axis title the chart already has.
     */
    private void updateLeftAxisTitle() {
        if (!TextUtils.isEmpty(leftAxisTitle))
            chart.setLeftAxisTitle(leftAxisTitle);
    }

    /**
     * The right axis minimum ends at 0 whatever the data holds. The measures title is set only
     * when a left-axis title exists, which happens only for GLUCO or COACH, or when an earlier
     * render left one in the field.
     */
    private void updateRightAxisTitle() {
        if (chartData != null) {
        	chart.getAxisRight().setAxisMinValue(chartData.getYMin(YAxis.AxisDependency.RIGHT) - 10);
        }
        chart.getAxisRight().setAxisMinValue(0.f);
        if (!TextUtils.isEmpty(leftAxisTitle))
            chart.setRightAxisTitle(measuresLabel);
    }

    /**
     * Backgrounds and colour selectors are applied only when both drawables are set, which only
     * TERMO and OXY do.
     */
    private void updateRadioButtons() {
        ((RadioButton) findViewById(R.id.rb_temp_level)).setText(radioLabel);

        if (leftBackground != null && rightBackground != null) {
            findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rb_temp_level).setBackground(leftBackground);
            ((RadioButton) findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rb_temp_level)).setTextColor(getResources().getColorStateList(radioTextColorRes));

            findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rb_average).setBackground(rightBackground);
            ((RadioButton) findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rb_average)).setTextColor(getResources().getColorStateList(radioTextColorRes));
        }
    }

    /**
     * Final TERMO/OXY look. Because it runs after configureAxes, it takes precedence: axis lines
     * become transparent, labels are grey and unrotated, the right axis and legend are off, and a
     * single left-aligned title is set.
     */
    private void styleChart(final CustomCombinedChart chart) {
        int transparent = ContextCompat.getColor(getContext(), R.color.transparent);
        int darkGray = ContextCompat.getColor(getContext(), R.color.date_switcher_gray);
        int labelsColor = ContextCompat.getColor(getContext(), R.color.grey_85);

        chart.getAxisRight().setAxisLineColor(transparent);
        chart.getAxisLeft().setAxisLineColor(transparent);
        chart.getXAxis().setAxisLineColor(transparent);

        chart.getAxisLeft().setTextColor(labelsColor);
        chart.getAxisRight().setTextColor(labelsColor);
        chart.getXAxis().setTextColor(labelsColor);

        chart.getXAxis().setLabelRotationAngle(0);

        chart.getAxisLeft().setSpaceBottom(10.f);
        chart.getAxisLeft().setSpaceTop(20.f);
        chart.setExtraTopOffset(30);

        chart.setBackgroundColor(darkGray);

        chart.getAxisLeft().setDrawGridLines(false);

        // Default title names the temperature unit and is kept for plain line data; combined data
        // switches it to the average title and bar data to the one-line measures title.
        chartTitles = new String[]{getContext().getString(R.string.mythermo_chart_termo_left_label, Units.temp().getLabel())};

        if (chartData != null && chartData instanceof CombinedData) {
            chartTitles = new String[]{getContext().getString(R.string.mythermo_average_of_measures)};
        } else if (chartData != null && chartData instanceof BarData) {
            updateMeasuresTitle();
        }

        chart.setChartTitle(chartTitles, Paint.Align.LEFT);

        chart.getAxisLeft().setEnabled(true);

        chart.getAxisRight().setEnabled(false);

        int left = (int) getResources().getDimension(R.dimen.margin_22);
        int bottom = (int) getResources().getDimension(R.dimen.margin_14);

        // Offsets are reset, then the left margin is used on both sides and the current top offset
        // is kept, with the dimension margin at the bottom.
        chart.resetViewPortOffsets();
        chart.getXAxis().setXOffset(0.f);
        chart.setViewPortOffsets(left, chart.getViewPortHandler().offsetTop(), left, bottom);

        chart.getXAxis().setValueFormatter(ChartGeneralSetup.TERMO_FORMATER_X_LABEL);

        // The redraw is posted to the view's message queue so it runs after the current pass has
        // applied the offsets above.
        post(new Runnable() {
            @Override
            public void run() {
                chart.invalidate();
                chart.refreshDrawableState();
            }
        });
        this.chart.getLegend().setEnabled(false);
        chart.getRendererXAxis().setRotatedLabels(true);
    }

    /**
     * TERMO refreshes the chooser visibility before the shared styling; OXY already did this in
     * updateChartData.
     */
    private void styleTermoChart() {
        if (module != null && module == Module.TERMO) {
            updateChooserVisibility();
        }
        styleChart(chart);
    }

    /**
     * Reads the current profile's temperature goal and draws its orange-low interval as two green
     * lines behind the data. Bounds are converted from the default unit to the displayed one, and
     * 0.1 is taken off the upper bound first; for example, an interval of 36.0 to 37.5 gives lines
     * at 36.0 and 37.4 before conversion.
     */
    private void addTargetLimitLines(CustomCombinedChart chart) {
        TemperatureGoal temperatureGoal = new TemperatureGoal(Dao.profile().getCurrentProfile());
        double intervals[] = temperatureGoal.getOrangeLowBounds();

        UnitValue min = Units.temp();
        min.setFromDefaultUnit(intervals[0]);
        float min_f = (float) min.getValue();

        UnitValue max = Units.temp();
        max.setFromDefaultUnit(intervals[1] - 0.1);
        float max_f = (float) max.getValue();

        LimitLine limitLine = new LimitLine(min_f);
        limitLine.setLineWidth(1.f);
        // A text size of 1 keeps any limit-line label practically invisible.
        limitLine.setTextSize(1.f);
        limitLine.setLineColor(ContextCompat.getColor(getContext(), MeasurementColor.GREEN.color));
        chart.getAxisLeft().addLimitLine(limitLine);

        LimitLine limitLine2 = new LimitLine(max_f);
        limitLine2.setLineWidth(1.f);
        limitLine2.setTextSize(1.f);
        limitLine2.setLineColor(ContextCompat.getColor(getContext(), MeasurementColor.GREEN.color));
        chart.getAxisLeft().addLimitLine(limitLine2);

        chart.getAxisLeft().setDrawLimitLinesBehindData(true);
    }

    private void setChartTitle(String[] chartTitles) {
        chart.setChartTitle(chartTitles);
    }
}
