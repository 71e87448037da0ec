/*
 * A TabLayout whose tabs fill its width, use a font from FontManager, hide the soft keyboard when
 * selected, and can be locked against taps. Locking works through one shared touch listener that
 * applyTabFont and highlightTabsUpTo attach to each tab view. The listener reads touchEnabled at
 * touch time, so setTouchEnabled takes effect without reattaching. highlightTabsUpTo marks
 * progress by turning earlier tab labels black and selecting the given tab.
 */
package fr.sybenex.bewellconnect.profile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.dralerio.utils.Utils;
import com.dralerio.view.util.FontManager;

public class ProfileTabLayout extends TabLayout {

    public final static int TAB_FONT = 5;

    private View.OnTouchListener touchListener;
    private boolean touchEnabled = true;

    public ProfileTabLayout(final Context context) {
        this(context, null);
    }

    public ProfileTabLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTabGravity(GRAVITY_FILL);

        // Returning true consumes the touch, so tabs ignore taps while touch is disabled;
        // returning false lets the tab handle the touch normally.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isTouchEnabled();
            }
        };
        // Posted so it runs after construction, once tabs added in the meantime exist; tabs added
        // later get the font only if applyTabFont is called again.
        post(new Runnable() {
            @Override
            public void run() {
                applyTabFont();
            }
        });

        addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(Tab tab) {

            }

            @Override
            public void onTabUnselected(Tab tab) {

            }

            @Override
            public void onTabSelected(Tab tab) {
                // Runs for each newly selected tab, including selections made by
                // highlightTabsUpTo.
                Utils.hideKeyboard(ProfileTabLayout.this);
            }
        });
    }

    private Typeface getTypeFace() {
        return FontManager.getFontManager(getContext()).getTypeface(TAB_FONT);
    }

    public void highlightTabsUpTo(int index) {

        // An index outside 0 to tabCount minus 1 does nothing, not even attaching the touch
        // listener.
        if (index < 0 || index >= getTabCount()) return;

        for (int i = 0; i < getTabCount(); i++) {
            TabLayout.Tab t = getTabAt(i);
            if (t != null) {
                // Tab views are reached through the layout's first child, indexed by tab position.
                ViewGroup tabView = (ViewGroup) ((ViewGroup) getChildAt(0)).getChildAt(t.getPosition());
                tabView.setOnTouchListener(touchListener);
                // E.g. with four tabs and index 2, the labels of tabs 0 and 1 turn black; tabs at
                // or after the index keep their current color.
                if (i < index) {
                    int childCount = tabView.getChildCount();
                    for (int a = 0; a < childCount; ++a) {
                        View view = tabView.getChildAt(a);
                        if (view instanceof TextView) {
                            ((TextView) view).setTextColor(Color.BLACK);
                        }
                    }
                }
            }
        }
        // Selecting a tab that was not already selected also hides the keyboard through the
        // listener set in the constructor.
        TabLayout.Tab t = getTabAt(index);
        if (t != null) {
            t.select();
        }
    }

    /**
     * Sets the font on each tab label and attaches the touch listener to each tab view.
     */
    public void applyTabFont() {
        for (int i = 0; i < getTabCount(); i++) {
            TabLayout.Tab t = getTabAt(i);
            if (t != null) {
                ViewGroup tabView = (ViewGroup) ((ViewGroup) getChildAt(0)).getChildAt(t.getPosition());
                tabView.setOnTouchListener(touchListener);
                int childCount = tabView.getChildCount();
                for (int a = 0; a < childCount; ++a) {
                    View view = tabView.getChildAt(a);
                    if (view instanceof TextView) {
                        ((TextView) view).setTypeface(getTypeFace());
                    }
                }
            }
        }
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }
}
