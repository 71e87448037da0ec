/*
 * Activity base that nests each subclass layout inside a shared navigation-drawer layout and
 * builds the drawer menu for the current module and profile. setupContentView inflates the shell,
 * puts the subclass layout in its container and builds the MenuDrawer; the view holder is then
 * scoped to that container. A drawer listener forwards each opening to the onDrawerOpened hook,
 * and onFinish opens the general settings through the built menu.
 */
package fr.sybenex.bewellconnect.zbase.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils;
import fr.sybenex.bewellconnect.zbase.navigation.menu.MenuDrawer;
import fr.sybenex.bewellconnect.zbase.navigation.menu.items.MenuListenerFactory;

public abstract class BaseMenuActivity extends BaseActivity implements OnFinishListener
{
    private MenuDrawer menuController;
    private ViewGroup activityContainer;


    /*
        Methods
     */
    @Override protected void bindViewHolder()
    {
        // Scoped to the subclass layout so lookups do not reach the drawer views;
        // activityContainer is set in setupContentView, which onCreate runs before this.
        viewHolder = new ViewHolder(activityContainer);
    }

    /**
     * With no current profile the user name is an empty string and the subtitle null; otherwise
     * the name is first and last name joined by a space, and the photo path goes into the
     * subtitle.
     */
    private void setupNavigationMenu()
    {
        Module flavor = getCurrentModule();
        ProfileListResponse profile = Dao.profile().getCurrentProfile();

        MenuDrawer.DrawerMenuBuilder builder = new MenuDrawer.DrawerMenuBuilder(this, flavor);
        builder.setDrawerLayout(R.id.drawer_layout)
               .setAppDrawerList(R.id.right_drawer)
               .setRightDrawerList(R.id.app_drawer)
               .setRightAdapter(DrawerUtils.getAppMenuAdapter(this, flavor))
               .setAppAdapter(DrawerUtils.getGeneralMenuAdapter(this, flavor))
               .setRootLayout(R.id.drawer_container)
               .setUserName(profile != null ? profile.getFirstName() + " " + profile.getLastName() : "")
               .setSubtitle(profile != null ? profile.getPhotoPath() : null)
               .setTopPadding(PageHeaders.getStatusBarHeight(this))
               .setRightItemListener(MenuListenerFactory.getAppMenuListener(this, flavor))
               .setAppItemListener(MenuListenerFactory.getGeneralMenuListener(this, flavor))
               .setHeaderId(R.layout.menu_footer_item)
               .setFooterVisible(isFooterEnabled());

        // Replaces any previous controller, which is how refreshMenu rebuilds the menu with fresh
        // profile data.
        menuController = builder.build();
    }

    /*
        BaseActivity overrides
     */
    @Override
    protected void setupListeners()
    {
        super.setupListeners();
        ((DrawerLayout)findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerStateChanged(int newState) {}

            @Override
            public void onDrawerOpened(View drawerView)
            {
                BaseMenuActivity.this.onDrawerOpened();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}

            @Override
            public void onDrawerClosed(View drawerView) {}
        });
    }

    @Override
    protected void setupContentView()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View baseView = inflater.inflate(R.layout.base_menu_activity, null);
        activityContainer = (ViewGroup) baseView.findViewById(R.id.lay_activity_container);
        // There is no -1 check here as in BaseActivity, so subclasses must return a real layout
        // id; attaching into activityContainer places it inside the shell.
        inflater.inflate(getLayoutId(), activityContainer, true);
        setContentView(baseView);

        // Runs after setContentView; the ids handed to the builder belong to views of the shell
        // layout.
        setupNavigationMenu();
    }

    /**
     * Keeps the drawer closed and stops the user from opening it by swiping.
     */
    protected void lockDrawer()
    {
        ((DrawerLayout)findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    protected Module getCurrentModule()
    {
        return Module.moduleOf(this);
    }

    /**
     * Subclasses return true to make the menu footer visible.
     */
    protected boolean isFooterEnabled()
    {
        return false;
    }

    protected void onDrawerOpened() {}

    public void refreshMenu()
    {
        setupNavigationMenu();
    }

    @Override
    public void onFinish()
    {
        // menuController exists only once setupContentView has run during onCreate.
        menuController.showGeneralSettings();
    }
}
