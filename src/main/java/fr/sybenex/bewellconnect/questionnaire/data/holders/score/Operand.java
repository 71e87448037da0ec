/*
 * Resolves one formula input to a number. The input can be a constant, a nested formula, a score
 * variable read for the current profile, or another score evaluated by its id.
 */
package fr.sybenex.bewellconnect.questionnaire.data.holders.score;

import fr.sybenex.bewellconnect.scoring.formula.FormulaEvaluator;
import fr.sybenex.bewellconnect.scoring.formula.ScoreVariableReader;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.io.Serializable;

public class Operand implements Serializable
{
    private Type type;
    private Formula formula;
    private String name;
    private Double value;

    public Operand()
    {
    }

    public Double resolveValue()
    {
        switch(type)
        {
            case CONSTANT:
                return value;
            case FORMULA:
                return formula.compute();
            case SCORE_VAR:
                // Reads the current profile on every call, so the result follows whichever profile
                // is current at that moment.
                return ScoreVariableReader.retriveScoreVar(this.name, Dao.profile().getCurrentProfile());

            case SCORE_ID:
                return (new FormulaEvaluator(this.name)).evaluate();

            default: return null;
        }
    }
}
