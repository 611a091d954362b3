/*
 * Picasso transformation that copies the source bitmap into a new ARGB_8888 bitmap of the same
 * size, drawing it through a PorterDuff color filter built from the set color; key() builds the
 * cache identity from that color.
 */
package com.selrono.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.squareup.picasso.Transformation;

/**
 * Lays a color over the image (SRC_ATOP keeps the image's transparency), e.g. a half black tint to
 * darken a background picture.
 */
public class ColorFilterTransformation implements Transformation {

    private final int mColor;

    public ColorFilterTransformation(int color) {
        mColor = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(source, 0, 0, paint);
        // Picasso expects a transformation that returns a new bitmap to recycle the source, so the
        // source must not be used after this.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "ColorFilterTransformation(color=" + mColor + ")";
    }
}
