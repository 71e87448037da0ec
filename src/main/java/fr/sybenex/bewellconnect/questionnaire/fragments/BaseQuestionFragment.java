/*
 * Base for question screens. A Question travels in the fragment arguments: putQuestion stores it
 * before creation and onCreate reads it back. onCreateView appends a ScrollView to the common
 * question layout and puts the subclass content inside it, and onCreateFinished shows the question
 * text. Subclasses supply getLayoutRes, may extend inflateContent, and override saveAnswer to copy
 * the UI state into question before calling the base, which records it for the current profile.
 * The listener is how subclasses report that an answer is ready, has been cleared, or points to
 * another question id.
 */
package fr.sybenex.bewellconnect.questionnaire.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dralerio.fragments.BaseFragment;
import com.dralerio.utils.Utils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.Question;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public abstract class BaseQuestionFragment extends BaseFragment {

    private static final String QUESTION = "question";

    protected Question question;

    protected QuestionListener listener;

    @Override
    protected int getLayoutId() {
        // The content layout is given by getLayoutRes instead and is inflated by onCreateView
        // below.
        return 0;
    }

    public View inflateContent(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false; the caller attaches the result itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(QUESTION)) {
            // Left null when the arguments lack the key. onCreateFinished checks for null, but
            // saveAnswer passes the field on as it is.
            question = (Question)arguments.getSerializable(QUESTION);
        }
    }

    public void putQuestion(Bundle arguments, Question question) {
        arguments.putSerializable(QUESTION, question);
    }

    @Override
    protected void onCreateFinished() {
        if (question != null) {
            views.getTextView(R.id.txt_question).setText(question.getText());
        }
        // Subclasses override shouldHideKeyboard to close the soft keyboard once the screen is
        // built.
        if (shouldHideKeyboard()) {
            Utils.hideKeyboard(activity);
        }
    }

    protected boolean shouldHideKeyboard() {
        return false;
    }

    public void saveAnswer() {
        // Records the question under the id of the current profile; subclasses set the answer on
        // question before calling this.
        Dao.questionaire().recordAnswer(Dao.profile().getCurrentProfile().getId(), question);
    }

    public void setListener(QuestionListener listener) {
        this.listener = listener;
    }

    protected abstract int getLayoutRes();

    public Question getQuestion() {
        return question;
    }

    /**
     * Defines an interface for triggering some events
     */
    public interface QuestionListener {
        void onAnswerReady();

        void onAnswerCleared();

        /**
         * nextQid comes from the chosen answer choice, so each choice can point to a different
         * next question.
         */
        void onAnswerChanged(String nextQid);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.base_question_fragment, container, false);
        // The ScrollView is built from the container's context, so container must be non-null
        // here.
        ScrollView scrollView = new ScrollView(container.getContext());
        // Added without an index, so the scroll area is appended after the views already in the
        // base layout, at full width and content height.
        layout.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // scrollView is passed only as the parent for layout params, because inflateContent does
        // not attach; the next line attaches the content.
        View content = inflateContent(inflater, scrollView);
        scrollView.addView(content);
        return layout;
    }

}
