package fr.sybenex.bewellconnect.babyscale.events;

/**
 * The growth page's pair of values (head circumference, body height); subscribers of
 * {@link GrowthValue} receive it.
 */
public class GrowthValues extends GrowthValue {

    public GrowthValues(int headCirc, int bodyHeight) {
        super(headCirc, bodyHeight);
    }
}
