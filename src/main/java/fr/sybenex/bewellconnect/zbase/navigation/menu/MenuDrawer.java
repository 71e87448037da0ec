/*
 * Builds and drives a navigation drawer panel holding two menu lists, a profile header and an
 * optional footer that swaps between the lists. DrawerMenuBuilder collects views looked up in the
 * host activity, plus adapters and item handlers, and build() hands it to the private constructor.
 * The constructor pads the panel, sets up the header and footer, colours the background from the
 * module and binds each list. Item taps go first to the list's MenuItemHandler and fall back to
 * launching the item's target activity. The rightDrawerOpen flag is the shared state: the footer
 * click and showGeneralSettings change it, and animateBackground and updateDrawers read it to pick
 * colour order and slide directions.
 */
package fr.sybenex.bewellconnect.zbase.navigation.menu;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.profile.activities.ProfileV2Activity;
import fr.sybenex.bewellconnect.images.GlideImages;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class MenuDrawer {
    /**
     * True once the footer or showGeneralSettings has switched to app_drawer and the
     * general-settings footer title. False means right_drawer with the module title.
     */
    private boolean rightDrawerOpen = false;
    private DrawerMenuBuilder builder;
    Animation fadeOutAnim;
    Animation fadeInAnim;
    /**
     * Footer label, looked up in setupMenu; its text and tinted background follow rightDrawerOpen.
     */
    TextView footerText;
    /**
     * Toggle listener created in setupMenu; resetFooterClickDelayed detaches and reattaches this
     * same instance.
     */
    View.OnClickListener footerClickListener;

    /**
     * Order matters here: only setupMenu assigns footerText and footerClickListener, so it must
     * run after setupFooter and after the adapters are set. rootLayout, drawerLayout and both list
     * views are dereferenced here, so the builder must have set them before build().
     */
    private MenuDrawer(DrawerMenuBuilder builder) {
        this.builder = builder;

        // A padding of 0 leaves the layout's own padding untouched. Any other value replaces all
        // four sides: 48 gives top 48 and left, right and bottom 0.
        if (builder.topPadding != 0) {
            builder.rootLayout.setPadding(0, builder.topPadding, 0, 0);
        }

        fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnim.setFillAfter(true);
        fadeOutAnim.setDuration(300);

        fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setFillAfter(true);
        fadeInAnim.setDuration(300);

        setupHeader();
        setupFooter();

        // Without a module the layout keeps its own background.
        if (builder.module != null) {
            int color = builder.drawerLayout.getContext().getResources().getColor(builder.module.color);

            builder.rootLayout.setBackgroundColor(color);
        }

        builder.appDrawerList.setAdapter(builder.appAdapter);
        builder.rightDrawerList.setAdapter(builder.rightAdapter);

        Activity context = builder.activity;

        // Each call also rebinds the footer, so the listener in effect is the one made by the
        // second call; both behave the same.
        setupMenu(builder.rightDrawerList, builder.rightItemListener, context);
        setupMenu(builder.appDrawerList, builder.appItemListener, context);
    }

    private String getGeneralTitle(Context context) {
        return context.getString(R.string.menu_general_settings);
    }

    private String getModuleTitle(Context context, Module module) {
        return module.displayedName + "\n" + context.getString(R.string.settings);
    }

    private void setupMenu(final ListView menuList, final MenuItemHandler menuItemListener, final Activity context) {
        // menuList may be null when its view was not set or found; then only the footer wiring
        // below runs.
        if (menuList != null) {
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DrawerUtils.MenuEnum item = (DrawerUtils.MenuEnum) parent.getItemAtPosition(position);

                    // A handler that returns true has done its own navigation, so only the drawers
                    // close. With no handler or a false return, the item's targetActivity is
                    // launched instead, and if there is no target the drawers stay open.
                    if (menuItemListener == null || !menuItemListener.handleMenuItem(item)) {
                        if (item != null && item.targetActivity != null && context != null) {
                            Intent activityIntent = new Intent(context, item.targetActivity);
                            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
                            // in the task and drops activities above it, rather than stacking a
                            // duplicate.
                            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(activityIntent);
                            builder.drawerLayout.closeDrawers();
                        }
                    } else {
                        builder.drawerLayout.closeDrawers();
                    }
                }
            });
        }

        ViewGroup footerLayout = (ViewGroup) builder.rootLayout.findViewById(R.id.footer_container);

        footerText = (TextView) footerLayout.findViewById(R.id.txt_menu_item);

        // The footer toggles between the module menu and the general settings menu.
        footerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip the state first so the title, the colour animation and the slide directions
                // all read the new value.
                rightDrawerOpen = !rightDrawerOpen;

                footerText.setText(rightDrawerOpen ? getGeneralTitle(footerText.getContext()) : getModuleTitle(footerText.getContext(), builder.module));
                refresh();
                // Block further taps until the slide animations have finished.
                resetFooterClickDelayed();

                // Reads builder.module.color, so the toggle relies on a module having been given
                // to the builder.
                int moduleColor = footerText.getContext().getResources().getColor(builder.module.color);
                // Keeps the module's RGB at alpha 28 of 255 (about 11%): a module colour
                // 0xFF2196F3 becomes 0x1C2196F3.
                int color = Color.argb(28, Color.red(moduleColor), Color.green(moduleColor), Color.blue(moduleColor));

                footerText.setBackgroundColor(color);
            }
        };

        footerLayout.setOnClickListener(footerClickListener);
    }

    /**
     * The footer stays hidden unless footerVisible was set. It starts out showing the module
     * title when a module is set, otherwise the general-settings title.
     */
    private void setupFooter() {
        if (builder.footerVisible) {
            ViewGroup footerLayout = (ViewGroup) builder.rootLayout.findViewById(R.id.footer_container);
            TextView itemText = (TextView) footerLayout.findViewById(R.id.txt_menu_item);
            String text = builder.module != null ? getModuleTitle(itemText.getContext(), builder.module) : getGeneralTitle(itemText.getContext());

            footerLayout.setVisibility(View.VISIBLE);
            itemText.setText(text);
            // footerClickListener is not assigned yet at this point; setupMenu runs later and
            // installs the working listener on this same layout.
            footerLayout.setOnClickListener(footerClickListener);

            if (builder.module != null && builder.footerVisible) {
                footerLayout.setBackgroundColor(builder.activity.getResources().getColor(builder.module.color));
            }
        }
    }

    /**
     * Inside the profile module but outside ProfileV2Activity, the photo and name are replaced by
     * img_bewell and the header gets no click handler. In every other case the header shows the
     * user and opens ProfileV2Activity when tapped.
     */
    private void setupHeader() {
        TextView txtName = (TextView) builder.rootLayout.findViewById(R.id.txt_name);
        ImageView imgProfile = (ImageView) builder.rootLayout.findViewById(R.id.img_profile);

        if (builder.module == Module.PROFILE) {
            if (!(builder.activity instanceof ProfileV2Activity)) {
                imgProfile.setVisibility(View.GONE);
                txtName.setVisibility(View.GONE);
                View imgBewell = builder.rootLayout.findViewById(R.id.img_bewell);
                imgBewell.setVisibility(View.VISIBLE);
                return;
            } else {
                txtName.setVisibility(View.VISIBLE);
                imgProfile.setVisibility(View.VISIBLE);
            }
        }

        imgProfile.setVisibility(View.VISIBLE);
        txtName.setVisibility(View.VISIBLE);
        builder.rootLayout.findViewById(R.id.header_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.activity.startActivity(new Intent(builder.activity, ProfileV2Activity.class));
                builder.drawerLayout.closeDrawers();
            }
        });

        // Without a user name the TextView keeps the text from the layout.
        if (builder.userName != null) {
            txtName.setText(builder.userName);
        }
        // The photo comes from the current profile in Dao; with no current profile the ImageView
        // keeps what the layout sets.
        if (Dao.profile().getCurrentProfile() != null) {
            setProfileImage(Dao.profile().getCurrentProfile().getPhotoPath());
        }
    }

    /**
     * Animates the panel background with ARGB interpolation: from R.color.subscribe_bw to the
     * module colour when rightDrawerOpen is true, and the reverse otherwise. No duration is set,
     * so ValueAnimator's default of 300 ms applies.
     */
    private void animateBackground() {
        Integer colorFrom = builder.drawerLayout.getContext().getResources().getColor(R.color.subscribe_bw);
        Integer colorTo = builder.drawerLayout.getContext().getResources().getColor(builder.module.color);
        Integer t;

        if (!rightDrawerOpen) {
            t = colorFrom;
            colorFrom = colorTo;
            colorTo = t;
        }

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                builder.rootLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }

    /**
     * app_drawer is made visible first so it can slide in; slideOut hides the outgoing list when
     * its animation ends. Opening pushes right_drawer up and brings app_drawer up from below.
     * Closing moves app_drawer down and drops right_drawer in from above.
     */
    private void updateDrawers() {
        builder.rootLayout.findViewById(R.id.app_drawer).setVisibility(View.VISIBLE);

        if (rightDrawerOpen) {
            slideOut(builder.rootLayout.findViewById(R.id.right_drawer), true);
            slideIn(builder.rootLayout.findViewById(R.id.app_drawer), false);
        } else {
            slideOut(builder.rootLayout.findViewById(R.id.app_drawer), false);
            slideIn(builder.rootLayout.findViewById(R.id.right_drawer), true);
        }
    }

    private void refresh() {
        // Background and list slides start together and run in parallel.
        animateBackground();
        updateDrawers();
    }

    // Ignores footer clicks while the drawers are animating.
    private void resetFooterClickDelayed() {
        final ViewGroup footerLayout = (ViewGroup) builder.rootLayout.findViewById(R.id.footer_container);

        footerLayout.setOnClickListener(null);
        // 350 ms outlasts the 300 ms default duration of the slide and colour animators, so the
        // listener comes back after they end. The Handler binds to the calling thread's looper,
        // here the main thread that delivered the click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                footerLayout.setOnClickListener(footerClickListener);
            }
        }, 350);
    }

    /**
     * Switches to app_drawer and sets the module colour directly instead of animating it, then
     * opens the drawer. With no module, or when already switched, it only opens the drawer.
     */
    public void showGeneralSettings() {
        if (builder.module != null && !rightDrawerOpen) {
            rightDrawerOpen = true;
            footerText.setText(getGeneralTitle(footerText.getContext()));

            int color = builder.drawerLayout.getContext().getResources().getColor(builder.module.color);

            builder.rootLayout.setBackgroundColor(color);

            updateDrawers();
        }

        builder.drawerLayout.openDrawer(builder.rootLayout);
    }

    /**
     * Moves the view from one full height away back to rest: with height 600 and up true,
     * translationY runs from -600 to 0. A view not yet laid out has height 0 and simply appears.
     */
    public void slideIn(final View view, final boolean up) {
        int height = view.getHeight();
        int bottom = height * (up ? -1 : 1);
        view.setVisibility(View.VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{bottom, 0});

        animator.start();
    }

    /**
     * A null path shows the default ic_info_profile drawable and also feeds that resource, decoded
     * to a bitmap, to the blurred background.
     */
    public void setProfileImage(String imageUrl) {
        ImageView profileImage = (ImageView) builder.rootLayout.findViewById(R.id.img_profile);
        ImageView blurredProfileImage = (ImageView) builder.rootLayout.findViewById(R.id.blurred_profile_image);

        if (imageUrl != null) {
            GlideImages.displayImage(builder.activity, imageUrl, profileImage, R.drawable.ic_info_profile);
            GlideImages.displayBlurredImage(builder.activity, imageUrl, blurredProfileImage);
        } else {
            profileImage.setImageDrawable(builder.activity.getResources().getDrawable(R.drawable.ic_info_profile));
            GlideImages.displayBlurredImage(blurredProfileImage, BitmapFactory.decodeResource(builder.activity.getResources(), R.drawable.ic_info_profile));
        }
    }

    /**
     * Mirror of slideIn: translationY runs from 0 to one height away, for example 0 to 600 when up
     * is false. The view is set GONE when the animation ends so it stops taking touches.
     */
    public void slideOut(final View view, final boolean up) {
        int height = view.getHeight();
        int bottom = height * (up ? -1 : 1);

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{0, bottom});

        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                footerText.setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Return true when the item was fully handled, so that MenuDrawer only closes the drawers.
     * Returning false makes it launch the item's targetActivity.
     */
    public interface MenuItemHandler {

        boolean handleMenuItem(DrawerUtils.MenuEnum item);
    }

    /**
     * Setters that take an id look the view up in the activity at call time, so the activity's
     * content view must already be set. build() reads every field through the MenuDrawer
     * constructor.
     */
    public static class DrawerMenuBuilder {

        private Activity activity;
        private DrawerLayout drawerLayout;
        private RelativeLayout rootLayout;
        private BaseAdapter appAdapter;
        private BaseAdapter rightAdapter;
        private MenuItemHandler appItemListener;
        private MenuItemHandler rightItemListener;
        private ListView appDrawerList;
        private ListView rightDrawerList;
        private String userName;
        /**
         * 0 means no top padding is applied.
         */
        private int topPadding;

        private Module module;
        private boolean footerVisible = false;

        public DrawerMenuBuilder(Activity activity, Module module) {
            this.activity = activity;
            this.module = module;
        }

        public DrawerMenuBuilder setRightDrawerList(int rightDrawerListID) {
            this.rightDrawerList = (ListView) activity.findViewById(rightDrawerListID);


            return this;
        }

        public DrawerMenuBuilder setRightAdapter(BaseAdapter rightAdapter) {
            this.rightAdapter = rightAdapter;

            return this;
        }

        public DrawerMenuBuilder setRightItemListener(MenuItemHandler rightItemListener) {
            this.rightItemListener = rightItemListener;

            return this;
        }

        public DrawerMenuBuilder setSubtitle(String subtitle) {
            return this;
        }

        public DrawerMenuBuilder setFooterVisible(boolean footerVisible) {
            this.footerVisible = footerVisible;

            return this;
        }

        public MenuDrawer build() {
            MenuDrawer menu = new MenuDrawer(this);

            return menu;
        }

        public DrawerMenuBuilder setRootLayout(int rootLayoutId) {
            rootLayout = (RelativeLayout) activity.findViewById(rootLayoutId);

            return this;
        }

        public DrawerMenuBuilder setAppAdapter(BaseAdapter appAdapter) {
            this.appAdapter = appAdapter;

            return this;
        }

        public DrawerMenuBuilder setAppItemListener(MenuItemHandler appItemListener) {
            this.appItemListener = appItemListener;

            return this;
        }

        public DrawerMenuBuilder setUserName(String userName) {
            this.userName = userName;

            return this;
        }

        public DrawerMenuBuilder setDrawerLayout(int drawerLayoutID) {
            drawerLayout = (DrawerLayout) activity.findViewById(drawerLayoutID);

            return this;
        }

        public DrawerMenuBuilder setHeaderId(int headerID) {
            return this;
        }

        public DrawerMenuBuilder setAppDrawerList(int appDrawerId) {
            appDrawerList = (ListView) activity.findViewById(appDrawerId);

            return this;
        }

        public DrawerMenuBuilder setTopPadding(int topPadding) {
            this.topPadding = topPadding;

            return this;
        }
    }
}
