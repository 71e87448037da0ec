/*
 * Stores questionnaires and score formulas on disk through LocalDao. Each questionnaire is kept
 * under its own key, and all formulas share one map key. The first time that map is missing, the
 * formulas come from the bundled offline questionnaire asset, read from its cached_formulas field.
 * They are then saved, so later loads read them from disk.
 */
package fr.sybenex.bewellconnect.scoring.storage.questionnaire;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.Questionnaire;
import fr.sybenex.bewellconnect.questionnaire.data.holders.score.ScoreFormula;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;

import java.util.HashMap;
import java.util.Map;

public class QuestionnaireCache extends LocalDao {
    private static final String TENSIO_JSON = "offline_json/Question_Tens1_V03_en.json";
    private static final String KEY_CACHED_FORMULAS = "cached_formulas";
    private static final String KEY_MAP_QUESTINNAIRE = "questionnaire";
    private static final String KEY_MAP_CACHED_FORMULAS = "map_cached_formulas";

    public QuestionnaireCache(Context context) {
        super(context);
    }

    public Questionnaire loadQuestionnaire(String name) {
        // The key is the prefix joined to the name with no separator, so the name "BPM" becomes
        // "questionnaireBPM".
        return (Questionnaire) load(KEY_MAP_QUESTINNAIRE + name, StorageType.Disk);
    }

    public Map<String, ScoreFormula> loadFormulas() {
        Map<String, ScoreFormula> formulas = (Map<String, ScoreFormula>) load(KEY_MAP_CACHED_FORMULAS, StorageType.Disk);
        if (formulas == null) {
            // Until formulas are stored, those of the offline questionnaire are read and kept.
            OfflineQuestionnaire offline = readFromAssets(TENSIO_JSON, OfflineQuestionnaire.class);
            // Null when the asset can't be read or has no formulas field; nothing is saved in that
            // case, so the next call reads the asset again.
            formulas = offline != null ? offline.formulas : null;
            if (formulas != null) {
                save(KEY_MAP_CACHED_FORMULAS, formulas, StorageType.Disk);
            }
        }
        return formulas;
    }

    public void saveQuestionnaire(final String questionnaireName, final Questionnaire questionnaire) {
        save(KEY_MAP_QUESTINNAIRE + questionnaireName, questionnaire, StorageType.Disk);
    }

    /**
     * The offline questionnaire asset: a questionnaire with its score formulas by id.
     */
    private static class OfflineQuestionnaire extends Questionnaire {
        @SerializedName(KEY_CACHED_FORMULAS)
        private HashMap<String, ScoreFormula> formulas;
    }
}
