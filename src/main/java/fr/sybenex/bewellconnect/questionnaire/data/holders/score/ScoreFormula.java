/*
 * Names a score and holds its alternative formulas, each a condition paired with a formula.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.score;

import java.io.Serializable;
import java.util.List;

public class ScoreFormula implements Serializable
{
    private String id;
    private String name;
    private List<AlternativeFormula> alternatives;

    public ScoreFormula()
    {
    }

    public List<AlternativeFormula> getAlternatives()
    {
        return this.alternatives;
    }
}
