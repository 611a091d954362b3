/*
 * Blurs a Picasso-loaded bitmap with the RenderScript blur intrinsic, using the RenderScript
 * instance shared through RenderEffect. The context is held weakly, so once it has been collected
 * transform hands back the source unblurred. The key includes the radius, so bitmaps blurred with
 * different radii are cached separately.
 */
package com.selrono.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;

/**
 * We limit the effect to a 25f max radius since that is the limit of the
 * RenderScript blur intrinsic
 */
public class BlurTransformation implements Transformation {
    private float mRadius;

    private WeakReference<Context> mContextRef;

    public BlurTransformation(Context context, float radius) {
        mContextRef = new WeakReference<>(context);
        // Radii above the limit are clamped, so 40f becomes 25f while 10f is kept; smaller values,
        // including zero or negatives, pass through unchanged.
        mRadius = (Float.compare(radius, 25f) > 0) ? 25f : radius;
    }

    public BlurTransformation(Context context, int radius) {
        this(context, (float) radius);
    }


    @Override
    public Bitmap transform(Bitmap bitmap) {
        Context context = mContextRef.get();
        if (context == null) {
            return bitmap;
        }

        Bitmap output;
        Bitmap input = bitmap;

        // Ensure the bitmap is aligned properly, otherwise
        // RenderScript will throw an exception
        int alignBy = 4;
        int rem = bitmap.getWidth() % alignBy;

        // Example: a 103 by 60 bitmap has remainder 3, so it is scaled to width 100 and height 60
        // / 103 * 100 = 58.25, truncated to 58.
        if (rem != 0) {

            // Preserving height aspect ratio
            int width = bitmap.getWidth() - rem;
            double height = (double) bitmap.getHeight() / (double) bitmap.getWidth() * width;

            input = Bitmap.createScaledBitmap(bitmap, width, (int) height, false);
            output = Bitmap.createBitmap(input.getWidth(),
                    input.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        RenderScript sharedRender = RenderEffect.sharedRender(context);

        Allocation inAlloc = Allocation.createFromBitmap(sharedRender, input,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_GRAPHICS_TEXTURE);

        Allocation outAlloc = Allocation.createFromBitmap(sharedRender, output);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(sharedRender, Element.U8_4(sharedRender));
        blur.setInput(inAlloc);
        blur.setRadius(mRadius);
        blur.forEach(outAlloc);
        outAlloc.copyTo(output);
        inAlloc.destroy();
        outAlloc.destroy();
        blur.destroy();

        // Only a scaled copy made above is recycled here. The source is recycled on every path
        // past the context check, as Picasso expects when a transformation returns a new bitmap.
        if (input != bitmap) {
            input.recycle();
        }
        bitmap.recycle();

        return output;
    }

    @Override
    public String key() {
        return BlurTransformation.class.getCanonicalName() + ", radius : " + mRadius;
    }
}
