package fr.sybenex.bewellconnect.questionnaire;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mytensio.TensioScreens;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.questionnaire.activities.QuestionnaireActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * H10: the blood-pressure questionnaire, opened from the assistant item of the module's drawer, is answered and sent;
 * the main screen shows again and the profile read again holds the answers' score variables and counts it as complete.
 */
public class QuestionnaireTest extends AppTest {

    /** Taps the answer showing this text. */
    static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + AppDriver.screenText(activity));
    }

    @Test
    public void questionnaireIsAnsweredAndSent() throws Exception {
        TensioMainActivity main = TensioScreens.openMain("quest@example.org");
        // the measure page's own requests (Bluetooth on, permissions) are left unanswered
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        AppDriver.menu(main, DrawerUtils.MenuEnum.ASSISTANT);
        Activity q = AppDriver.next(main);
        assertTrue(q instanceof QuestionnaireActivity);
        AppDriver.type(q, R.id.edt_answer, "2");
        AppDriver.click(q, R.id.btn_next);
        tap(q, "No");
        AppDriver.click(q, R.id.btn_next);
        tap(q, "Yes");
        AppDriver.click(q, R.id.btn_next);
        tap(q, "No");
        assertTrue(AppDriver.screenText(q), AppDriver.screenText(q).contains(q.getString(R.string.send)));
        AppDriver.click(q, R.id.btn_next);
        Activity next = AppDriver.next(q);
        assertTrue(next instanceof TensioMainActivity);
        // the profile read again holds what the server kept from the answers typed
        ProfileListResponse profile = Dao.profile().getCurrentProfile();
        assertEquals(100, profile.getQuestionnaireCompletion().intValue());
        assertEquals(2.0, profile.getScoreVariables().get("ACTIVITY_DAYS"), 0);
        assertEquals(0.0, profile.getScoreVariables().get("SMOKER"), 0);
        assertEquals(1.0, profile.getScoreVariables().get("BP_TREATMENT"), 0);
        assertEquals(0.0, profile.getScoreVariables().get("FAMILY_HISTORY"), 0);
    }
}
