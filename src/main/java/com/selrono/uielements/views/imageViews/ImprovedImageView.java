package com.selrono.uielements.views.imageViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImprovedImageView extends AppCompatImageView
{

    /**
     * True by default, so this view lays out normally except during the NoRequestLayout setters.
     */
    private boolean mRequestLayout = true;

    public ImprovedImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);

        // Let layout requests go through
        mRequestLayout = true;
    }

    public ImprovedImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * The layout request that setImageBitmap raises is dropped, so a same-sized image only
     * redraws; the flag is turned back on afterwards.
     */
    public void setImageBitmapNoRequestLayout( Bitmap bitmap )
    {
        // No-op on request layout
        mRequestLayout = false;

        setImageBitmap( bitmap );

        // Let layout requests go through again
        mRequestLayout = true;
    }

    public void setImageDrawableNoRequestLayout( Drawable drawable )
    {
        mRequestLayout = false;

        setImageDrawable( drawable );

        mRequestLayout = true;
    }

    public void setImageResourceNoRequestLayout( int resId )
    {
        mRequestLayout = false;

        setImageResource( resId );

        mRequestLayout = true;
    }

    /**
     * Override {@link View#requestLayout()} to prevent requesting layout when
     * a new image is set or the drawable's bounds change. This prevents unnecessary
     * calls to {@link View#measure(int, int)}, {@link View#layout(int, int, int, int)},
     * and {@link View#draw(android.graphics.Canvas)}.
     */
    @Override
    public void requestLayout() {
        if ( mRequestLayout )
        {
            super.requestLayout();
        }
    }
	
}
