/*
 * Holds a whole questionnaire. Its questions are taken from the first child group of the top
 * group, and both indexOfQuestion and toSummary walk that list in order.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import fr.sybenex.bewellconnect.questionnaire.data.holders.score.CompositeCondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Questionnaire implements Serializable
{
    private String id;

    private CompositeCondition dependsOn;

    private QuestionStatus status;

    private Group group;
    private Subject author;
    private Subject source;
    private Subject subject;
    private Map<String, String> text;

    private String authored;
    private String identifier;
    private CodeableConcept name;

    private Resource bwupdateto;

    private String resourcetype;

    /**
     * Finds a question by id rather than by reference and returns its position, or -1 when it is
     * absent. The top group and its first child must exist, or the call chain throws.
     */
    public int indexOfQuestion(Question aQuestion)
    {
        int index = 0;
        for (Question q : this.group.getGroup().get(0).getQuestion()) {

            if (q.getId().equals(aQuestion.getId())) {
                return index;
            }
            index++;
        }

        return -1;
    }

    public Group getGroup()
    {
        return this.group;
    }


    public String getIdentifier()
    {
        return this.identifier;
    }

    /**
     * Builds one QuestionSummary per question in list order, and each summary shares its
     * question's answer list.
     */
    public QuestionnaireSummary toSummary() {
        QuestionnaireSummary summary = new QuestionnaireSummary();
        summary.setQuestionnaireId(this.id);

        List<QuestionSummary> summaries = new ArrayList<>();
        for (Question q : this.group.getGroup().get(0).getQuestion()) {
            summaries.add(new QuestionSummary(q));
        }

        summary.setQuestions(summaries);
        return summary;
    }
}
