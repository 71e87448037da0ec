/*
 * Animation that moves a ProgressBar's progress from a start value to an end value while it plays.
 */
package fr.sybenex.bewellconnect.zbase.views.progress;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
    private ProgressBar progressBar;
    private float startValue;
    private float endValue;
    public ProgressBarAnimation(ProgressBar progressBar, float startValue, float endValue) {
        this.progressBar = progressBar;
        this.startValue = startValue;
        this.endValue = endValue;
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        // Linear blend in interpolated time: start 20 and end 80 at 0.5 give 50; the int cast
        // truncates, so 49.9 shows as 49.
        float newProgress = (startValue + (endValue - startValue) * interpolatedTime);
        progressBar.setProgress((int) newProgress);
    }
}
