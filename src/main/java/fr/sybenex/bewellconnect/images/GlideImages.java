package fr.sybenex.bewellconnect.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.ui.BlurHelper;

/**
 * Static helpers that load images with Glide and show blurred profile pictures.
 */
public class GlideImages {

    /**
     * display a blurred copy of a bitmap in the given imageview
     * @param imageView view showing the blurred image
     * @param imageBitmap bitmap to blur
     */

    public static void displayBlurredImage(ImageView imageView, Bitmap imageBitmap) {
        // The blur receives a mutable ARGB_8888 copy, so the caller's bitmap itself is never
        // passed to the blur.
        imageView.setImageBitmap(BlurHelper.blurProfilePicture(imageView.getContext(),
            imageBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    /**
     * display an image Url with specific imageview on glide
     * @param context context used by glide
     * @param url image url
     * @param imageView view showing the image
     */
    public static void displayImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
            .load(url)
            .into(imageView);
    }

    /**
     * display an image Url with specific imageView and cover/placeholder on glide
     * @param context context used by glide
     * @param url image url
     * @param imageView view showing the image
     * @param placeholderResource image resource id
     */
    public static void displayImage(Context context, String url, ImageView imageView, int placeholderResource) {
        Glide.with(context)
            .load(url)
            .placeholder(placeholderResource)
            .dontAnimate()
            .skipMemoryCache(true)
            .into(imageView);
    }

    /**
     * load an image url with glide and, once it is ready, display a blurred copy of the default profile picture
     * @param context context used by glide
     * @param url image url
     * @param imageView view showing the blurred image
     */
    public static void displayBlurredImage(final Context context, String url, final ImageView imageView) {
        Glide.with(context)
            .load(url)
            .dontAnimate()
            .skipMemoryCache(true)
            .into( new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                    // The loaded Drawable only signals that loading finished. The picture shown is
                    // always the blurred ic_info_profile resource.
                    Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_info_profile);
                    // decodeResource returns an immutable bitmap here, so a mutable ARGB_8888 copy
                    // is made before blurring.
                    Bitmap bitmapCopy = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

                    Bitmap blurredBitmap = BlurHelper.blurProfilePicture(imageView.getContext(), bitmapCopy);
                    imageView.setImageBitmap(blurredBitmap);
                }
            });
    }
}
