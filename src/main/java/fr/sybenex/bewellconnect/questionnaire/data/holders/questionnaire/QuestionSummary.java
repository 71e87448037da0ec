package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

/**
 * Keeps only the question id; answers are not copied into the summary.
 */
public class QuestionSummary {

    private String questionId;

    public QuestionSummary() {}

    public QuestionSummary(Question pQ) {
        this.questionId = pQ.getId();

        pQ.getAnswer();
    }

    public String getQuestionId() {
        return questionId;
    }

}
