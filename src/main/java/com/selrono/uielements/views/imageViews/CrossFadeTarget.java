package com.selrono.uielements.views.imageViews;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target implementation that causes a {@link CrossFadeImageView} to
 * perform some kind of fade effect. 
 */
public class CrossFadeTarget implements Target
{

	private final CrossFadeImageView mImageView;
	
	/**
	 * False by default, so loads replace the image without fading until setFadeOn(true) is called.
	 */
	private boolean mFadeOn;
	
	public CrossFadeTarget( CrossFadeImageView imageView )
	{
		mImageView = imageView;
	}
	
	/**
	 * A failed load leaves the image currently shown untouched.
	 */
	@Override
	public void onBitmapFailed(final Exception e, final Drawable errorDrawable)
	{
		// no-op
	}

	@Override
	public void onPrepareLoad(final Drawable placeHolderDrawable)
	{
		// no-op
	}	

	public void setFadeOn( boolean fadeOn )
	{
		mFadeOn = fadeOn;
	}
	
	@Override
	public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from)
	{		
		// Set the image
		if ( mFadeOn )
		{
			// Both paths drop layout requests while the new bitmap is set.
			mImageView.crossfadeImageBitmap(bitmap);
		}
		else
		{
			mImageView.setImageBitmap(bitmap);
		}
	}

}
