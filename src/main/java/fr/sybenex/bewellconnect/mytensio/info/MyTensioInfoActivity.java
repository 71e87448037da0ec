/*
 * Shows the blood-pressure and pulse reference ranges as text. On start it opens a loading dialog
 * and asks a TensioInfoPresenter to load; the presenter then calls back showGoals and showPulse,
 * or showError, and each of these closes the dialog. showGoals fills three ClassificationItem rows
 * from the green, orange and red ranges of the systolic and diastolic GoalSettings, and showPulse
 * fills three pulse rows from the heart-rate ranges. Upper bounds are shown one unit lower, so
 * each row reads as an inclusive whole-number span. Destroying the activity disposes the presenter
 * and closes the dialog.
 */
package fr.sybenex.bewellconnect.mytensio.info;

import android.graphics.Paint;
import android.widget.TextView;
import android.widget.Toast;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.mytensio.views.ClassificationItem;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;

import java.util.Locale;

public class MyTensioInfoActivity extends BaseActivity implements InfoView {
    /**
     * Prefix used before an upper bound in the danger rows and the low pulse range.
     */
    private static final String LOWER = "<";
    /**
     * Subtracted from a pulse upper bound before the int cast truncates it, so a bound of 100.0
     * becomes (int) 99.9 = 99.
     */
    private static final double DECREASE = 0.1;
    private static final String SPACE = " ";

    private InfoPresenter presenter;
    private LoadingDialog loadingDialog;
    /**
     * Lowercased connector placed between the two ends of a range in every format below.
     */
    private String toText;
    private String andText;

    @Override
    protected int getLayoutId() {
        return R.layout.mytensio_info_activity;
    }

    /**
     * The texts are read before presenter.load() because the result callbacks build their strings
     * from toText and andText.
     */
    @Override
    protected void initData() {
        super.initData();

        toText = getResources().getString(R.string.general_to).toLowerCase();
        andText = getResources().getString(R.string.general_and);

        setupHeader();

        presenter = new TensioInfoPresenter(this);

        // The dialog is opened before load() so that showGoals or showError has a dialog to
        // dismiss when the result arrives on the main thread.
        showLoadingDialog();

        presenter.load();
    }

    /**
     * The only header action left is the right button, which finishes the activity.
     */
    private void setupHeader() {
        PageHeaders.newPageHeaderWithCurrentProfile(Module.TENSIO, this)
                .hideMenuButton()
                .hideLeftButton()
                .setRightButton(R.drawable.ic_close_info_pivot_bw)
                .setRightClickListener(v -> finish())
                .build();
    }

    private void showLoadingDialog() {
        loadingDialog = LoadingDialog.show(this, null, false);
    }

    /**
     * This is called from showError, showGoals and onDestroy, so the guard makes it do nothing
     * when the dialog was never created or isShowing is false.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * This needs at least two orange ranges. Each upper bound is lowered by 1 before "%.0f" prints
     * it, so an orange range from 130 to 140 prints as "130 ... 139" followed by the
     * R.string.general_to text between the numbers.
     */
    private String formatSys(GoalSettings systolicGoal, String format) {
        return "Sys: " +
                String.format(
                        Locale.getDefault(),
                        format,
                        systolicGoal.orange.get(0).from,
                        systolicGoal.orange.get(0).to - 1.0,
                        systolicGoal.orange.get(1).from,
                        systolicGoal.orange.get(1).to - 1.0
                );
    }

    /**
     * With exactly one orange range, the third argument is used with two values. Otherwise the
     * first two orange ranges fill the four-value format, as in formatSys.
     */
    private String formatDia(GoalSettings diastolicGoal, String format, String secondFormat) {
        if (diastolicGoal.orange.size() == 1) {

            return "Dia: " +
                    String.format(
                            Locale.getDefault(),
                            secondFormat,
                            diastolicGoal.orange.get(0).from,
                            diastolicGoal.orange.get(0).to - 1.0
                    );
        } else {
            return "Dia: " +
                    String.format(
                            Locale.getDefault(),
                            format,
                            diastolicGoal.orange.get(0).from,
                            diastolicGoal.orange.get(0).to - 1.0,
                            diastolicGoal.orange.get(1).from,
                            diastolicGoal.orange.get(1).to - 1.0
                    );
        }
    }

    /**
     * This builds both lines with the one-line four-value format first. Any line measured wider
     * than the value view is rebuilt with the format that breaks after the "and" text.
     */
    private void showAttentionValues(GoalSettings systolicGoal, GoalSettings diastolicGoal) {
        final String format = "%.0f " + toText + SPACE + "%.0f " + andText + SPACE +
                "%.0f " + toText + SPACE + "%.0f " + getResources().getString(R.string.unit_mmHg);
        // This is the same as format except that a newline follows the andText connector, so the
        // two ranges stack.
        final String secondFormat = "%.0f " + toText + SPACE + "%.0f " + andText + "\n" +
                "%.0f " + toText + SPACE + "%.0f " + getResources().getString(R.string.unit_mmHg);
        // This is the single-range form, for a diastolic goal with one orange range.
        final String thirdFormat = "%.0f " + toText + SPACE + "%.0f " +
                getResources().getString(R.string.unit_mmHg);

        String sysValue = formatSys(systolicGoal, format);
        String diaValue = formatDia(diastolicGoal, format, thirdFormat);

        final TextView view = viewHolder.get(R.id.classification_item_sysdya_attention).findViewById(R.id.txt_valuee);
        // The measurement uses a copy of the view's paint so the widths match the font and size
        // that will draw the text.
        final Paint textPaint = new Paint(view.getPaint());
        final float diaWidth = textPaint.measureText(diaValue);
        final float sysWidth = textPaint.measureText(sysValue);
        // If the view has not been laid out yet, getWidth() is 0, so any non-empty value counts as
        // too wide and switches to the two-line form.
        final float viewWidth = view.getWidth();

        // Values wider than the view use the two-line format
        if (sysWidth > viewWidth) {
            sysValue = formatSys(systolicGoal, secondFormat);
        }

        if (diaWidth > viewWidth) {
            // A one-range diastolic value keeps thirdFormat here, so measuring it as too wide
            // leaves its text unchanged.
            diaValue = formatDia(diastolicGoal, secondFormat, thirdFormat);
        }

        String text = "";
        text += sysValue;
        text += "\n";
        text += diaValue;

        ClassificationItem item = viewHolder.get(R.id.classification_item_sysdya_attention);
        item.setValue(text);
    }

    /**
     * Red ranges are printed without lowering a bound. The first value is red range 0's upper
     * bound after "<", and the second is red range 1's lower bound after the R.string.ge_simple
     * text. Both systolic and diastolic need at least two red ranges.
     */
    private void showDangerValues(GoalSettings systolicGoal, GoalSettings diastolicGoal) {
        final String format = "%s %.0f " + andText + SPACE + "%s %.0f " +
                getResources().getString(R.string.unit_mmHg);

        String syText =
                String.format(
                        Locale.getDefault(),
                        format,
                        "Sys: " + LOWER,
                        systolicGoal.red.get(0).to,
                        getString(R.string.ge_simple),
                        systolicGoal.red.get(1).from
                );

        syText += "\n";

        String diText =
                String.format(
                        Locale.getDefault(),
                        format,
                        "Dia: " + LOWER,
                        diastolicGoal.red.get(0).to,
                        getString(R.string.ge_simple),
                        diastolicGoal.red.get(1).from
                );

        String text = "";
        text += syText;
        text += diText;

        ClassificationItem item = viewHolder.get(R.id.classification_item_sysdya_danger);
        item.setValue(text);
    }

    /**
     * Only the first green range of each goal is shown, with its upper bound lowered by 1; for
     * example, 90 to 120 prints 90 and 119. The systolic line ends with a newline so the diastolic
     * line follows below it.
     */
    private void showNormalValues(GoalSettings systolicGoal, GoalSettings diastolicGoal) {
        final String format = "%.0f " + toText + SPACE + "%.0f " +
                getResources().getString(R.string.unit_mmHg);

        String sysText =
                String.format(
                        Locale.getDefault(),
                        format,
                        systolicGoal.green.get(0).from,
                        systolicGoal.green.get(0).to - 1.0
                );

        sysText += "\n";

        sysText = "Sys: " + sysText;

        String diaText =
                String.format(
                        Locale.getDefault(),
                        format,
                        diastolicGoal.green.get(0).from,
                        diastolicGoal.green.get(0).to - 1.0
                );

        diaText = "Dia: " + diaText;

        String text = "";
        text += sysText;
        text += diaText;

        ClassificationItem item = viewHolder.get(R.id.classification_item_sysdya_normal);
        item.setValue(text);
    }

    @Override
    public void showError() {
        Toast.makeText(this, R.string.general_error_occurred, Toast.LENGTH_SHORT).show();

        hideLoadingDialog();
    }

    /**
     * The dialog is closed before the rows are filled. showAttentionValues measures text against
     * the laid-out view width.
     */
    @Override
    public void showGoals(GoalSettings systolicGoal, GoalSettings diastolicGoal) {
        hideLoadingDialog();

        showNormalValues(systolicGoal, diastolicGoal);
        showAttentionValues(systolicGoal, diastolicGoal);
        showDangerValues(systolicGoal, diastolicGoal);
    }

    @Override
    public void showPulse(GoalSettings hearRateGoal) {
        // The unit is lowercased to match the lowercase connector text.
        final String unitText = getResources().getString(R.string.unit_bpm).toLowerCase();

        // The lower bound is cast directly, and the upper bound loses DECREASE first, so green
        // 60.0 to 100.0 shows 60 and 99.
        String firstText = (int) hearRateGoal.green.get(0).from + SPACE + toText + SPACE
                + (int) (hearRateGoal.green.get(0).to - DECREASE) + SPACE + unitText;
        // This needs at least two orange ranges. The first becomes "< upper bound", and the second
        // becomes a span on its own line with its upper bound lowered the same way as the green
        // one.
        String secondText = LOWER + SPACE + (int) hearRateGoal.orange.get(0).to + SPACE + unitText + "\n"
                + (int) hearRateGoal.orange.get(1).from + SPACE + toText + SPACE
                + (int) (hearRateGoal.orange.get(1).to - DECREASE) + SPACE + unitText;
        // The high red range is the second when there are two, as HeartRateGoals reads it: min 121
        // is shown after the R.string.gt_simple text as 120.
        String thirdText = getString(R.string.gt_simple) + SPACE
                + (int) (hearRateGoal.red.get(hearRateGoal.red.size() > 1 ? 1 : 0).from - DECREASE) + SPACE + unitText;

        ClassificationItem item1 = viewHolder.get(R.id.classification_item_pulse_normal);
        item1.setValue(firstText);

        ClassificationItem item2 = viewHolder.get(R.id.classification_item_pulse_attention);
        item2.setValue(secondText);

        ClassificationItem item3 = viewHolder.get(R.id.classification_item_pulse_danger);
        item3.setValue(thirdText);
    }

    /**
     * Disposing the presenter stops a pending load from calling showGoals or showError after
     * destruction. Closing the dialog covers the case where no result has arrived yet.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        presenter.dispose();

        hideLoadingDialog();
    }

}
