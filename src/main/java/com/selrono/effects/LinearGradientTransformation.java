/*
 * Composes a shader, typically a gradient, over a Picasso-loaded image and returns the result as a
 * new bitmap of the same size and config. The key comes from the given string, or from the
 * shader's toString when none is given, so that string decides which results Picasso's cache
 * treats as equal.
 */
package com.selrono.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class LinearGradientTransformation implements Transformation {

    private String mKey;
    private Shader mGradient;

    public LinearGradientTransformation(Shader gradient) {
        this(gradient, gradient.toString());
    }

    public LinearGradientTransformation(Shader gradient, String gradientKey) {
        mGradient = gradient;
        mKey = gradientKey;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

        if (mGradient != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            BitmapShader shader = new BitmapShader(source,
                    Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);

            Matrix matrix = new Matrix();
            // Scaling by the bitmap size lays the shader out in unit coordinates, so a point at
            // (1, 1) maps to (200, 300) on a 200 by 300 image. Each call overwrites the local
            // matrix on the shared shader.
            matrix.setScale(source.getWidth(), source.getHeight());
            mGradient.setLocalMatrix(matrix);

            ComposeShader composeShader = new ComposeShader(shader,
                    mGradient,
                    PorterDuff.Mode.SRC_OVER);

            paint.setShader(composeShader);

            Canvas canvas = new Canvas(bitmap);
            paint.setShader(composeShader);
            canvas.drawPaint(paint);
        }

        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return LinearGradientTransformation.class.getCanonicalName() + "gradient" + mKey;
    }
}
