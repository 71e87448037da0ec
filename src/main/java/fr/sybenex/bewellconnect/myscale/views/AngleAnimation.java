/*
 * Animates a ScaleWeightIndicator's angle by linear interpolation from the angle it has when this
 * object is built to a target angle, requesting layout each frame; cancelling jumps straight to
 * the target.
 */
package fr.sybenex.bewellconnect.myscale.views;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AngleAnimation extends Animation {
    private float targetAngle;
    private ScaleWeightIndicator indicator;
    private float startAngle;

    public AngleAnimation(ScaleWeightIndicator indicator, int toAngle) {
        this.startAngle = indicator.getAngle();
        this.targetAngle = toAngle;
        this.indicator = indicator;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolated time, e.g. start 1, target 131, time 0.5 gives 1 + 130 * 0.5 =
        // 66.
        float angle = startAngle + ((targetAngle - startAngle) * interpolatedTime);
        indicator.setAngle(angle);
        indicator.requestLayout();
    }

    @Override
    public void cancel() {
        super.cancel();
        indicator.setAngle(targetAngle);
        indicator.requestLayout();
     }
}
