/*
 * Enters one reading through the manual form, waits until the history draws it, then opens its
 * row, deletes it through the confirmation dialog, and checks two things: the empty-state text
 * shows, and the list is still empty after the screen is paused and resumed.
 */
package fr.sybenex.bewellconnect.mytensio;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T4: the history lists the readings; a reading is deleted from the list and from the server. */
public class TensioHistoryTest extends AppTest {

    @Test
    public void readingIsDeletedFromTheList() throws Exception {
        TensioMainActivity main = TensioScreens.openMain("history@example.org");
        TensioScreens.enter(main, 150, 95, 80);
        ListView list = main.findViewById(R.id.listView);
        assertTrue(AppDriver.waitFor(() -> TensioScreens.rows(list).contains("150/95")));
        // Row views are drawn anew with no view to reuse, so the delete icon checked next shows
        // only if the click left state in the adapter.
        list.getAdapter().getView(0, null, list).performClick();
        View delete = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_list_item_delete);
        assertTrue(delete.getVisibility() == View.VISIBLE);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.clickDialog(main.getString(R.string.general_yes));
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.txt_no_data).isShown()));
        TensioScreens.away(main);
        TensioScreens.back(main);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 0));
    }
}
