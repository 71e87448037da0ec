/*
 * A custom tab strip built from XML attributes. readAttributes sets the tab count, labels, two
 * icon arrays, colours and divider options. The tabs are built once, the first time the view is
 * attached to a window, as equal-width frames inside a horizontal LinearLayout. Each frame holds
 * an optional icon at child 0 and an optional label after it, and the restyling code relies on
 * that child order. One shared click listener moves previousIndex and selectedIndex, restyles the
 * two affected tabs and notifies the TabChangeListener. The single-argument constructor reads no
 * attributes, so tabCount stays zero.
 */
package fr.sybenex.bewellconnect.mygluco.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.utils.Utils;

import fr.sybenex.bewellconnect.R;

public class ElvisTabIndicator extends FrameLayout {

    /**
     * Null until onAttachedToWindow; it also serves as the marker that the tabs have already been
     * built.
     */
    private LinearLayout tabContainer;
    /**
     * Filled from the icons_selected attribute and drawn on the selected tab; selectedIcons come
     * from the icons attribute and are drawn on unselected tabs.
     */
    private TypedArray normalIcons;
    private TypedArray selectedIcons;
    private String[] labels;
    private boolean hasIcons;
    private boolean hasLabels;
    private View.OnClickListener tabClickListener;
    /**
     * Starts at 0. deselectAll sets it to -1, which makes the next click apply even on the same
     * tab.
     */
    private int previousIndex;
    private int tabCount;
    /**
     * Height in pixels of the bottom colour bar; it is also added to the bottom padding of icons
     * and labels so their content clears the bar.
     */
    private float dividerSize;
    private int selectedIndex;
    /**
     * In dividerMode, a value of 1 adds a vertical grey divider to each tab. In dividerPlacement,
     * a value of 1 turns the bottom bar into a 1 px grey line.
     */
    private int dividerMode;
    private int dividerPlacement;
    private TabChangeListener tabChangeListener;
    private LinearLayout.LayoutParams dividerParams;
    private FrameLayout divider;
    private int selectedColor;
    private int unselectedColor;
    private int selectedTextColor;
    private int unselectedTextColor;
    private float textSize;
    private float iconPadding;

    public ElvisTabIndicator(Context context) {
        super(context);
    }

    public ElvisTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ElvisTabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ElvisTabIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    private ImageView createIcon(Drawable iconDrawable) {
        ImageView icon = new ImageView(getContext());
        icon.setPadding((int) iconPadding, (int) iconPadding, (int) iconPadding, (int) (iconPadding + dividerSize));
        icon.setImageDrawable(iconDrawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        icon.setLayoutParams(params);
        return icon;
    }

    private TextView createLabel(String labelText, boolean selected) {
        TextView label = new TextView(getContext());
        label.setPadding((int) iconPadding, (int) iconPadding, (int) iconPadding, (int) (iconPadding + dividerSize));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        label.setLayoutParams(params);
        label.setText(labelText);
        label.setTextColor(selected ? selectedTextColor : unselectedTextColor);
        label.setTextSize(textSize);
        return label;
    }

    private void addBottomDivider() {
        View dividerView = new View(getContext());
        FrameLayout.LayoutParams params;

        // The bar is added to the root frame after tabContainer, so it is drawn over the tabs at
        // the bottom.
        if (dividerPlacement == 1) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            dividerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_85));
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dividerSize);
            dividerView.setBackgroundColor(selectedColor);
        }
        params.gravity = Gravity.BOTTOM;
        dividerView.setLayoutParams(params);
        addView(dividerView);
    }

    private void fillTabContents() {
        // i counts down from the child count, so index counts up: with 3 tabs, i goes 3, 2, 1 and
        // index goes 0, 1, 2.
        for (int i = tabContainer.getChildCount(); i > 0; i--) {
            int index = tabContainer.getChildCount() - i;
            FrameLayout frame = (FrameLayout) tabContainer.getChildAt(index);

            if (hasIcons) {
                // The tab at selectedIndex takes its drawable from normalIcons; every other tab
                // takes it from selectedIcons.
                frame.addView(createIcon(((index == selectedIndex) ? normalIcons : selectedIcons).getDrawable(index)));
            }

            if (hasLabels) {
                frame.addView(createLabel(labels[index], index == selectedIndex));
            }
        }
    }

    private View createVerticalDivider() {
        // Each call replaces the divider and dividerParams fields, so they only ever hold the most
        // recently created divider.
        divider = new FrameLayout(getContext());
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_85));
        dividerParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(dividerParams);
        return divider;
    }

    private void createTabContainer() {
        tabContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabContainer.setLayoutParams(param);
        addView(tabContainer);
    }

    private void setupTabs() {
        // The container must exist before addTabs. Icons are added before labels, and styleTabs
        // adds the divider after both, so child 0 and child 1 stay the icon and the label.
        createTabContainer();
        addTabs(tabCount);
        addBottomDivider();
        fillTabContents();
        styleTabs();
        attachClickListeners();
    }

    private void styleTabs() {
        for (int i = tabContainer.getChildCount(); i > 0; i--) {
            int index = tabContainer.getChildCount() - i;
            FrameLayout frame = ((FrameLayout) tabContainer.getChildAt(index));
            frame.setBackgroundColor(index == selectedIndex ? selectedColor : unselectedColor);

            if (dividerMode == 1) {
                frame.addView(createVerticalDivider());
            }
        }
    }

    public void deselectAll() {
        // The loop runs over the length of selectedIcons, and frames that do not exist yet are
        // skipped.
        for (int i = 0; i < selectedIcons.length(); i++) {
            if (tabContainer == null || tabContainer.getChildAt(i) == null)
                continue;
            FrameLayout frame = ((FrameLayout) tabContainer.getChildAt(i));
            if(hasLabels)
                ((TextView) frame.getChildAt(hasIcons ? 1 : 0)).setTextColor(unselectedTextColor);
            if(hasIcons)
                ((ImageView) frame.getChildAt(0)).setImageResource(selectedIcons.getResourceId(i, 0));
            frame.setBackgroundColor(unselectedColor);
        }
        // A value of -1 marks that no tab is selected, so the next click on any tab restyles it
        // and notifies the listener.
        previousIndex = -1;
    }

    protected void addTabs(int count) {
        for (int i = 0; i < count; i++) {
            FrameLayout frame = new FrameLayout(getContext());
            tabContainer.addView(frame);
            // After addView the container has already given the frame LinearLayout params. Setting
            // width 0 with weight 1 splits the strip's width evenly.
            LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) frame.getLayoutParams();
            frameParams.width = 0;
            frameParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            frameParams.weight = 1;
        }
    }

    protected void readAttributes(AttributeSet attrs) {
        // The typed array is recycled in the finally block, so it is released even when a read
        // throws.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ElvisTabIndicator, 0, 0);

        int labelsId;
        int icons;
        int selected_icons;

        try {
            selectedIndex = typedArray.getInteger(R.styleable.ElvisTabIndicator_selectedIndex, 0);
            // The default bar height is 2 dp converted to pixels.
            dividerSize = typedArray.getDimension(R.styleable.ElvisTabIndicator_bottomColorHeight, (int) Utils.convertDpToPixel(2));
            // Colours are read as resource references, not raw colour values; the defaults are the
            // gluco colour and white.
            selectedColor = getResources().getColor(typedArray.getResourceId(R.styleable.ElvisTabIndicator_selectedColor, R.color.gluco));
            unselectedColor = getResources().getColor(typedArray.getResourceId(R.styleable.ElvisTabIndicator_unselectedColor, R.color.white));
            dividerMode = typedArray.getInteger(R.styleable.ElvisTabIndicator_dividerMode, 0);
            dividerPlacement = typedArray.getInteger(R.styleable.ElvisTabIndicator_dividerPlacement, 0);

            // A resource id of 0 means the attribute is absent, so the field stays null.
            if ((labelsId = typedArray.getResourceId(R.styleable.ElvisTabIndicator_labels,0)) != 0) {
                labels = getResources().getStringArray(labelsId);
            }

            if ((icons = typedArray.getResourceId(R.styleable.ElvisTabIndicator_icons_selected, 0)) != 0) {
                normalIcons = getResources().obtainTypedArray(icons);
            }
            if ((selected_icons = typedArray.getResourceId(R.styleable.ElvisTabIndicator_icons, 0)) != 0) {
                selectedIcons = getResources().obtainTypedArray(selected_icons);
            }
        } finally {
            typedArray.recycle();
        }

        // The two icon arrays must either both be present with equal length or both be absent;
        // otherwise construction throws.
        if (selectedIcons != null && normalIcons != null && selectedIcons.length() != normalIcons.length()) {
            throw new IllegalArgumentException("selected icons size != normal icons size");
        }
        if (selectedIcons != null && normalIcons == null) {
            throw new IllegalArgumentException("selected tabs icons are missing");
        }

        if (selectedIcons == null && normalIcons != null) {
            throw new IllegalArgumentException("normal tabs icons are missing");
        }
        if (selectedIcons != null) {
            hasIcons = true;
            tabCount = selectedIcons.length();
        }
        // When both are given, the number of labels overrides the tab count taken from the icons.
        if (labels != null) {
            hasLabels = true;
            tabCount = labels.length;
        }

        // Text colours and size are fixed here, not read from attributes; setTextSize reads 20 as
        // sp.
        unselectedTextColor = getResources().getColor(R.color.grey_85);
        selectedTextColor = getResources().getColor(R.color.white);
        textSize = 20;

        iconPadding = Utils.convertDpToPixel(4);

    }

    protected void updateSelection() {
        // First resets the previously selected tab to unselected, then styles the newly selected
        // tab. onClick sets previousIndex before calling this, so the index is never -1 here.
        FrameLayout frame = ((FrameLayout) tabContainer.getChildAt(previousIndex));
        if(hasLabels)
            ((TextView) frame.getChildAt(hasIcons ? 1 : 0)).setTextColor(unselectedTextColor);
        if(hasIcons)
            ((ImageView) frame.getChildAt(0)).setImageResource(selectedIcons.getResourceId(previousIndex, 0));
        frame.setBackgroundColor(unselectedColor);
        frame = ((FrameLayout) tabContainer.getChildAt(selectedIndex));
        if(hasLabels)
            ((TextView) frame.getChildAt(hasIcons ? 1 : 0)).setTextColor(selectedTextColor);
        if(hasIcons)
            ((ImageView) frame.getChildAt(0)).setImageResource(normalIcons.getResourceId(selectedIndex, 0));
        frame.setBackgroundColor(selectedColor);
    }

    public void selectTab(int index) {
        // Indexes outside the range are ignored. A valid index goes through performClick, so the
        // same listener logic and callback run as for a user tap.
        if(index >= 0 && index < tabContainer.getChildCount()) {
            ((FrameLayout) tabContainer.getChildAt(index)).performClick();
        }
    }

    protected void attachClickListeners() {
        tabClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // hasSelection is true when previousIndex is -1, after deselectAll. Clicking the
                // tab that was selected before then still restyles it and notifies the listener.
                boolean hasSelection = previousIndex == -1;
                previousIndex = selectedIndex;
                selectedIndex = tabContainer.indexOfChild(view);
                if(previousIndex != selectedIndex || hasSelection) {
                    updateSelection();
                    if(tabChangeListener != null) {
                        tabChangeListener.onTabSelected(selectedIndex);
                    }
                }
            }
        };

        for (int i = tabContainer.getChildCount(); i > 0; i--) {
            int index = tabContainer.getChildCount() - i;
            ((FrameLayout) tabContainer.getChildAt(index)).setOnClickListener(tabClickListener);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tabs are built only on the first attach; later attaches reuse the existing views.
        if (tabContainer == null) {
            setupTabs();
        }
    }

    public void setOnTabChangeListener(TabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    public interface TabChangeListener {
        void onTabSelected(int index);
    }

}
