package fr.sybenex.bewellconnect.zbase.ui.dateswitcher;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab layout whose tab TextViews get one shared bold typeface and a fixed 14 sp text size.
 */
public class CustomTabLayout extends TabLayout
{
  /**
   * Static, so the font loaded by the first instance is reused by every later one.
   */
  private static Typeface typeface;

  private static final int TEXT_SIZE_SP = 14;

  public CustomTabLayout(Context context) {
    super(context);
    initTypeface();
  }

  public CustomTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initTypeface();
  }

  public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initTypeface();
  }

  /**
   * Loads the font only on the first call; later calls return without using their context.
   */
  public static void createTypeface(Context context) {
    if (typeface == null) {
        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Bold.ttf");
    }
  }

  private void initTypeface() {
    createTypeface(getContext());
  }

  /**
   * After the superclass call, restyles every TextView directly under that tab's view; other
   * children are left unchanged.
   */
  @Override
  public void addTab(Tab tab) {
    super.addTab(tab);

    //this is the LinearLayout that holds the tabs, which is the first child of TabLayout
    ViewGroup linearLayout = (ViewGroup) getChildAt(0);
    //get the tab's own LinearLayout, which is the child at the tab's position
    ViewGroup selectedTabLinearLayout = (ViewGroup) linearLayout.getChildAt(tab.getPosition());

    //get the views of the tab's LinearLayout and change the text properties
    int tabChildCount = selectedTabLinearLayout.getChildCount();
    for (int i = 0; i < tabChildCount; i++) {
      View tabViewChild = selectedTabLinearLayout.getChildAt(i);
      if (tabViewChild instanceof TextView)
      {
        ((TextView) tabViewChild).setTypeface(typeface);
        ((TextView) tabViewChild).setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
      }
    }

  }
}
