/*
 * Looks up a score formula by id in the questionnaire store and computes the first alternative, in
 * list order, whose condition is flagged default or evaluates true; when none matches, it returns
 * null.
 */
package fr.sybenex.bewellconnect.scoring.formula;

import fr.sybenex.bewellconnect.questionnaire.data.holders.score.AlternativeFormula;
import fr.sybenex.bewellconnect.questionnaire.data.holders.score.ScoreFormula;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class FormulaEvaluator {
    private ScoreFormula formula;

    public FormulaEvaluator(String id) {
        formula = Dao.questionaire().getFormulas().get(id);
    }

    public Double evaluate() {
        for (AlternativeFormula alterFormula : formula.getAlternatives()) {
            if (alterFormula.getCondition().getDefaultFlag() || alterFormula.getCondition().evaluate()) {
                return alterFormula.getFormula().compute();
            }
        }
        return null;
    }
}
