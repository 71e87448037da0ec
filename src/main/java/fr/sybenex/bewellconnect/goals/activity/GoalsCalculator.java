/*
 * Declares lookups for the sleep and step goals: their full settings and their target amounts.
 */
package fr.sybenex.bewellconnect.goals.activity;

import fr.sybenex.bewellconnect.goals.GoalSettings;

public interface GoalsCalculator {

    GoalSettings getSleepGoal();

    GoalSettings getStepGoal();

    int getSleepGoalAmount();

    int getStepGoalAmount();

}
