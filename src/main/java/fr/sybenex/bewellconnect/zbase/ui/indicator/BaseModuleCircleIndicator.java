/*
 * Draws a row of circular page markers over a thin horizontal bar in a module colour, and turns a
 * tap on a marker into a page change of an attached ViewPager. The constructor reads the page
 * count and module id from XML and looks up the module's drawables and colour in IndicatorEnum. It
 * then adds the bar first and the RadioGroup second, so the markers are drawn on top of the bar.
 * Each marker is a RadioButton whose view id equals its position, which the check listener relies
 * on. setViewPager can be called at any time, because the listener reads the field only when a
 * check happens.
 */
package fr.sybenex.bewellconnect.zbase.ui.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dralerio.utils.DisplayUtils;

import fr.sybenex.bewellconnect.R;

public class BaseModuleCircleIndicator extends FrameLayout {

	private RadioGroup radioGroup;
	private ViewPager viewPager;
	/**
	 * Module id from the moduleIndicatorModuleId attribute, passed to IndicatorEnum.getById.
	 */
	private int id;
	
	/**
	 * Number of markers to build. It stays 0 without attributes, which gives an empty group and
	 * the default margin.
	 */
	private int pageCount;
	/**
	 * Margin in pixels used when pageCount is 0, where the width-based formula in getMargin would
	 * divide by zero.
	 */
	private int defaultMargin = 20;
	
	private int[] selectedDrawables;
	private int[] normalDrawables;
	private int moduleColor;
	
	//------- C O N S T R U C T O R S ----------//
	
	public BaseModuleCircleIndicator(Context context) {
		this(context, null);
	}
	
	public BaseModuleCircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must be read before the resources are loaded and the buttons built, since id
		// picks the module and pageCount sets the marker count.
		readAttributes(attrs);
		// center the indicator in its parent
		LayoutParams paramsFL = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsFL.gravity = Gravity.CENTER;
		this.setLayoutParams(paramsFL);
		
		loadIndicatorResources();
		
		// The bar is added before the group, so the group, as the later child of this FrameLayout,
		// is drawn over it.
		addColorBar();
		
		buildRadioButtons();
	}
	
	private void addColorBar() {
		// The bar is 3 dp tall, spans the full width and is centred vertically behind the markers.
		FrameLayout.LayoutParams paramsR = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.get().dpToPx(3));
		paramsR.gravity = Gravity.CENTER;
		
		View colorBar = new View(getContext());
		// moduleColor holds a colour resource id, not a colour value, so it is resolved here.
		colorBar.setBackgroundColor(getResources().getColor(moduleColor));
		addView(colorBar, paramsR);
	}

	private void loadIndicatorResources() {
		IndicatorEnum indicatorEnum = IndicatorEnum.getById(id);
		selectedDrawables = indicatorEnum.resSelected;
		normalDrawables = indicatorEnum.resNormal;
		moduleColor = indicatorEnum.moduleColor;
	}

	private void buildRadioButtons() {
		radioGroup = new RadioGroup(getContext());
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams paramsRG = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsRG.gravity = Gravity.CENTER;
		
		RadioGroup.LayoutParams paramsRB = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		paramsRB.gravity = Gravity.CENTER;
		// Every button gets the same margin on its left and right.
		paramsRB.setMargins(getMargin(), 0, getMargin(), 0);
		
		this.addView(radioGroup, paramsRG);
		
		for (int i = 0; i < pageCount; i++) {
			// create custom StateListDrawable
			StateListDrawable states = new StateListDrawable();
			// The modulo wraps the drawable lists: with 4 drawables and pageCount 5, marker 4
			// reuses drawable 0. The checked state must be added before the empty state set,
			// because a StateListDrawable uses the first matching entry and the empty set matches
			// every state.
			states.addState(new int[] {android.R.attr.state_checked}, ContextCompat.getDrawable(getContext(), selectedDrawables[i % selectedDrawables.length]));
			states.addState(new int[] {}, ContextCompat.getDrawable(getContext(), normalDrawables[i % normalDrawables.length]));
			
			RadioButton rb = new RadioButton(getContext());
			rb.setButtonDrawable(states);
			// The id equals the position, so checkItem and the listener can map between ids and
			// child indexes.
			rb.setId(i);
			radioGroup.addView(rb, paramsRB);
		}
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// RadioGroup passes -1 when the check is cleared, so only a real selection moves
				// the pager.
				if (viewPager != null && checkedId >= 0) {
					int position = radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
					// A marker past the adapter's page count is ignored, so a group with more
					// markers than pages never asks for a page that does not exist.
					if (position < viewPager.getAdapter().getCount()) {
						viewPager.setCurrentItem(position, true);
					}
				}				
			}
		});
	}
	

	/**
	 * Computes the sum of drawables height for normal status
	 */
	private int getDrawablesSize() {
		int drawablesSize = 0;
		for (int i = 0; i < pageCount; i++) {
			Drawable d = ContextCompat.getDrawable(getContext(), normalDrawables[i % normalDrawables.length]);
			// Each normal drawable counts with its minimum height, summed over all markers.
			drawablesSize += d.getMinimumHeight();
		}
		return drawablesSize;
	}

	/**
	 * Calculates the margin around each drawable
	 */
	private int getMargin() {
		if (pageCount == 0) {
			return defaultMargin;
		}
		int screenWidth;
		// Takes the shorter screen side, so the margin is the same in portrait and landscape.
		if (DisplayUtils.getScreenWidth() < DisplayUtils.getScreenHeight()) {
			screenWidth = DisplayUtils.getScreenWidth();
		} else {
			screenWidth = DisplayUtils.getScreenHeight();
		}
		// Example: shorter side 1080 px and 4 markers of 60 px each: (1080 - 240) / 8 - 1 = 104 px
		// per side, so the row takes 240 + 8 * 104 = 1072 px.
		return (screenWidth - getDrawablesSize()) / (pageCount * 2) - 1;
	}

	public View getChildView(int position) {
        ((RadioButton)radioGroup.getChildAt(position)).setOnCheckedChangeListener(null);
        return radioGroup.getChildAt(position);
     }

	protected void readAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray arr = getContext().obtainStyledAttributes(
					attrs, R.styleable.BaseModuleCircleIndicator, 0, 0);
			// Both default to 0, and id 0 matches no entry, so the lookup falls back to GLUCO.
			pageCount = arr.getInt(R.styleable.BaseModuleCircleIndicator_moduleIndicatorPageCount, 0);
			id = arr.getInt(R.styleable.BaseModuleCircleIndicator_moduleIndicatorModuleId, 0);
			arr.recycle();
		}
	}

	/*
	 * ------ P U B L I C M E T H O D S --------
	 */

	public void resetIndicator(int id) {
		// Removes both the bar and the markers so they can be rebuilt for the new module.
		// pageCount is kept, and the parameter shadows the field, so the stored id stays as read
		// from XML.
		removeAllViews();
		IndicatorEnum indicatorEnum = IndicatorEnum.getById(id);
		selectedDrawables = indicatorEnum.resSelected;
		normalDrawables = indicatorEnum.resNormal;
		moduleColor = indicatorEnum.moduleColor;
		addColorBar();
		buildRadioButtons();
	}
	
	public void checkItem(int i) {
		// Checking the button fires the group listener, so with a pager attached this also scrolls
		// to page i. i must be an existing marker index.
		radioGroup.check(radioGroup.getChildAt(i).getId());
	}

	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;
	}

}
