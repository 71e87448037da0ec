package fr.sybenex.bewellconnect.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.activities.ProfileListActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileEditActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.profile.ui.CropImageOverlay;
import fr.sybenex.bewellconnect.profile.ui.input.MeasurementValidator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P2: a new account creates its first profile, with a photo taken and cropped, through the profile editor; empty
 * required fields are refused.
 */
public class ProfileCreateTest extends AppTest {

    @Test
    public void firstProfileIsCreatedAndListed() throws Exception {
        Activity intro = ProfileForm.intro("new@example.com");
        AppDriver.click(intro, R.id.tv_create_profile);
        Activity editor = AppDriver.next(intro);
        assertTrue(editor instanceof ProfileEditActivity);

        // A required field left empty is refused: the page stays, its fields say so.
        AppDriver.click(editor, R.id.tv_next);
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("Please fill in the required fields"));
        AppDriver.clickDialog("OK");
        assertNotNull(((MeasurementValidator) editor.findViewById(R.id.input_first_name)).getEditText().getError());

        ProfileForm.details(editor, "Eve", "Stone", 1, 1985, "62.5", "168");
        // a field left shows its value with the unit
        assertEquals("62.5 kg", ((MeasurementValidator) editor.findViewById(R.id.input_weight)).getEditText().getText().toString());
        assertEquals("69", ((MeasurementValidator) editor.findViewById(R.id.input_step_length)).getValue());
        // a 400 x 300 photo taken with the phone's camera, cropped around the overlay's circle
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        AppDriver.click(editor, R.id.civ_profile_image);
        AppDriver.clickDialog("Take a picture");
        Intent capture = shadowOf(editor).getNextStartedActivity();
        // the camera writes the photo where the editor asked it to (its file, behind the Uri it passed)
        try (OutputStream photo = new FileOutputStream(ReflectionHelpers.<File>getField(editor, "imageFile"))) {
            Bitmap taken = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            taken.eraseColor(Color.RED);
            taken.compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
        Activity crop = AppDriver.next(editor);
        // the screen drawn, as the phone shows it: the overlay sets its circle
        CropImageOverlay overlay = crop.findViewById(R.id.crop_image_overlay);
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
        int side = 2 * overlay.getR();
        AppDriver.click(crop, R.id.btn_save);
        AppDriver.result(editor, crop);
        AppDriver.click(editor, R.id.tv_next);
        AppDriver.click(editor, R.id.tv_next);
        assertEquals("Save", ((TextView) editor.findViewById(R.id.tv_next)).getText().toString());
        AppDriver.click(editor, R.id.tv_next);
        assertTrue("not saved: " + AppDriver.dialogText(), AppDriver.waitFor(editor::isFinishing));

        ProfileForm.returnTo(intro, editor);
        Activity list = AppDriver.next(intro);
        assertTrue(list instanceof ProfileListActivity);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(list).contains("Eve Stone")));
        // the server holds the square cropped from the red photo as the profile's photo
        ListView rows = list.findViewById(R.id.lv_profiles);
        Bitmap onServer = BitmapFactory.decodeStream(new URL(((ProfileListResponse) rows.getAdapter().getItem(0)).getPhotoPath()).openStream());
        assertEquals(side, onServer.getWidth());
        assertEquals(side, onServer.getHeight());
        int middle = onServer.getPixel(side / 2, side / 2);
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 50);
    }
}
