/*
 * Routing screen with no layout of its own: it enables the day-info DAO, picks the next activity
 * and finishes at once.
 */
package fr.sybenex.bewellconnect.mycoach.connectionv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.sybenex.bewellconnect.mycoach.activities.MyCoachMainActivity;
import fr.sybenex.bewellconnect.mycoach.activities.MyCoachStepsLengthActivity;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class MyCoachEntryPointActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DaoFactory.getFactory().getDayInfoDao().setEnabled(true);


        Intent intent = null;

        // Order matters: the step-length screen wins over everything, then a stored pedometer goes
        // straight to the main screen, and only with neither does the connection flow start.
        if (Dao.coach().shouldDisplayStepLengthScreen()) {
            intent = new Intent(this, MyCoachStepsLengthActivity.class);
        } else if (Dao.coach().getPedometer() != null) {
            intent = new Intent(this, MyCoachMainActivity.class);
            // Same target, extra and flags as MyCoachConnectionActivity2.openMainAndFinish.
            intent.putExtra("fragment_index", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = new Intent(this, MyCoachConnectionActivity2.class);
        }

        startActivity(intent);
        // Finishing keeps this routing screen out of the back stack.
        finish();
    }
}
