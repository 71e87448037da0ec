/*
 * Plays a looping relay of rotation animations over three images inflated from
 * mycoach_animation_view. startAnimations loads three fresh copies of rotate_out2 and chains them
 * through end listeners: thirdImage runs first, then secondImage, then firstImage, and the last
 * end restarts the cycle. stopAnimations raises the shared stopped flag, clears and resets the
 * animations and drops their listeners, so a chain in flight halts at its next end callback.
 */
package fr.sybenex.bewellconnect.mycoach.connectionv2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;

public class MyCoachAnimationView extends FrameLayout {

    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;

    private Animation firstAnimation;
    private Animation secondAnimation;
    private Animation thirdAnimation;

    private boolean stopped;

    public MyCoachAnimationView(Context context) {
        super(context);

        initViews();
    }

    public MyCoachAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public MyCoachAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        // In the layout editor preview nothing is inflated or animated, so the image fields stay
        // null there.
        if (this.isInEditMode()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.mycoach_animation_view, this);

        firstImage = (ImageView) root.findViewById(R.id.iv_0);
        secondImage = (ImageView) root.findViewById(R.id.iv_1);
        thirdImage = (ImageView) root.findViewById(R.id.iv_2);

        // The relay starts as soon as the view is built, whatever its visibility.
        startAnimations();
    }

    /**
     * Called only from the last link's end listener; stopping first discards the old animations
     * and their listeners before a new set is loaded, so each cycle runs on freshly loaded
     * animations.
     */
    private void restartAnimations() {
        stopAnimations();
        startAnimations();
    }

    public void startAnimations() {
        // Cleared here so the listeners created below do not see a stop request left by an earlier
        // stopAnimations call.
        stopped = false;

        firstAnimation = AnimationUtils.loadAnimation(BWCApp.getAppContext(), R.anim.rotate_out2);
        secondAnimation = AnimationUtils.loadAnimation(BWCApp.getAppContext(), R.anim.rotate_out2);
        thirdAnimation = AnimationUtils.loadAnimation(BWCApp.getAppContext(), R.anim.rotate_out2);

        thirdImage.setAnimation(firstAnimation);

        firstAnimation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag lets a stop request end the relay at this link instead of starting the
                // next image.
                if (stopped) {
                    return;
                }

                secondImage.startAnimation(secondAnimation);
            }
        });

        secondAnimation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (stopped) {
                    return;
                }

                firstImage.startAnimation(thirdAnimation);
            }
        });

        thirdAnimation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (stopped) {
                    return;
                }

                restartAnimations();
            }
        });

        thirdImage.startAnimation(firstAnimation);
    }

    /**
     * Also run from the hosting activity's onDestroy; it needs startAnimations to have created the
     * three animations already.
     */
    public void stopAnimations() {
        stopped = true;

        thirdImage.clearAnimation();
        secondImage.clearAnimation();
        firstImage.clearAnimation();

        firstAnimation.reset();
        secondAnimation.reset();
        thirdAnimation.reset();

        firstAnimation.setAnimationListener(null);
        secondAnimation.setAnimationListener(null);
        thirdAnimation.setAnimationListener(null);
    }

    /**
     * Lets the three chain listeners override only onAnimationEnd.
     */
    private abstract class BaseAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            //empty
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //empty
        }
    }
}
