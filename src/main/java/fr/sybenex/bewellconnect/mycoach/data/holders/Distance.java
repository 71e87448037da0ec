package fr.sybenex.bewellconnect.mycoach.data.holders;

import java.io.Serializable;

/**
 * The distance of a sport session as the server sends it, a value with its units, like
 * BurnedCalories.
 */
public class Distance implements Serializable {
    private double value;
    private String units;
}
