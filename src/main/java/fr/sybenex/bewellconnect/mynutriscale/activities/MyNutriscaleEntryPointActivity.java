/*
 * Launch step with no layout of its own. It recalculates and stores today's weight goal, then
 * opens the main nutrition-scale screen if the profile's daily activity is confirmed, or the
 * confirmation screen otherwise.
 */
package fr.sybenex.bewellconnect.mynutriscale.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.sybenex.bewellconnect.mynutriscale.calculategoals.SaveWeightGoalUsecase;
import fr.sybenex.bewellconnect.mynutriscale.confirmdailyactivity.ConfirmDailyActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class MyNutriscaleEntryPointActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SaveWeightGoalUsecase saveWeightGoalUsecase = new SaveWeightGoalUsecase();
        saveWeightGoalUsecase.saveWeightGoal();
        Intent intent;
        if (Dao.profile().isDailyActivityConfirmed()) {
            intent = new Intent(this, MyNutriScaleMainActivity.class);
        } else {
            intent = new Intent(this, ConfirmDailyActivity.class);
        }
        startActivity(intent);
        // Finishing removes this step from the back stack, so back from the next screen does not
        // land here.
        finish();
    }
}
