/*
 * A clickable card that flips between a front logo and a back text using two animations: one to
 * the midpoint, where the visible face is swapped, and one back out. A click starts a flip, and a
 * posted callback flips the card back after 1000 ms, so the back text shows briefly before the
 * front returns. frontShown and flipLocked are shared by the click handler, the delayed callback
 * and the animation listener.
 */
package fr.sybenex.bewellconnect.profile.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;

public class IndicatorView extends FrameLayout implements Animation.AnimationListener {
    private View contentView;

    private Animation toMiddleAnimation;
    private Animation fromMiddleAnimation;

    /**
     * Set during the 1000 ms wait so that clicks cannot start another flip before the automatic
     * flip back.
     */
    private boolean flipLocked = false;

    /**
     * Toggled only when the return animation ends. It starts false while the logo shows and tells
     * the midpoint which face to reveal: false reveals the text, true reveals the logo.
     */
    private boolean frontShown = false;

    private ViewHolder holder;


    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public IndicatorView(Context context) {
        super(context);
        initViews();
    }

    private void flip(final boolean restart) {
        if (flipLocked) return;
        clearAnimation();
        startAnimation(toMiddleAnimation);
        // Only the click-triggered flip locks and schedules the return; the return call passes
        // true, so it schedules nothing further.
        if (!restart) {
            flipLocked = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Unlocking must come before the call, since flip returns at once while
                    // locked.
                    flipLocked = false;
                    flip(true);
                }
            }, 1000);
        }
    }

    protected void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.profile_indicator, this);
        holder = new ViewHolder(contentView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during either animation are ignored so a half-finished flip is not
                // restarted.
                if ((fromMiddleAnimation.hasStarted()
                        && !fromMiddleAnimation.hasEnded())
                        || (toMiddleAnimation.hasStarted()
                        && !toMiddleAnimation.hasEnded()))
                    return;

                flip(false);
            }
        });

        toMiddleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.to_middle);
        toMiddleAnimation.setAnimationListener(this);
        fromMiddleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.from_middle);
        fromMiddleAnimation.setAnimationListener(this);

        holder.getImageView(R.id.img_front_logo).setVisibility(VISIBLE);
        holder.getTextView(R.id.txt_back_text).setVisibility(GONE);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == toMiddleAnimation) {
            // At the midpoint the faces swap, then the return animation replaces the current one.
            holder.getImageView(R.id.img_front_logo).setVisibility(frontShown ? VISIBLE : GONE);
            holder.getTextView(R.id.txt_back_text).setVisibility(frontShown ? GONE : VISIBLE);
            clearAnimation();
            setAnimation(fromMiddleAnimation);
            startAnimation(fromMiddleAnimation);
        } else {
            // The swap is recorded only after the card has finished turning back.
            frontShown = !frontShown;
        }
    }

    public void setBackText(Spannable text) {
        holder.getTextView(R.id.txt_back_text).setText(text);
    }

    public void setTitle(String title) {
        holder.getTextView(R.id.txt_title).setText(title);
    }

    public void setBagroundImage(int id) {
        holder.getFrameLayout(R.id.lay_container).setBackgroundResource(id);
    }

    public void setFrontIcon(int id) {
        holder.getImageView(R.id.img_front_logo).setImageResource(id);
    }

}
