/*
 * Adds an interpretation string to an Observation, limited by the Interpretation StringDef to
 * Normal or Abnormal; that limit is a lint check on callers and is not enforced when the value is
 * set.
 */
package fr.sybenex.bewellconnect.mytensio.data.holders;

import androidx.annotation.StringDef;

public class HeartBeatObservation extends Observation{

    public static final String INTERPRETATION_NORMAL = "Normal";
    public static final String INTERPRETATION_ABNORMAL = "Abnormal";
    private String interpretation;

    public void setInterpretation(@Interpretation String interpretation) {
        this.interpretation = interpretation;
    }

    @StringDef({INTERPRETATION_ABNORMAL,INTERPRETATION_NORMAL})
    public @interface Interpretation {

    }
}
