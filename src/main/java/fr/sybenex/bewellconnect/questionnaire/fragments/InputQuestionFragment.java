/*
 * Free-text or numeric question backed by a single EditText. The input type is chosen by the
 * factory methods and carried in the arguments: putQuestion writes it next to the question and
 * onCreate reads it back. onCreateFinished then applies the type and restores the first stored
 * answer value. A TextWatcher reports ready when the field goes from empty to non-empty and
 * cleared on the reverse. saveAnswer stores the text as the single answer value.
 */
package fr.sybenex.bewellconnect.questionnaire.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.Question;

public class InputQuestionFragment extends BaseQuestionFragment {

    private static final String INPUT_TYPE = "input_type";
    /**
     * Default used when neither setInputType nor the arguments supply a type.
     */
    private int inputType = InputType.TYPE_CLASS_TEXT;
    protected EditText editText;


    public static InputQuestionFragment newNumberInputFragment() {
        return newInputFragment(InputType.TYPE_CLASS_NUMBER);
    }

    public static InputQuestionFragment newTextInputFragment() {
        return newInputFragment(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * setInputType must run before putQuestion, since putQuestion copies the current inputType
     * into the arguments; the factory keeps that order.
     */
    public static InputQuestionFragment newInputFragment(int inputType) {
        InputQuestionFragment fragment = new InputQuestionFragment();
        fragment.setInputType(inputType);
        return fragment;
    }

    @Override
    public void putQuestion(Bundle arguments, Question question) {
        super.putQuestion(arguments, question);
        // Keeping the type in the arguments lets it survive the system recreating the fragment,
        // when the field set by setInputType would be lost.
        arguments.putInt(INPUT_TYPE, inputType);
    }

    public void setInputType(int type) {
        this.inputType = type;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        // Caches the answer field for onCreateFinished and setListeners.
        editText = views.getEditText(R.id.edt_answer);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.input_question_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(INPUT_TYPE)) {
            this.inputType = arguments.getInt(INPUT_TYPE);
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // configure the view
        editText.setInputType(inputType);
        // Each level is checked: no answers, an empty list, or a first answer without values
        // leaves the field empty.
        if (question.getAnswer() != null &&
                question.getAnswer().size() > 0 && question.getAnswer().get(0).getAnswerValues().size() > 0) {
            editText.setText(question.getAnswer().get(0).getAnswerValues().get(0).getValue());
        }
    }

    @Override
    protected void setListeners() {
        editText.addTextChangedListener(new TextWatcher() {

            // Starts true so the first non-empty text reports ready. Only changes between empty
            // and non-empty notify: typing "1" and then "12" fires onAnswerReady once.
            private boolean wasEmpty = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!text.isEmpty() && wasEmpty) {
                    if (listener != null) {
                        listener.onAnswerReady();
                    }
                    wasEmpty = false;
                }
                else if (text.isEmpty() && !wasEmpty) {
                    wasEmpty = true;
                    if (listener != null) {
                        listener.onAnswerCleared();
                    }
                }
            }
        });
    }

    @Override
    public void saveAnswer() {
        // Reads the same edt_answer view through views rather than editText.
        String answer = views.getTextView(R.id.edt_answer).getText().toString();
        question.setAnswerValue(answer);
        super.saveAnswer();
    }
}
