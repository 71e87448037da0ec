/*
 * Declares the heart rate goal bounds: hyper and hypo limits, plus the green and orange edges.
 */
package fr.sybenex.bewellconnect.goals.heartrate;

public interface GoalStore {

    double getHyperLimit();

    double getGreenMax();

    double getOrangeMin();

    double getGreenMin();

    double getHypoLimit();
}
