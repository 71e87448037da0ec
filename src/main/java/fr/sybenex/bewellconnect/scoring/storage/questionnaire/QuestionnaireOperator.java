/*
 * Connects questionnaire data to the disk cache, the current profile's score variables and the
 * network. Lookups and saves pass straight through to QuestionnaireCache. recordAnswer writes an
 * answered question back into the stored questionnaire and also copies its numeric answer into the
 * profile's score variables. fetchQuestionnaire and sendAnswers queue request objects on the
 * shared service and report through the listener; on a network error both call onDataSuccess with
 * null, so callers must read null as failure.
 */
package fr.sybenex.bewellconnect.scoring.storage.questionnaire;

import android.content.Context;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.Group;
import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.Question;
import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.Questionnaire;
import fr.sybenex.bewellconnect.questionnaire.data.holders.score.ScoreFormula;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.network.API;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionnaireOperator extends BaseDaoOperator<QuestionnaireCache> {
    private static final String PROFILE_QUESTIONNAIRE_NAME = "General Profile Questions";

    public static final String QUESTIONNAIRE_PROFILE_ID = "Profil1";
    public static final String QUESTIONNAIRE_TENSIO_ID = "BPM";

    public QuestionnaireOperator(Context context, ExecutorService service) {
        super(context, new QuestionnaireCache(context),service);
    }

    public Questionnaire findQuestionnaire(String questionnaire) {
        return dao.loadQuestionnaire(questionnaire);
    }

    public Map<String, ScoreFormula> getFormulas() {
        return dao.loadFormulas();
    }

    /**
     * Posts the questionnaire's summary as a one-element JSON array with a JSON content type; the
     * reply is parsed as a ProfileListResponse array and handed to the listener unchanged.
     */
    public void sendAnswers(Questionnaire questionnaire, final DataOperationListener<Object, Exception> listener) {
        JSONArray jsonArray = new JSONArray();
        try {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            JSONObject jsonObject = new JSONObject(gson.toJson(questionnaire.toSummary()));
            jsonArray.put(jsonObject);
            GsonRequest req =
                    new GsonRequest(
                            API.PUT_QUESTIONNAIRE_ANSWERS.buildUrl(),
                            API.PUT_QUESTIONNAIRE_ANSWERS.method,
                            jsonArray, headers, ProfileListResponse[].class,
                            new Response.Listener<Object>() {
                                @Override
                                public void onResponse(Object response) {
                                    listener.onDataSuccess(response);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listener.onDataSuccess(null);
                            Logs.e(error);
                        }
                    });
            service.addRequest(req);

        } catch (Exception e) {
            Logs.e(e);
        }
    }

    public void recordAnswer(final String questionnaireName, Question question) {
        Questionnaire questionnaire = findQuestionnaire(questionnaireName);
        if (questionnaire != null) {
            // The index returned by indexOfQuestion is used as a position in the first group of
            // the top-level group's question list.
            int index = questionnaire.indexOfQuestion(question);
            if (index != -1) {
                Group group = questionnaire.getGroup().getGroup().get(0);
                group.getQuestion().set(index, question);
                // Saved again so the replacement persists; when the questionnaire isn't stored or
                // the question isn't found, nothing is written and only the score-variable step
                // below runs.
                storeQuestionnaire(questionnaireName, questionnaire);

            }
        }

        // This step runs whether or not the questionnaire was found.
        ProfileListResponse response = Dao.profile().getCurrentProfile();
        if (question.getUpdateScoreVar() != null) {
            Map<String, Double> scoreVar = response.getScoreVariables();
            if (scoreVar == null) {
                // A new map is created only when the profile has none; it reaches the profile
                // through setScoreVariables below.
                scoreVar = new HashMap<String, Double>();
            }
            try {
                // The first answer must parse as a double, so "72" becomes 72.0; a non-numeric or
                // null value throws before the put, is logged, and leaves the profile as it was.
                scoreVar.put(question.getUpdateScoreVar(), Double.parseDouble(question.getFirstAnswerValue()));
                response.setScoreVariables(scoreVar);
            } catch (Exception e) {
                Logs.e(e);
            }
        }
    }

    public void storeQuestionnaire(final String questionnaireName, final Questionnaire questionnaire) {
        dao.saveQuestionnaire(questionnaireName, questionnaire);
    }

    /**
     * Downloads the questionnaires for a name and passes on the one whose identifier equals
     * questionId; an empty reply, no match or a network error all give null.
     */
    public void fetchQuestionnaire(final String name, final String questionId, final DataOperationListener<Questionnaire, VolleyError> listener) {
        GsonRequest<Questionnaire[]> req =
                new GsonRequest<>(
                        API.GET_QUESTIONNAIRE.buildUrl(name),
                        Questionnaire[].class,
                        new Response.Listener<Questionnaire[]>() {
                            @Override
                            public void onResponse(Questionnaire[] response) {
                                if (response != null && response.length > 0) {
                                    // The whole array is saved under the name before matching, so
                                    // it is stored even when no entry matches.
                                    dao.saveArray(response, name);
                                    for (Questionnaire q : response) {
                                        if (q.getIdentifier().equals(questionId)) {
                                            listener.onDataSuccess(q);
                                            return;
                                        }
                                    }
                                }
                                listener.onDataSuccess(null);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onDataSuccess(null);
                    }
                });
        service.addRequest(req);
    }
}
