/*
 * Date question. The answer is shown as formatted text in txt_date, which opens a DatePickerDialog
 * on touch instead of taking typed input, so the keyboard is hidden. A stored answer is restored
 * from the first answer value and reported as ready at once. Choosing a date reports the answer as
 * ready and writes the formatted date, and saveAnswer stores whatever text the field shows.
 */
package fr.sybenex.bewellconnect.questionnaire.fragments;

import android.app.DatePickerDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;

import fr.sybenex.bewellconnect.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateQuestionFragment extends BaseQuestionFragment {


    public static DateQuestionFragment newInstance() {
        return new DateQuestionFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.date_question_fragment;
    }

    @Override
    protected boolean shouldHideKeyboard() {
        return true;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // check if answered
        if (question.getAnswer() != null) {
            // Shown exactly as stored, since saveAnswer stores the displayed text.
            views.getTextView(R.id.txt_date).setText(question.getFirstAnswerValue());
            if (listener != null) {
                listener.onAnswerReady();
            }
        }
    }

    @Override
    protected void setListeners() {
        views.get(R.id.txt_date).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN opens the dialog, so one touch opens one dialog. Returning true
                // consumes every touch event, so the view's own touch handling does not run.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    // The dialog opens on the current date, not on any stored answer.
                    final Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);

                    // date picker
                    new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            if (listener != null) {
                                listener.onAnswerReady();
                            }
                            // format as "month day, year"
                            String pattern = "MMMM dd, yyyy";
                            // Uses the default locale, so month names follow the device language.
                            // The pattern prints the full month name, a two-digit day and a
                            // four-digit year.
                            SimpleDateFormat format = new SimpleDateFormat(pattern);
                            // build the date
                            Calendar cal = Calendar.getInstance();
                            // Only day, month and year are replaced on the current time; the time
                            // of day does not matter because the pattern does not print it.
                            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // date picker starts with 0 as month
                            cal.set(Calendar.MONTH, month);
                            cal.set(Calendar.YEAR, year);
                            // prepare date to be sent
                            String date = format.format(cal.getTime());
                            views.getTextView(R.id.txt_date).setText(date);
                        }

                    }, year, month, day).show();

                }

                return true;
            }
        });
    }

    @Override
    public void saveAnswer() {
        // Stores the displayed string, so the saved value is whatever the field shows, even if no
        // date was picked.
        String date = views.getTextView(R.id.txt_date).getText().toString();
        question.setAnswerValue(date);
        super.saveAnswer();
    }
}
