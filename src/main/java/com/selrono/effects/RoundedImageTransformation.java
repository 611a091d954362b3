/*
 * Crops a Picasso-loaded image to a circle and can add a coloured ring and a centred white title
 * in the regular app font. transform draws in layers with one Paint and resets it before each new
 * style: first the image circle, then an optional shader circle, then the ring, then the text.
 */
package com.selrono.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.selrono.style.text.SavantFont;
import com.squareup.picasso.Transformation;

public class RoundedImageTransformation implements Transformation {

    private int mColor, mStrokeWidth, mTextSize;
    private String mTitle;

    private Shader mGradient;

    public RoundedImageTransformation() {
        this(0, 0);
    }

    public RoundedImageTransformation(int color, int strokeWidth) {
        mColor = color;
        mStrokeWidth = strokeWidth;
    }

    public RoundedImageTransformation(int color, int strokeWidth, String title, int textSize) {
        mColor = color;
        mStrokeWidth = strokeWidth;
        mTitle = title;
        mTextSize = textSize;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(
                source.getWidth(),
                source.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        // Centre and radius come from the canvas width, so a 200 by 200 image gives centre (100,
        // 100) and radius 100; on a wider image the circle runs past the top and bottom edges.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
                canvas.getWidth() / 2, paint);


        if (mGradient != null) {
            Matrix matrix = new Matrix();

            paint.reset();
            paint.setAntiAlias(true);
            paint.setShader(mGradient);

            matrix.setScale(canvas.getWidth(), canvas.getHeight());
            matrix.postTranslate(0, 0);
            mGradient.setLocalMatrix(matrix);

            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
                    canvas.getWidth() / 2, paint);
        }


        // With a zero stroke width the paint keeps its earlier fill settings, so the next line
        // simply draws the filled circle again.
        if (mStrokeWidth != 0) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(mColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
        }

        // The radius is pulled in by half the stroke so the ring stays inside the bitmap: width
        // 200 with stroke 6 gives radius 97 and a ring spanning 94 to 100.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
                canvas.getWidth() / 2 - mStrokeWidth / 2, paint);


        if (mTitle != null) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setTypeface(SavantFont.regular);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(mTextSize);

            int x = canvas.getWidth() / 2;
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down to centre the glyphs: with ascent -30 and descent 8 on a 200 pixel canvas, y =
            // 100 + 11 = 111.
            int y = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
            canvas.drawText(mTitle, x, y, paint);
        }

        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        // The key covers the colour, stroke width, text size and title.
        return RoundedImageTransformation.class.getCanonicalName() + mColor
                + "," + mStrokeWidth + "," + mTextSize + "," + mTitle;
    }

}
