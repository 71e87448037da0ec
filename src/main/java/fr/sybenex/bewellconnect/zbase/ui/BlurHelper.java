/*
 * Produces blurred copies of bitmaps with the RenderScript intrinsic blur. Each method first
 * shrinks the source, so the blur runs on fewer pixels and spreads further relative to the image.
 * It then blurs from one allocation into another, copies the result into a new bitmap, and
 * destroys the RenderScript objects it created before returning. The two methods differ only in
 * scale factor and radius.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurHelper {

    /**
     * Fraction applied to both sides before blurring: a 1000x500 source becomes Math.round(400.0)
     * x Math.round(200.0), so 400x200. A 1-pixel side rounds to 0, and createScaledBitmap then
     * throws.
     */
    private static final float BITMAP_SCALE = 0.4f;
    /**
     * Radius in pixels of the scaled bitmap; the intrinsic accepts values above 0 up to 25.
     */
    private static final float BLUR_RADIUS = 7.5f;

    public static Bitmap blur(Context context, Bitmap src) {

        Bitmap inBitmap = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * BITMAP_SCALE),
                Math.round(src.getHeight() * BITMAP_SCALE), false);
        // The output is created from the scaled copy so that both allocations share its size and
        // config.
        Bitmap outBitmap = Bitmap.createBitmap(inBitmap);

        RenderScript rs = RenderScript.create(context);
        // The U8_4 element matches bitmaps with four bytes per pixel, such as ARGB_8888.
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);

        intrinsicBlur.setRadius(BLUR_RADIUS);
        intrinsicBlur.setInput(tmpIn);
        intrinsicBlur.forEach(tmpOut);

        // Without this copy-back, outBitmap would still hold the unblurred scaled pixels.
        tmpOut.copyTo(outBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        intrinsicBlur.destroy();
        rs.destroy();

        return outBitmap;
    }

    // Stronger blur on a smaller scaled copy than blur()
    public static Bitmap blurProfilePicture(Context context, Bitmap src) {

        // A 1000x500 source becomes 250x125 here.
        Bitmap inBitmap = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * 0.25f),
                Math.round(src.getHeight() * 0.25f), false);
        Bitmap outBitmap = Bitmap.createBitmap(inBitmap);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);

        // 25 is the largest radius the intrinsic accepts.
        intrinsicBlur.setRadius(25.0f);
        intrinsicBlur.setInput(tmpIn);
        intrinsicBlur.forEach(tmpOut);

        tmpOut.copyTo(outBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        intrinsicBlur.destroy();
        rs.destroy();

        return outBitmap;
    }
}
