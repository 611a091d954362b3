/*
 * Draws a drawable over a copy of a Picasso-loaded image, stretched to the image's full size; the
 * drawable is inflated from an XML resource on every call. If inflation fails, the error is logged
 * and the source comes back untouched and unrecycled.
 */
package com.selrono.effects;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.squareup.picasso.Transformation;

public class XMLDrawableTransformation implements Transformation {

    private int mXmlResId;

    private Context mContext;

    public XMLDrawableTransformation(Context context, int xmlResId) {
        mContext = context;
        mXmlResId = xmlResId;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Drawable drawable = null;
        XmlResourceParser parser = null;

        try {
            parser = mContext.getResources().getXml(mXmlResId);
            drawable = Drawable.createFromXml(mContext.getResources(), parser);
        } catch (Exception e) {
            Log.w(key(), e.getMessage());
        } finally {
            // The parser is closed here so it is released whether inflation succeeded or threw.
            if (parser != null)
                parser.close();
        }

        if (drawable != null) {
            int width = source.getWidth();
            int height = source.getHeight();

            // A mutable ARGB_8888 copy is needed because a Canvas can only draw into a mutable
            // bitmap. The source is then recycled because a new bitmap is returned.
            Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(output);

            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);

            source.recycle();

            return output;
        } else
            return source;

    }


    @Override
    public String key() {
        return XMLDrawableTransformation.class.getSimpleName() + " - XML resource id : " + mXmlResId;
    }
}
