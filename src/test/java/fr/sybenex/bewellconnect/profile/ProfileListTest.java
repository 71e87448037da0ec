/*
 * Exercises the profile list reached from the drawer, for an account that AppDriver.signedIn
 * starts with one profile. The drawer's menu list is found by walking the window's view tree, and
 * the profiles entry is clicked. A second profile is created through the header's add button and
 * the editor's three pages, then deleted in selection mode. Finally the remaining profile is
 * picked, which returns to the home screen as the current profile. Header buttons are reached by
 * child index in PageHeaderLayout, so a change in their order breaks the test.
 */
package fr.sybenex.bewellconnect.profile;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.adapters.ProfileListAdapter;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.profile.activities.ProfileListActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** P1: the profile list from the drawer; a profile added, one deleted, one picked. */
public class ProfileListTest extends AppTest {

    @Test
    public void profilesAreAddedDeletedAndPicked() throws Exception {
        // Answers left over from an earlier test are allowed to land first, before this test's
        // account replaces their data.
        ProfileForm.settle();
        HomeActivity home = AppDriver.signedIn("list@example.com");
        ListView drawer = drawerList(home.getWindow().getDecorView());
        for (int i = 0; i < drawer.getCount(); i++) {
            // Menu items are enum constants, so identity comparison finds the profiles entry.
            if (drawer.getItemAtPosition(i) == DrawerUtils.MenuEnum.PROFILES) {
                drawer.performItemClick(null, i, i);
            }
        }
        Activity list = AppDriver.next(home);
        assertTrue(list instanceof ProfileListActivity);
        Activity shown = list;
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(shown).contains("Ann Lee")));

        // The header's third child starts the editor for a new profile.
        header(list).getChildAt(2).performClick();
        Activity editor = AppDriver.next(list);
        ProfileForm.details(editor, "Tom", "Lee", 0, 2010, "35", "140");
        for (int page = 0; page < 3; page++) {
            AppDriver.click(editor, R.id.tv_next);
        }
        // After the third page the editor saves and opens the list itself. The list here is
        // therefore a new screen started by the editor, not the old one receiving a result.
        list = AppDriver.next(editor);
        Activity two = list;
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(two).contains("Tom Lee")));
        // With two profiles listed, the header's fourth child is visible. It is then clicked to
        // select profiles for deletion.
        assertEquals(View.VISIBLE, header(list).getChildAt(3).getVisibility());

        header(list).getChildAt(3).performClick();
        ListView rows = list.findViewById(R.id.lv_profiles);
        // Row 1 is selected. The text check after deletion shows it was the profile just added.
        rows.performItemClick(null, 1, 1);
        assertTrue(AppDriver.waitFor(() -> ((ProfileListAdapter) rows.getAdapter()).countSelected() == 1));
        AppDriver.click(list, R.id.btn_delete);
        assertTrue(AppDriver.waitFor(() -> !AppDriver.screenText(two).contains("Tom Lee")));
        // Once the deletion completes, the bar holding the delete buttons is hidden again.
        assertEquals(View.GONE, list.findViewById(R.id.lay_delete_btns).getVisibility());

        rows.performItemClick(null, 0, 0);
        assertTrue(AppDriver.next(list) instanceof HomeActivity);
        // Picking row 0 makes the original profile current in the Dao.
        assertEquals("Ann", Dao.profile().getCurrentProfile().getFirstName());
        assertFalse(AppDriver.screenText(list).contains("Tom"));
    }

    private static PageHeaderLayout header(Activity activity) {
        return activity.findViewById(R.id.lay_header);
    }

    /**
     * Depth-first search for a ListView whose first item is a DrawerUtils.MenuEnum and which
     * contains PROFILES. It returns null when no such view is under the given one. The count check
     * guards getItemAtPosition(0) on an empty list.
     */
    private static ListView drawerList(View view) {
        if (view instanceof ListView && ((ListView) view).getCount() > 0
                && ((ListView) view).getItemAtPosition(0) instanceof DrawerUtils.MenuEnum) {
            for (int i = 0; i < ((ListView) view).getCount(); i++) {
                if (((ListView) view).getItemAtPosition(i) == DrawerUtils.MenuEnum.PROFILES) {
                    return (ListView) view;
                }
            }
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = drawerList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
