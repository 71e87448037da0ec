/*
 * Carries a questionnaire id and the summaries of its questions, and renders them as a short text
 * form.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import java.util.List;

public class QuestionnaireSummary {

    private String questionnaireId;
    private List<QuestionSummary> questions;

    public void setQuestionnaireId(String pId) {
        this.questionnaireId = pId;
    }

    public void setQuestions(List<QuestionSummary> pSummaries) {
        this.questions = pSummaries;
    }

    @Override
    public String toString() {
        // Only question ids are listed, each followed by a comma. Example: questions a and b give
        // { questionnaireID : x, question : [questionID : a, questionID : b, ]}.
        StringBuilder b = new StringBuilder();
        b.append("{ questionnaireID : " + questionnaireId);
        b.append(", question : [");
        if (questions != null) {
            for(QuestionSummary s : questions) {
                b.append("questionID : " + s.getQuestionId() + ", ");
            }
        }
        b.append("]}");

        return b.toString();
    }
}
