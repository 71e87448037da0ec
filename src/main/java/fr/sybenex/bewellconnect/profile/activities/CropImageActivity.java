/*
 * Lets the user rotate an image and crop it with an overlay, then returns the saved crop's file
 * path to the caller. initData reads "image_source": 202 means a File in the extras, and any other
 * value means a content URI in the intent data. It loads that bitmap with EXIF rotation applied
 * and, once the overlay container is laid out, scales it to fit and displays it. The shared
 * bitmap, rotation and scale fields link that setup to the buttons. Rotate turns the bitmap 90
 * degrees after each animation, and save maps the overlay into bitmap pixels, crops, saves and
 * finishes with RESULT_OK.
 */
package fr.sybenex.bewellconnect.profile.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dralerio.utils.DisplayUtils;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.ui.CropImageOverlay;
import fr.sybenex.bewellconnect.util2.ImageFileUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;

public class CropImageActivity extends BaseActivity {
    public static final String CROPABLE_BITMAP = "cropable_bitmap";
    /**
     * The X and Y extras are copied into profileImgLocation, defaulting to 0.
     */
    public static final String PROFILE_IMG_X_LOCACTION = "profileimgx";

    public static final String PROFILE_IMG_Y_LOCACTION = "profileimgy";
    public static final String PROFILE_IMG_WIDTH = "profile_img_width";
    public static final String PROFILE_IMG_HEIGHT = "profile_img_height";
    private static final String TAG = CropImageActivity.class.getSimpleName();
    private ImageView imageView;
    private CropImageOverlay cropOverlay;
    /**
     * Multiplier from overlay coordinates to bitmap pixels. It stays 0 until the image view's
     * layout listener sets it to 1. A save before then computes x, y and r as 0, so the crop width
     * is 0; createBitmap throws, and a toast is shown.
     */
    private float scale;
    private int[] profileImgLocation;
    private Bitmap bitmap;
    /**
     * Total degrees turned. It grows by 90 per rotation without wrapping and is the start angle of
     * the next animation.
     */
    private int rotation = 0;
    private String croppedImagePath;
    /**
     * Set by both loaders. It decides whether Glide loads the image or the scaled bitmap is shown
     * directly.
     */
    private Uri imageUri;

    /**
     * The caller reads the path under the key "croped_image_path". overridePendingTransition(0, 0)
     * after finish() suppresses the exit animation.
     */
    private void returnCroppedImage() {
        Intent result = new Intent();
        result.putExtra("croped_image_path", croppedImagePath);
        setResult(Activity.RESULT_OK, result);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Left margin of the bitmap when centred in the image view's parent, for example (1080 - 900)
     * / 2 = 90. It reads the current bitmap, so after a rotation the swapped width and height are
     * used.
     */
    private int horizontalOffset(int rotation, View imageView, Bitmap bitmap) {
        View leftContainer = (View) imageView.getParent();
        return (leftContainer.getWidth() - bitmap.getWidth()) / 2;
    }

    private int verticalOffset(int rotation, View imageView, Bitmap bitmap) {
        View leftContainer = (View) imageView.getParent();
        return (leftContainer.getHeight() - bitmap.getHeight()) / 2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity_crop_image;
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        viewHolder.getButton(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bitmap == null) {
                    return;
                }

                // Converts overlay coordinates to bitmap coordinates by removing the centring
                // margin and then scaling. For example, overlay x 540, margin 90 and scale 1 give
                // 450.
                int x = (int) ((cropOverlay.getX() - horizontalOffset(rotation, imageView, bitmap)) * scale);
                int y = (int) ((cropOverlay.getY() - verticalOffset(rotation, imageView, bitmap)) * scale);
                int r = (int) (cropOverlay.getR() * scale);

                Logs.e(TAG, bitmap.getWidth() + "," + bitmap.getHeight());
                Logs.e(TAG, x + "," + y + "," + r);

                // The overlay values are treated as a centre and a radius, and the square around
                // that circle is cropped. For example, x 450, y 300 and r 200 give a 400-pixel
                // square at (250, 100).
                int cropX = x - r;
                int cropY = y - r;
                int cropW = r*2;
                int cropH = r*2;

                // Clamp the crop square to the bitmap bounds
                if(cropX + cropW > bitmap.getWidth() ) {
                    // Trims the overflow. With bitmap width 600, cropX 250 and cropW 400, the
                    // right edge 650 is 50 too far, so cropW becomes 350.
                    cropW = cropW - ((cropX + cropW) - bitmap.getWidth());
                }

                if(cropY + cropH > bitmap.getHeight()) {
                    cropH = cropH - ((cropY + cropH) - bitmap.getHeight());
                }

                // A negative origin shrinks the size by the same amount, for example cropX -50 and
                // cropW 400 become 0 and 350. After clamping, the area may no longer be square.
                if(cropX < 0) {
                    cropW = cropW + cropX;
                    cropX = 0;
                }

                if(cropY < 0) {
                    cropH = cropH + cropY;
                    cropY = 0;
                }

                Bitmap cropped = null;

                // If clamping leaves a width or height of zero or less, createBitmap throws; the
                // catch then shows a toast and nothing is saved.
                try {
                    cropped = Bitmap.createBitmap(bitmap,
                            cropX,
                            cropY,
                            cropW,
                            cropH
                    );

                    // Clearing the bitmap makes any further save tap return at the null check.
                    bitmap = null;
                } catch (Exception e) {
                    Toast.makeText(CropImageActivity.this, getString(R.string.profile_error_msg_incorect_crop_params), Toast.LENGTH_SHORT).show();
                }

                if (cropped != null) {
                    croppedImagePath = ImageFileUtils.saveBitmap(CropImageActivity.this, cropped);
                    returnCroppedImage();
                }
            }
        });

        viewHolder.getButton(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        viewHolder.getButton(R.id.btn_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the view about its centre from the current angle. fillAfter keeps the end
                // angle, so the next rotation continues from there.
                RotateAnimation rotate = new RotateAnimation(rotation, rotation + 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(500);
                rotate.setInterpolator(new AccelerateDecelerateInterpolator());
                rotate.setFillAfter(true);
                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Both the angle and the bitmap change only when the animation ends, so
                        // crop math after the turn uses the rotated pixel layout.
                        rotation += 90;
                        if (bitmap != null) {
                            bitmap = ImageFileUtils.rotateBitmap(bitmap, 90);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                imageView.startAnimation(rotate);
            }
        });

    }

    private Bitmap loadBitmapFromBundle(Bundle extras) {
        // Returns null if there is no "imageFile" extra or the file does not exist.
        File imageFile = (File) extras.get("imageFile");

        if (imageFile != null && imageFile.exists()) {

            imageUri = Uri.fromFile(imageFile);

            // Stays 0 if the EXIF read or parse fails; for example, a missing tag makes parseInt
            // throw, and the general catch takes it.
            int orientation = 0;
            try {
                ExifInterface exifdata = new ExifInterface(imageFile.getAbsolutePath());
                orientation = Integer.parseInt(exifdata.getAttribute(ExifInterface.TAG_ORIENTATION));
                Logs.e(TAG, "Orientation:" + orientation);
            } catch (Exception e) {
                Logs.e(e);
            }

            // Maps the EXIF rotation codes to degrees. Every other code, including normal and the
            // flip codes, becomes 0 and leaves the bitmap unturned.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    orientation = 0;
                    break;
            }

            Bitmap btm = ImageFileUtils.getBitmapFromPath(imageFile.getAbsolutePath());

            if (orientation != 0) {
                btm = ImageFileUtils.rotateBitmap(btm, orientation);
            }

            return btm;
        }
        return null;
    }

    private Bitmap loadBitmapFromIntent(Intent intent) {

        Uri imageSource = intent.getData();
        // Asks the content resolver for the MediaStore DATA column, the file path behind the URI;
        // the cursor is closed in finally.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(imageSource, filePathColumn, null, null, null);
        String filePath = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0) {
                        filePath = cursor.getString(columnIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // No row, or no such column, gives null, which initData reports with a toast.
        if (filePath == null) {
            return null;
        }
        File imageFile = new File(filePath);

        BitmapFactory.Options bfo = new BitmapFactory.Options();
        // Decoded at full size with default options; it is scaled down later in the layout
        // listener.
        Bitmap btm =  BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bfo);

        // Keeps the original content URI rather than the file path, so Glide later loads from the
        // URI.
        imageUri = imageSource;

        try {

            ExifInterface exifdata = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = Integer.parseInt(exifdata.getAttribute(ExifInterface.TAG_ORIENTATION));
            Logs.e(TAG, "Orientation:" + orientation);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    orientation = 0;
                    break;
            }

            if (orientation != 0) {
                btm = ImageFileUtils.rotateBitmap(btm, orientation);
            }
        } catch (FileNotFoundException e) {
            Logs.e(e);
        } catch (IOException e) {
            e.printStackTrace();
            Logs.e(e);
        } catch (NumberFormatException e) {
            Logs.e(e);
        }

        return btm;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewHolder = null;

        // Release references held by this activity's fields
        final Field[] declaredFields = CropImageActivity.class.getDeclaredFields();

        // Only reference instance fields become null. Setting null on the primitive fields throws
        // IllegalArgumentException, and the static finals throw IllegalAccessException; both are
        // caught and logged.
        for (Field field : declaredFields) {
            try {
                field.set(this, null);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                Logs.e(e);
            }
        }
    }


    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        // initData and the button listeners read these two views.
        imageView = viewHolder.getImageView(R.id.img_avatar);
        cropOverlay = (CropImageOverlay) viewHolder.get(R.id.crop_image_overlay);
    }

    @Override
    protected void initData() {
        super.initData();
        // Only API 26 (O) leaves the orientation unspecified; every other version is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        int imageSource = getIntent().getIntExtra("image_source", -1);
        profileImgLocation = new int[2];
        profileImgLocation[0] = getIntent().getIntExtra(PROFILE_IMG_X_LOCACTION, 0);
        profileImgLocation[1] = getIntent().getIntExtra(PROFILE_IMG_Y_LOCACTION, 0);

        // A missing extra returns before any bitmap is loaded, so save does nothing.
        if (imageSource == -1) {
            Toast.makeText(this, getString(R.string.profile_invalid_image_source), Toast.LENGTH_SHORT).show();
            return;
        }
        bitmap = null;

        if (imageSource == 202) {
            bitmap = loadBitmapFromBundle(getIntent().getExtras());
        } else {
            bitmap = loadBitmapFromIntent(getIntent());
        }

        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.profile_no_bitmap_to_crop), Toast.LENGTH_SHORT).show();
            return;
        }

        ViewGroup overlayContainer = viewHolder.getViewGroup(R.id.lay_overlay_container);
        // Waits for layout so that the container's height is known. The listener removes itself
        // first, so this body runs once.
        overlayContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                overlayContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                overlayContainer.measure(0, 0);

                // Uses the screen width and the container height as bounds for the display size.
                int[] size = ImageFileUtils.calculateImageSize(bitmap, DisplayUtils.getScreenWidth(), overlayContainer.getHeight());

                // Replaces the bitmap with a copy at display size without filtering. Bitmap pixels
                // then match on-screen pixels, which is why scale is later set to 1.
                bitmap = Bitmap.createScaledBitmap(bitmap, size[0], size[1], false);

                if (imageUri != null) {
                    // Glide loads the original URI at the same size, so the shown image matches
                    // the bitmap that is cropped.
                    RequestBuilder req = Glide.with(CropImageActivity.this)
                            .load(imageUri)
                            .override(size[0], size[1]);

                    // Both callbacks return false, so Glide carries on with its default handling
                    // and the image is set into the view.
                    req.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });

                    req.into(imageView);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
                // This listener is never removed, so it resets scale to 1 on every layout of the
                // image view.
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                scale = 1;
                            }
                        });
            }
        });
    }

}
