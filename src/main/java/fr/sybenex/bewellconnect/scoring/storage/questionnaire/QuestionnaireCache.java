package fr.sybenex.bewellconnect.scoring.storage.questionnaire;

import android.content.Context;

import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.Questionnaire;
import fr.sybenex.bewellconnect.questionnaire.data.holders.score.ScoreFormula;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;

import java.util.Map;

/**
 * Disk-backed store for questionnaires and score formulas.
 */
public class QuestionnaireCache extends LocalDao {
    private static final String TENSIO_JSON = "offline_json/Question_Tens1_V03_en.json";
    private static final String KEY_CACHED_FORMULAS = "cached_formulas";
    private static final String KEY_MAP_QUESTINNAIRE = "questionnaire";
    private static final String KEY_MAP_CACHED_FORMULAS = "map_cached_formulas";

    public QuestionnaireCache(Context context) {
        super(context);
    }

    public Questionnaire loadQuestionnaire(String name) {
        // The key is the prefix plus the name; for example, "Profil1" becomes
        // "questionnaireProfil1".
        Questionnaire q = (Questionnaire) load(KEY_MAP_QUESTINNAIRE + name, StorageType.Disk);
        return q;
    }

    public Map<String, ScoreFormula> loadFormulas() {
        // Unchecked cast: the stored value must be a Map of formula id to ScoreFormula.
        return (Map<String, ScoreFormula>) load(KEY_MAP_CACHED_FORMULAS, StorageType.Disk);
    }

    public void saveQuestionnaire(final String questionnaireName, final Questionnaire questionnaire) {
        save(KEY_MAP_QUESTINNAIRE + questionnaireName, questionnaire, StorageType.Disk);
    }
}
