/*
 * Nests groups and questions in a tree. Questionnaire reads only the questions of the first child
 * group of its top group.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable
{

    private List<Group> group;

    private String id;
    String header;

    private List<Question> question;

    private Subject subject;

    public List<Group> getGroup()
    {
        return group;
    }

    public List<Question> getQuestion()
    {
        return question;
    }
}
