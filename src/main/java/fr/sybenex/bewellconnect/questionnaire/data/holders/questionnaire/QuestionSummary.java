package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import java.util.List;

/**
 * Keeps the question id and the answers given to it.
 */
public class QuestionSummary {

    private String questionId;
    private List<ProvidedAnswer> answer;

    public QuestionSummary() {}

    public QuestionSummary(Question pQ) {
        this.questionId = pQ.getId();

        this.answer = pQ.getAnswer();
    }

    public String getQuestionId() {
        return questionId;
    }

}
