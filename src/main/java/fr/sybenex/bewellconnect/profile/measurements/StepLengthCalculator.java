package fr.sybenex.bewellconnect.profile.measurements;

import fr.sybenex.bewellconnect.profile.data.holders.Gender;

/**
 * Calculator class responsible with the formula for automatic step length computation.
 */
public class StepLengthCalculator {

    private static final double MALE_STEP_LENGTH_FACTOR = 0.415;
    private static final double FEMALE_STEP_LENGTH_FACTOR = 0.413;

    /**
     * Any gender but MALE, including null, uses the female factor. For example, height 180 gives
     * 74.7 for male and 74.34 for female.
     */
    public static double computeStepLength(Gender gender, double height) {
        double factor = gender == Gender.MALE ? MALE_STEP_LENGTH_FACTOR : FEMALE_STEP_LENGTH_FACTOR;
        return height * factor;

    }
}
