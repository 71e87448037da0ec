/*
 * An image view that flips its background between a front and a back image with a two-stage
 * animation when tapped. A tap plays the shrink-to-middle animation; when it ends, onAnimationEnd
 * swaps the background, plays the grow-from-middle animation, and afterwards records which face
 * comes next. A tap also schedules a second flip one second later, so the view shows the other
 * face briefly and then returns. The flipping flag ignores taps while that return is pending. Both
 * images should be set before the first tap.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import fr.sybenex.bewellconnect.R;

public class FlipImageView extends ImageView implements Animation.AnimationListener{

    /**
     * Resource id of the face currently set as the background.
     */
    int currentImage;
    int frontImage;
    int backImage;

    private boolean flipping = false;
    /**
     * Chooses the face shown at the end of the next shrink stage; starting true sends the first
     * flip to the back.
     */
    private boolean showBack = true;

    Animation toMiddleAnimation;
    Animation fromMiddleAnimation;

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    public FlipImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupListeners();
    }

    private void setupListeners(){
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flip(false);
            }


        });

        toMiddleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.to_middle);
        toMiddleAnimation.setAnimationListener(this);

        fromMiddleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.from_middle);
        fromMiddleAnimation.setAnimationListener(this);
    }

    private void flip(boolean startNow){

        if(flipping){
            return;
        }

        // Clears any running animation so the shrink stage starts from its beginning.
        this.clearAnimation();
        this.startAnimation(toMiddleAnimation);

        // Only a tap (startNow false) schedules the return flip. The delayed call passes true and
        // so schedules nothing more, which ends the cycle.
        if(!startNow){
            flipping = true;

            // This Handler posts to the looper of the calling thread, which is the UI thread when
            // called from onClick.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared before calling flip(true), because flip returns at once while the
                    // flag is set.
                    flipping = false;
                    flip(true);

                }
            }, 1000l);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both animations report here; comparing identity tells which stage finished.
        if(animation == this.toMiddleAnimation){

            currentImage = showBack ? this.backImage:this.frontImage;

            setBackgroundResource(currentImage);
            this.clearAnimation();
            this.setAnimation(this.fromMiddleAnimation);
            this.startAnimation(fromMiddleAnimation);

        }else{
            // After the grow stage, the next flip shows the back if the front is now showing, and
            // the front otherwise.
            this.showBack = this.currentImage == frontImage;

        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void setBackImage(int backImage) {
        this.backImage = backImage;
    }

    /**
     * Also resets currentImage and the background, so the view starts on its front face.
     */
    public void setFrontImage(int frontImage) {
        this.frontImage = frontImage;
        this.currentImage = frontImage;
        this.setBackgroundResource(frontImage);
    }
}
