/*
 * A row of radio-button dots, one per page, that can drive a ViewPager. rebuildDots recreates the
 * dots from the page count, padding and colour choice, checks the first, and installs a listener
 * that scrolls the pager to the checked dot's page. selectPage checks a dot from outside and
 * records that page. The dot count and padding come from XML attributes or setPages; the code-only
 * constructor builds no dots until setPages or setIsWhite runs.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import fr.sybenex.bewellconnect.R;

public class ViewPagerCircleIndicator extends RadioGroup {
    private ViewPager viewPager;

    /**
     * pageCount and dotPadding start at 0 unless attributes or setPages set them; currentPage
     * changes only in selectPage.
     */
    private int currentPage, pageCount, dotPadding;

    private boolean white;

    public ViewPagerCircleIndicator(Context context) {
        super(context);
    }

    public ViewPagerCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        rebuildDots();
    }

    protected void rebuildDots() {
        this.setOrientation(RadioGroup.HORIZONTAL);
        // Clearing the old dots first keeps exactly one dot per page when rebuilt after setPages
        // or setIsWhite.
        this.removeAllViews();

        RadioButton radio;

        for(int i = 0;i < pageCount; i++){
            radio = new RadioButton(getContext());
            // Each dot's id equals its page index, so the checked id the listener receives is the
            // page to show.
            radio.setId(i);

            // white picks the light dot drawable; otherwise the dark one is used.
            radio.setButtonDrawable(white?
                    getResources().getDrawable(R.drawable.rbtn_vp_circle_indicator):
                    getResources().getDrawable(R.drawable.rbtn_vp_circle_black_indicator));

            radio.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);

            //set the first page to checked (and there for selected)
            if(i == 0){
                radio.setChecked(true);
            }
            this.addView(radio);
        }

        this.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup btnGroup, int i) {
                // Without a pager, checking a dot changes only the dots.
                if(viewPager!=null){
                    if(i < 0){
                        return; //don't advance automatically from -1 to 0
                    }
                    // Scrolls the pager smoothly to page i.
                    viewPager.setCurrentItem(i, true);
                }
            }
        });
    }

    public void selectPage(int position){
        // check fires the listener, so with a pager set this also moves the pager to that page.
        check(position);
        currentPage = position;
    }


    protected void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Reads the custom attributes; recycle returns the TypedArray once both values are
            // copied out.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPagerCircleIndicator, 0, 0);

            // Both default to 0.
            this.pageCount = typedArray.getInt(R.styleable.ViewPagerCircleIndicator_dotPageCount, 0);
            this.dotPadding = typedArray.getDimensionPixelSize(R.styleable.ViewPagerCircleIndicator_dotPadding, 0);

            typedArray.recycle();
        }
    }

    public int getCurrentPage(){
        return currentPage;
    }

    public void setIsWhite(boolean white) {
      this.white = white;
      // Rebuilding checks the first dot again.
      this.rebuildDots();
    }

    public void setPages(int pageCount) {
        this.pageCount = pageCount;
        this.rebuildDots();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
