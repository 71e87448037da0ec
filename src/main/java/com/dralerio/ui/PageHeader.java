/*
 * Inflates a shared header layout, inserts it as the first child of a container, and fills in its
 * buttons, title, colours and padding from a PageHeaderBuilder. The builder only records settings.
 * Its build() passes it to the private static build, which picks the container, adds extra
 * buttons, attaches the header, finds the left and right buttons and the title by id, and tints
 * the system bars. For every int setting, zero means not set. hide finds a header already in an
 * activity by id and hides it.
 */
package com.dralerio.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import com.dralerio.library.R;
import com.dralerio.utils.DisplayUtils;
import com.dralerio.utils.Utils;
import com.dralerio.view.ButtonWithIconInCenter;

import java.util.ArrayList;
import java.util.List;

public class PageHeader
{
    public static final int NO_VALUE = 0;

    @SuppressLint("NewApi")
    private static void build(PageHeaderBuilder builder)
    {
        ViewGroup contentView;

        // The container is chosen in this order: an explicit container, then the fragment's root
        // view, then the first child of the activity's content frame, which is the root of its set
        // content. The fragment's view has to exist, so build must come after its onCreateView.
        if (builder.container != null)
        {
            contentView = builder.container;
        }
        else
        {
            contentView = (builder.fragment != null) ? (ViewGroup) builder.fragment.getView() :
                    (ViewGroup) ((ViewGroup) builder.activity.getWindow()
                            .findViewById(android.R.id.content)).getChildAt(0);

        }

        LayoutInflater inflater = (LayoutInflater) contentView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing contentView lets the header's layout params resolve without attaching it yet.
        final ViewGroup lay = (ViewGroup) inflater.inflate(R.layout.page_header, contentView,
                false);

        // Icons and listeners are added in pairs by addExtraButton, so the two lists keep matching
        // indexes. Each extra button is inserted at i + 2, after the first two children of the
        // header. For example, two extras go to positions 2 and 3 in the order they were added.
        for (int i = 0; i < builder.extraButtonsIds.size(); i++)
        {
            ButtonWithIconInCenter extraBtn = (ButtonWithIconInCenter) inflater.inflate(
                    R.layout.nav_button, lay, false);
            lay.addView(extraBtn, i + 2);
            extraBtn.setIconBitmapResource(builder.extraButtonsIds.get(i));
            extraBtn.setOnClickListener(builder.extraButtonsClickListeners.get(i));

            if (builder.applyPaddingToExtraButtons)
            {
                // 10 dp converted to pixels is used for both start and end padding.
                int padding = DisplayUtils.get().dpToPx(10);
                extraBtn.setPaddingRelative(padding, extraBtn.getPaddingTop(), padding, extraBtn
                        .getPaddingBottom());
            }
        }

        // Index 0 places the header above the existing content.
        contentView.addView(lay, 0);

        // The header was just added at index 0, so these id lookups reach its children before any
        // views with the same ids further down.
        ButtonWithIconInCenter lBtn = (ButtonWithIconInCenter) contentView.findViewById(R.id.img_btn_left);
        ButtonWithIconInCenter rBtn = (ButtonWithIconInCenter) contentView.findViewById(R.id.img_btn_right);
        TextView txt = (TextView) contentView.findViewById(R.id.txt_title);
        // Tablets get the tablet text style and bold type.
        if (Utils.checkIsTablet(contentView.getContext()))
        {
            txt.setTextAppearance(contentView.getContext(), R.style.texttablet);
            txt.setTypeface(null, Typeface.BOLD);
        }
        View pageHeader = contentView.findViewById(R.id.lay_header);
        pageHeader.setBackgroundColor(builder.backgroundColor);
        // The status and navigation bars are tinted through builder.activity, even when a fragment
        // or container was given.
        SystemBarTintManager colors = new SystemBarTintManager(builder.activity);
        colors.setStatusBarTintEnabled(true);
        colors.setNavigationBarTintEnabled(true);
        colors.setTintColor(builder.backgroundColor);

        // An icon takes precedence over text. With neither, the left button keeps the layout's
        // default, and hideLeftButton clears only the icon.
        if (builder.leftButton != NO_VALUE)
        {
            lBtn.setIconBitmapResource(builder.leftButton);
        }
        else if (builder.leftButtonTextResourceId != 0)
        {
            lBtn.setText(builder.leftButtonTextResourceId);
        }

        // The right button shows an icon if one is set, otherwise text with 10 dp left padding,
        // otherwise it is hidden.
        if (builder.rightButton != NO_VALUE)
        {
            rBtn.setIconBitmapResource(builder.rightButton);
        }
        else if (builder.rightButtonTextResourceId != 0)
        {
            rBtn.setText(builder.rightButtonTextResourceId);
            int padding = DisplayUtils.get().dpToPx(10);
            rBtn.setPadding(padding, rBtn.getPaddingTop(), rBtn.getPaddingRight(), rBtn
                    .getPaddingBottom());
        }
        else
        {
            rBtn.setVisibility(View.GONE);
            rBtn.setMinWidth(DisplayUtils.get().dpToPx(10));
        }

        String titleStr = builder.titleStr;
        // A title resource overrides titleStr. A Spanned title is set first, but any string title
        // then overwrites it. For example, setTitle("A") followed by setTitle(R.string.b) shows b.
        if (builder.title != NO_VALUE)
        {
            titleStr = builder.activity.getString(builder.title);
        }
        if (builder.titleSpanned != null)
        {
            txt.setText(builder.titleSpanned);
        }
        if (titleStr != null)
        {
            txt.setText(titleStr);
        }
        else if (builder.titleImageRes != NO_VALUE)
        {
            lay.removeViewAt(1);

            ImageView imageView = new ImageView(builder.activity);
            imageView.setImageResource(builder.titleImageRes);

            lay.addView(imageView, 1, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.textSizedp != NO_VALUE)
        {
            // The size is read as dp; zero keeps the size the layout gives.
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, builder.textSizedp);
        }

        if (builder.statusBarHeight != NO_VALUE)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // On KitKat and later, pushes the container's content down by the given height in
                // pixels.
                contentView.setPadding(0, builder.statusBarHeight, 0, 0);
            }
        }

        // Elevation is kept by default; removeElevation sets it to 0 on Lollipop and later.
        if (!builder.isElavation())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                pageHeader.setElevation(0);
            }
        }

        // Either listener may be null, which leaves that button without a click action.
        lBtn.setOnClickListener(builder.leftClickListener);
        rBtn.setOnClickListener(builder.rightClickListener);
    }

    public static void hide(Activity activity)
    {
        // Expects a header already built into this activity's view tree.
        activity.findViewById(R.id.lay_header).setVisibility(View.GONE);
    }

    public static class PageHeaderBuilder
    {
        private Activity activity;
        private int backgroundColor;
        private boolean applyPaddingToExtraButtons;
        private ViewGroup container;
        private Fragment fragment;
        /**
         * Kept in step with extraButtonsClickListeners; the same index in each list describes one
         * button.
         */
        private List<Integer> extraButtonsIds = new ArrayList<Integer>();
        private List<View.OnClickListener> extraButtonsClickListeners = new ArrayList<View.OnClickListener>();
        private int iconTitleRes;
        private int leftButton;
        private int leftButtonTextResourceId;
        private View.OnClickListener leftClickListener;
        /**
         * True by default; only removeElevation turns it off.
         */
        private boolean elavation = true;
        private int rightButton;
        private int rightButtonTextResourceId;
        private View.OnClickListener rightClickListener;
        private int statusBarHeight;
        private int textSizedp;
        private int title;
        private int titleImageRes;
        private Spanned titleSpanned;
        private String titleStr;

        public PageHeaderBuilder(Activity host, int leftButtonRes, int backgroundColor)
        {
            leftButton = leftButtonRes;
            activity = host;
            // backgroundColor here is a colour resource id, resolved to a colour at once.
            // setBackgroundColor instead takes a colour value.
            this.backgroundColor = host.getResources().getColor(backgroundColor);
        }

        public PageHeaderBuilder addExtraButton(int buttonIcon,
                                                View.OnClickListener listener)
        {
            extraButtonsIds.add(buttonIcon);
            extraButtonsClickListeners.add(listener);
            return this;
        }

        public void build()
        {
            PageHeader.build(this);
        }

        public PageHeaderBuilder hideLeftButton()
        {
            leftButton = NO_VALUE;
            return this;
        }

        public PageHeaderBuilder hideMenuButton()
        {
            // Clears both the icon and the listener; a right text resource, if set, would still be
            // shown.
            rightClickListener = null;
            rightButton = NO_VALUE;
            return this;
        }

        public boolean isElavation()
        {
            return elavation;
        }

        public PageHeaderBuilder removeElevation()
        {
            elavation = false;
            return this;
        }

        public PageHeaderBuilder setApplyPaddingToExtraButtons(boolean applyPaddingToExtraButtons)
        {
            this.applyPaddingToExtraButtons = applyPaddingToExtraButtons;
            return this;
        }

        public PageHeaderBuilder setBackgroundColor(int backgroundColor)
        {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public PageHeaderBuilder setBackgroundColorResourcesId(int backgroundColorResourcesId)
        {
            this.backgroundColor = activity.getResources().getColor(backgroundColorResourcesId);
            return this;
        }

        public PageHeaderBuilder setContainer(int containerId)
        {
            // Looked up at call time. If the id is not found, container stays null and build falls
            // back to the fragment or activity.
            container = (ViewGroup) activity.findViewById(containerId);
            return this;
        }

        public PageHeaderBuilder setContainer(ViewGroup container)
        {
            this.container = container;
            return this;
        }

        public PageHeaderBuilder setFragment(Fragment fragment)
        {
            this.fragment = fragment;
            return this;
        }

        public PageHeaderBuilder setIconTitle(int iconTitle)
        {
            this.iconTitleRes = iconTitle;
            return this;
        }

        public PageHeaderBuilder setLeftButton(int leftButton)
        {
            this.leftButton = leftButton;
            return this;
        }

        public PageHeaderBuilder setLeftButtonTextResourceId(int leftButtonTextResourceId)
        {
            this.leftButtonTextResourceId = leftButtonTextResourceId;
            return this;
        }

        public PageHeaderBuilder setLeftClickListener(View.OnClickListener leftClickListener)
        {
            this.leftClickListener = leftClickListener;
            return this;
        }

        public PageHeaderBuilder setRightButton(int rightButton)
        {
            this.rightButton = rightButton;
            return this;
        }

        public PageHeaderBuilder setRightButtonTextResourceId(int rightButtonTextResourceId)
        {
            this.rightButtonTextResourceId = rightButtonTextResourceId;
            return this;
        }

        public PageHeaderBuilder setRightClickListener(View.OnClickListener rightClickListener)
        {
            this.rightClickListener = rightClickListener;
            return this;
        }

        public PageHeaderBuilder setStatusBarHeight(int height)
        {
            // Used in pixels as top padding on the container.
            statusBarHeight = height;
            return this;
        }

        public PageHeaderBuilder setTitle(int title)
        {
            this.title = title;
            return this;
        }

        public PageHeaderBuilder setTitle(Spanned title)
        {
            this.titleSpanned = title;
            return this;
        }

        public PageHeaderBuilder setTitle(String title)
        {
            this.titleStr = title;
            return this;
        }

        public PageHeaderBuilder setTitleImageResource(int titleIcon)
        {
            titleImageRes = titleIcon;
            return this;
        }

        public PageHeaderBuilder setTitleTextSize(int dpSize)
        {
            this.textSizedp = dpSize;
            return this;
        }

    }
}
