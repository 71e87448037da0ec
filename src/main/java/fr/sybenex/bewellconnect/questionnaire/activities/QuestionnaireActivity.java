/*
 * Runs a branching questionnaire one question at a time. The static launcher fetches the
 * questionnaire for the current profile and starts this screen with it and a destination class as
 * extras. initData reads those extras, indexes the first group's questions by qid and shows the
 * first one. Each question is drawn by a fragment from QuestionFragmentFactory; its listener
 * enables the next button and stores the chosen next qid in currentQuestionId, and
 * findNextQuestion resolves that qid (or the question's own nextQid) while following unmet
 * dependsOn redirects. Visited questions go onto a history stack for the previous button, and
 * finishQuestionnaire uploads the answers and moves to the destination screen.
 */
package fr.sybenex.bewellconnect.questionnaire.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volleyV2.VolleyError;
import com.dralerio.utils.Utils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.events.questionnaire.QuestionnaireSentEvent;
import fr.sybenex.bewellconnect.profile.activities.ProfileListActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.Question;
import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.QuestionAnswer;
import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.Questionnaire;
import fr.sybenex.bewellconnect.questionnaire.fragments.BaseQuestionFragment;
import fr.sybenex.bewellconnect.questionnaire.fragments.QuestionFragmentFactory;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * A container for questions
 */
public class QuestionnaireActivity extends BaseActivity {

    /**
     * Intent extra key holding the serialized Questionnaire that initData reads back.
     */
    public static final String KEY_QUESTIONNAIRE = "k_q";

    /**
     * Extra key for the destination Class, which initData reads into nextActivity.
     */
    private static final String NEXT_ACTIVITY = "next_activity";
    private static final String CURRENT_QUESTION = "current_question";
    /**
     * Sentinel qid meaning the questionnaire ends after this answer; it is compared against
     * question, answer and listener qids.
     */
    private static final String END_ID = "end";

    private Questionnaire questionnaire;
    private List<Question> questions;
    /**
     * Maps each qid to its Question; built once by fillQuestionsById and read through
     * findQuestionById after the id has been normalized.
     */
    private HashMap<String, Question> questionsById;
    /**
     * Questions left behind, with the most recent on top; a question is pushed on each forward or
     * skip move and popped by the previous button.
     */
    private Stack<Question> history = new Stack<>();
    /**
     * Next qid chosen by the current answer through onAnswerChanged; null means the current
     * question's default nextQid is used instead. It is reset to null each time a fragment is
     * shown.
     */
    private String currentQuestionId = null;
    /**
     * Question on screen, set by showQuestion and read by showCurrentFragment to build its
     * fragment.
     */
    private Question currentQuestion;
    private BaseQuestionFragment currentFragment;
    private BaseQuestionFragment.QuestionListener fragmentListener;
    /**
     * Screen opened after the questionnaire; it is compared with ProfileListActivity to decide
     * whether the profile is refetched first.
     */
    private Class nextActivity;
    /**
     * True while sendAnswers is in flight, so repeated finish calls are ignored; both callbacks
     * clear it.
     */
    private boolean uploading;

    /**
     * Fills the questionById map from the questions list
     */
    private void fillQuestionsById() {
        // With duplicate qids, the question that comes later in the list replaces the earlier one
        // in the map.
        questionsById = new HashMap<>(questions.size());
        for (Question question : questions) {
            questionsById.put(question.getQid(), question);
        }
    }

    /**
     * Pops the latest saved question from history
     * @return popped question
     */
    private Question popPreviousQuestion() {
        return history.pop();
    }

    /**
     * Reload the profile and the launch next activity
     */
    private void reloadProfileThenExit() {
        // Both callbacks launch the next activity, so a failed profile fetch still leaves the
        // screen, only without saving a refreshed profile.
        final String id = Dao.profile().getCurrentProfile().getId();
        Dao.profile().fetchProfile(id, new DataOperationListener<ProfileListResponse, Exception>() {
            @Override
            public void onDataSuccess(ProfileListResponse data) {
                Dao.profile().saveProfile(data);
                launchNextActivity();
            }

            @Override
            public void onDataError(Exception e) {
                launchNextActivity();
            }
        });
    }

    /**
     * Open the next activity (clears the activities on top of it)
     */
    private void launchNextActivity() {
        Intent intent = new Intent(this, nextActivity);
        // With CLEAR_TOP, if the destination is already running in the task, the activities above
        // it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Finishing keeps the questionnaire out of the back stack behind the destination.
        finish();
    }

    /**
     * Loading...
     */
    private void showLoading() {
        viewHolder.get(R.id.pb_loading).setVisibility(View.VISIBLE);
        // Disabling next while the spinner shows prevents a second submit during the upload.
        viewHolder.get(R.id.btn_next).setEnabled(false);
    }

    /**
     * Goes to next question in list
     */
    private void goToNextQuestion() {
       // currentQuestionId carries the branch chosen by the answer, or null to fall back to the
       // current question's nextQid. When no next question is found, only the next button is
       // disabled and the screen stays open.
       Question nextQuestion = findNextQuestion(currentQuestionId);
        if (nextQuestion != null) {
            showQuestion(nextQuestion);
            showCurrentFragment(true);
        } else {
            disableButton(R.id.btn_next);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.questionnaire_base_activity;
    }

    /**
     * Prepare questionnaire page header
     */
    @Override
    protected void initData() {
        // The left header button is hidden and onBackPressed is empty, so the user can leave only
        // by skipping or finishing.
        PageHeaders.newPageHeader(Module.PROFILE, this, R.string.evaluate)
                .hideLeftButton()
                .setRightButtonTextResourceId(R.string.general_skip)
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipQuestion();
                    }
                })
                .build();
        questionnaire = (Questionnaire) getIntent().getSerializableExtra(KEY_QUESTIONNAIRE);
        nextActivity = (Class) getIntent().getSerializableExtra(NEXT_ACTIVITY);
        // Only the first group inside the questionnaire's group is used, and its first question
        // opens the questionnaire.
        questions = questionnaire.getGroup().getGroup().get(0).getQuestion();

        // The index must exist before goToNextQuestion. With no fragment yet, findNextQuestion
        // returns the first question.
        fillQuestionsById();
        goToNextQuestion();
    }

    /**
     * Skipping to another question does not call saveAnswer; ending goes through
     * finishQuestionnaire, which saves the current answer and uploads. A missing or unknown
     * skipQid ends the questionnaire. The method does nothing until a fragment is shown.
     */
    private void skipQuestion() {
        if (currentFragment != null) {
            Question nextQuestion;

            Question currentQuestion = currentFragment.getQuestion();
            // The current question is pushed before moving on so that previous returns to the
            // skipped question.
            history.push(currentQuestion);

            nextQuestion = questionsById.get(currentFragment.getQuestion().getSkipQid());
            if (nextQuestion != null) {
                showQuestion(nextQuestion);
                showCurrentFragment(true);
            } else {
                finishQuestionnaire(true);
            }
        }
    }

    /**
     * Disabled button
     * @param btnResId button id
     */
    private void disableButton(int btnResId) {
        viewHolder.get(btnResId).setEnabled(false);
        viewHolder.get(btnResId).setAlpha(Utils.DISABLED_ALPHA);
    }

    /**
     * Is end question ?
     * @param question question
     * @return true if is the end question
     */
    private boolean isEndQuestion(Question question) {
        // A question counts as last when it is null, when its nextQid is "end", when it has
        // neither answer choices nor a nextQid, or when any of its choices leads to "end". For
        // example, if one choice points to "end" and others branch onward, the button first reads
        // send, and onAnswerChanged switches it back to next when a branching answer is picked.
        if (question == null || END_ID.equals(question.getNextQid())) {
            return true;
        }
        List<QuestionAnswer> answerChoice = question.getAnswerChoice();

        if (answerChoice == null && TextUtils.isEmpty(question.getNextQid())) {
            return true;
        }
        if (answerChoice != null) {
            for (QuestionAnswer answer : answerChoice) {
                if (!TextUtils.isEmpty(answer.getNextQid()) && answer.getNextQid().equals(END_ID)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Finds the next question to show, starting from the given question id
     * or from the current question when no id is given
     */
    private Question findNextQuestion(String nextId) {
        Question question;

        // Ids such as "4.0" become "4" (parsed as a double, then truncated) so they match the map
        // keys; the id must parse as a number.
        if (nextId != null) {
            double nextDoubleId = Double.parseDouble(nextId);
            int nextQuestionId = (int) nextDoubleId;
            nextId = "" + nextQuestionId;
        }

        /*
         * Get the first question if current question is null
         */
        if (currentFragment == null) {
            // On the first call there is no fragment yet, so the first question in the list is
            // returned and history is left untouched.
            question = questions.get(0);
            return question;
        }

        // The current answer is saved before the next question is worked out.
        currentFragment.saveAnswer();

        boolean computedByAnswer;
        if (nextId != null) {
            question = findQuestionById(nextId);
            computedByAnswer = true;
        } else { /* Get question by an action button press */
            question = currentFragment.getQuestion();
            computedByAnswer = false;
        }
        // Example: current question 3 has nextQid "5" and no branch was chosen, so the result is
        // "5"; if the answer chose "7", nextId is "7" and that is used instead.
        currentQuestionId = computedByAnswer ? nextId : question.getNextQid();
        // History receives the question being left, not the one about to be shown.
        history.push(currentFragment.getQuestion());
        // An empty or unknown qid, including "end", gives null, which goToNextQuestion treats as
        // having no next question.
        if (!TextUtils.isEmpty(currentQuestionId) && questionsById.containsKey(currentQuestionId)) {
            Question nextQuestion = findQuestionById(currentQuestionId);
            // An unfulfilled dependency redirects to its fallback qid and repeats the lookup; the
            // entry pushed by this pass is removed first.
            if (nextQuestion.getDependsOn() != null) {
                if (!nextQuestion.getDependsOn().evaluate()) {
                    nextId = nextQuestion.getDependsOn().getNextOnFalse();
                    history.pop();
                    // The fallback qid is resolved again from the same current fragment. Because
                    // each pass pops its own push before recursing, history gains exactly one
                    // entry however many redirects are followed.
                    return findNextQuestion(nextId);
                } else {
                    question = nextQuestion;
                }
            } else {
                question = nextQuestion;
            }
        } else {
            question = null;
        }

        return question;
    }

    /**
     * Enable button
     * @param buttonId button id
     */
    private void enableButton(int buttonId) {

        viewHolder.get(buttonId).setEnabled(true);
        viewHolder.get(buttonId).setAlpha(1.0F);
    }

    /**
     * Prepare question content and buttons
     */
    private void showQuestion(Question question) {
        currentQuestion = question;
        // Previous is enabled only when history holds a question.
        if (history != null && !history.isEmpty()) {
            enableButton(R.id.btn_previous);
        } else {
            disableButton(R.id.btn_previous);
        }
        viewHolder.getButton(R.id.btn_next).setText(isEndQuestion(question) ? R.string.send : R.string.tensio_next_lbl);
        // Next starts disabled until the fragment reports an answer through onAnswerReady or
        // onAnswerChanged.
        disableButton(R.id.btn_next);
    }

    /**
     * Finishes the questionnaire by sending the data back to server and leaving the screen
     * @param saveAnswer whether the data will be saved to server
     */
    private void finishQuestionnaire(boolean saveAnswer) {
        // This blocks a second upload while one is running; uploading is set before the request
        // and cleared in both callbacks.
        if (uploading) {
            return;
        }
        if (!saveAnswer) {
            launchNextActivity();
        } else {
        	uploading = true;
            if (currentFragment != null) { // save data for last question
                currentFragment.saveAnswer();
            }
            showLoading();
            // On error the spinner is hidden and next is re-enabled so the user can retry. On
            // success the bus event is posted right after navigation or the profile refresh has
            // been started.
            Dao.questionaire().sendAnswers(questionnaire, new DataOperationListener<Object, Exception>() {
                @Override
                public void onDataError(Exception e) {
                    uploading = false;
                    Toast.makeText(QuestionnaireActivity.this, R.string.upload_questionnaire_fail_msg, Toast.LENGTH_SHORT).show();
                    viewHolder.get(R.id.pb_loading).setVisibility(View.GONE);
                    enableButton(R.id.btn_next);
                }

                @Override
                public void onDataSuccess(Object data) {
                    uploading = false;
                    // When the destination is ProfileListActivity, the profile refetch is skipped;
                    // every other destination gets a refreshed profile first.
                    if (nextActivity != ProfileListActivity.class)
                        reloadProfileThenExit();
                    else
                        launchNextActivity();

                    BusProvider.getBus().post(new QuestionnaireSentEvent());
                }
            });
        }
    }

    /**
     * Finds a question by ID in the questions list
     * @param id question ID
     * @return the question
     */
    private Question findQuestionById(String id) {
        // Uses the same numeric normalization as findNextQuestion, so "2.0" and "2" both look up
        // key "2"; an unknown id gives null.
        double nextDoubleId = Double.parseDouble(id);
        int idc = (int) nextDoubleId;
        return questionsById.get(idc + "");
    }

    /**
     * Shows the fragment of the current question
     * @param doAnimation do transition animation
     */
    private void showCurrentFragment(boolean doAnimation) {
        // Clearing the chosen branch means the new question starts from its default nextQid. If
        // the factory returns null, the container is left unchanged.
        currentQuestionId = null;
        currentFragment = QuestionFragmentFactory.getFragment(currentQuestion);
        if (currentFragment != null) {
            currentFragment.setListener(fragmentListener);
            replaceFragment(currentFragment, R.id.lay_container, doAnimation);
        }
    }

    /**
     * Call this static method from your activity to open the questionnaire screen
     * @param questionnaireIdentifier questionnaire identifier sent to server
     * @param nextActivity next activity class which will be used for navigation, after we leave the questionnaire
     */
    public static void newActivityWithQuestionnaire(String questionnaireIdentifier,
                                                    final Class nextActivity,
                                                    final Activity activity) {
        // By default the calling activity is finished.
        newActivityWithQuestionnaire(questionnaireIdentifier, nextActivity, activity, true);
    }

    /**
     * Call this static method from your activity to open the questionnaire screen
     * @param questionnaireIdentifier questionnaire identifier sent to server
     * @param nextActivity next activity class which will be used for navigation, after we leave the questionnaire
     * @param finishCurrentActivity whether to finish the given activity afterwards
     */
    public static void newActivityWithQuestionnaire(String questionnaireIdentifier,
                                                    final Class nextActivity,
                                                    final Activity activity,
                                                    final boolean finishCurrentActivity) {

        // The fetch uses the current profile's id. If it succeeds with null data, a toast is shown
        // instead of opening the screen.
        String id = Dao.profile().getCurrentProfile().getId();
        Dao.questionaire().fetchQuestionnaire(id, questionnaireIdentifier, new DataOperationListener<Questionnaire, VolleyError>() {
            @Override
            public void onDataSuccess(Questionnaire data) {
                if (data != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(QuestionnaireActivity.KEY_QUESTIONNAIRE, data);
                    // The destination Class goes in as a Serializable extra and is read back in
                    // initData.
                    bundle.putSerializable(QuestionnaireActivity.NEXT_ACTIVITY, nextActivity);
                    Intent intent = new Intent(activity, QuestionnaireActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    if (finishCurrentActivity) {
                        activity.finish();
                    }
                } else {
                    Toast.makeText(activity.getApplicationContext(), R.string.profile_questionnaire_no_questionnaire_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void setupListeners() {
        viewHolder.get(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The action depends on the button's own label: send finishes, anything else
                // advances. showQuestion and onAnswerChanged set that label.
                if (viewHolder.getButton(R.id.btn_next).getText().toString().equalsIgnoreCase(getString(R.string.send))) {
                    finishQuestionnaire(true);
                } else {
                    goToNextQuestion();
                }
            }
        });


        viewHolder.get(R.id.btn_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The popped question is shown with a left-slide animation and is not pushed
                // again, so history shrinks by one.
                Question question = popPreviousQuestion();
                if (question != null) {
                    showQuestion(question);
                    showCurrentFragment(false);
                } else {
                    disableButton(R.id.btn_previous);
                }
            }
        });

        // Each fragment receives this listener in showCurrentFragment.
        fragmentListener = new BaseQuestionFragment.QuestionListener() {
            @Override
            public void onAnswerReady() {
                enableButton(R.id.btn_next);
            }

            @Override
            public void onAnswerChanged(String nextQuestionId) {
                // A known qid sets the next label and "end" sets send. Any other value leaves the
                // button as it is but is still stored in currentQuestionId.
                if (nextQuestionId != null && questionsById.containsKey(nextQuestionId)) {
                    viewHolder.getButton(R.id.btn_next).setText(R.string.tensio_next_lbl);
                    enableButton(R.id.btn_next);
                } else if (END_ID.equalsIgnoreCase(nextQuestionId)) {
                    viewHolder.getButton(R.id.btn_next).setText(R.string.send);
                    enableButton(R.id.btn_next);
                }
                currentQuestionId = nextQuestionId;
            }

            @Override
            public void onAnswerCleared() {
                // Clearing the answer disables next and drops any chosen branch.
                disableButton(R.id.btn_next);
                currentQuestionId = null;
            }
        };
    }

    /**
     * Replaces a fragment by another
     * @param fragment new fragment
     * @param containerId container id
     * @param doAnimation sliding animation...
     */
    public void replaceFragment(final Fragment fragment, final int containerId, boolean doAnimation) {
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Forward moves slide in from the right and backward moves from the left; there is no exit
        // animation.
        transaction.setCustomAnimations(doAnimation ? R.animator.slide_in_from_right : R.animator.slide_in_from_left, 0);
        transaction.replace(containerId, fragment, null);
        transaction.commit();
    }

    /**
     * The empty body makes the system back button do nothing here; the previous button handles
     * going back.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
}
