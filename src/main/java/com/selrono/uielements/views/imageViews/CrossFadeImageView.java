package com.selrono.uielements.views.imageViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrono.savantelements.R;

/**
 * A view that can switch out two {@link ImageView} instances and cross fade
 * between them, instead of instantly snapping from one image to the next.
 */
public class CrossFadeImageView extends FrameLayout
{

    /**
     * Indexed by the integer value of the scaleType attribute, so this order must match that
     * attribute's values; 6 selects CENTER_CROP, and a value above 7 throws.
     */
    private static final ImageView.ScaleType[] sScaleTypeArray = 
        {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
        };

	private ImageView mImageViewA;
	private ImageView mImageViewB;
	/**
	 * Always mImageViewA or mImageViewB; the other one is the hidden child that the next crossfade
	 * loads into.
	 */
	private ImageView mImageViewCurrent;	
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * In milliseconds; the same default is passed when reading the fadeDuration attribute.
     */
    private int mFadeDuration = 350;
    
    /**
     * Starts false, so layout requests are dropped until one of the image setters below has run
     * once.
     */
    private boolean mRequestLayout = false;

    /**
     * Constructor overload.
     * 
     * @param context Context.
     * @param attrs Attributes.
     */
    public CrossFadeImageView(Context context, AttributeSet attrs) 
    {
		super(context, attrs);

		init( context, attrs );
	}
	
	/**
	 * Setup arguments.
	 * 
	 * @param context Context.
	 * @param attrs Attributes.
	 */
	protected void init( Context context, AttributeSet attrs )
	{
		// Initialize the views
		initViews( context );
		
		// Handle the attributes
		if(context == null || attrs == null)
			return;
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CrossFadeImageView);
        setFadeDuration(a.getInt(R.styleable.CrossFadeImageView_fadeDuration, 350));
        // -1 means the attribute is absent, which keeps the CENTER_CROP default.
        int scaleTypeValue = a.getInt(R.styleable.CrossFadeImageView_scaleType, -1);
        if(scaleTypeValue >= 0)
        	setScaleType(sScaleTypeArray[scaleTypeValue]);        
        // The attributes are read before recycling, since the array must not be used afterwards.
        a.recycle();
	}
	
	/**
	 * Initialize our views.
	 * 
	 * @param context Context.
	 */
	protected void initViews( Context context )
	{
		// Setup our child image views
		mImageViewA = new ImageView(context);
		LayoutParams params1 = (FrameLayout.LayoutParams)mImageViewA.getLayoutParams();
		if ( params1 == null )
		{
			params1 = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		}
		else
		{
			params1.width = LayoutParams.MATCH_PARENT;
			params1.height = LayoutParams.MATCH_PARENT;
		}
		mImageViewA.setLayoutParams(params1);
		mImageViewB = new ImageView(context);
		LayoutParams params2 = (FrameLayout.LayoutParams)mImageViewA.getLayoutParams();
		if ( params2 == null )
		{
			params2 = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		}
		else
		{
			params2.width = LayoutParams.MATCH_PARENT;
			params2.height = LayoutParams.MATCH_PARENT;
		}
		mImageViewA.setLayoutParams(params1);
		
		// Set scale types
		setScaleType(mScaleType);
		
		// Hide the second image
		mImageViewA.setAlpha(1f);
		// B starts fully transparent, so only A shows until the first crossfade.
		mImageViewB.setAlpha(0f);
		
		// Set the first image as the visible one (for starters)
		mImageViewCurrent = mImageViewA;
		addView( mImageViewCurrent );
		// B is added second, so it draws above A; the alpha values alone decide which image is
		// visible.
		addView( mImageViewB );
	}
	
	/**
	 * Get our scale type.
	 */
	public ImageView.ScaleType getScaleType()
	{
		return this.mScaleType;
	}
	
	/**
	 * Set our scale type.
	 * 
	 * @param scaleType The scale type.
	 */
	public void setScaleType(ImageView.ScaleType scaleType)
	{
		if ( mScaleType == null )
		{
			return;
		}
		
		mScaleType = scaleType;
		if ( mImageViewA != null )
		{
			mImageViewA.setScaleType(scaleType);
		}
		if ( mImageViewB != null )
		{
			mImageViewB.setScaleType(mScaleType);
		}
	}
	
	/**
	 * Get our fade duration.
     *
	 * @return The fade duration in milliseconds.
	 */
	public int getFadeDuration()
	{
		return mFadeDuration;
	}
	
	/**
	 * Set our fade duration.
	 * 
	 * @param fadeDuration The fade duration in milliseconds.
     */
	public void setFadeDuration(int fadeDuration)
	{
		mFadeDuration = fadeDuration;
	}
	
	/**
	 * Get the image that is currently shown.
	 * 
	 * @return Our currently shown {@link ImageView}.
     */
	public ImageView getCurrentImageView()
	{
		return mImageViewCurrent;
	}
	
	/**
	 * Get the image view that is next to show.
	 * 
	 * @return Our next {@link ImageView}.
     */
	public ImageView getNextImageView()
	{
		// Always the other of the two children, so this flips as soon as mImageViewCurrent is
		// reassigned.
		return (mImageViewCurrent == mImageViewA) ? mImageViewB : mImageViewA;
	}
	
	/**
	 * Crossfade to a new {@link Bitmap}.
	 * 
	 * @param bitmap The new {@link Bitmap}.
     */
	public void crossfadeImageBitmap( Bitmap bitmap )
	{
        // Layout requests raised while the hidden child takes its new drawable are dropped; the
        // swap itself happens later, in the animation listener.
        mRequestLayout = false;
		setBitmapWithCrossFadeEffect(bitmap);
        mRequestLayout = true;
	}
	
	/**
	 * Set the {@link Bitmap} on the currently shown view without crossfading.
	 *
	 * @param bitmap The new {@link Bitmap}.
     */
	public void setImageBitmap( Bitmap bitmap )
	{
        mRequestLayout = false;

		if ( bitmap != null )
		{
			// A null bitmap clears the current image instead of wrapping it.
			mImageViewCurrent.setImageDrawable( new BitmapDrawable( getContext().getResources(), bitmap ) );
		}
		else
		{
			mImageViewCurrent.setImageDrawable( null );
		}		

        mRequestLayout = true;
	}
	
	/**
	 * Set our drawable with no crossfade.
	 * 
	 * @param drawable The new {@link Drawable}.
     */
	public void setImageDrawable( Drawable drawable )
	{
        mRequestLayout = false;
		mImageViewCurrent.setImageDrawable( drawable );
        mRequestLayout = true;
	}
	
	/**
	 * Set our drawable with no crossfade.
	 * 
	 * @param resId The new {@link Drawable} resource ID.
     */
	public void setImageResource( int resId )
	{
        mRequestLayout = false;
		mImageViewCurrent.setImageResource(resId);
        mRequestLayout = true;
	}
	
	/**
	 * Crossfade to the new {@link Bitmap}.
	 * 
	 * @param bitmap The new {@link Bitmap}.
     */
	public void setBitmapWithCrossFadeEffect( Bitmap bitmap )
	{
		final Drawable drawable = new BitmapDrawable( getContext().getResources(), bitmap );
		setDrawableWithCrossFadeEffect( drawable );
	}
	
	/**
	 * Start a crossfade on the currently set drawables.
     */
	public void startFadeAnimation()
	{
		// Clearing the listener matters because a view keeps its last listener, and this view may
		// have been the one fading in last time; otherwise the swap could run twice.
		getCurrentImageView()
			.animate()
			.alpha(0f)
			.setDuration(mFadeDuration)
			.setListener(null);
		// This is the only listener that swaps, so mImageViewCurrent changes once per fade.
		getNextImageView()
			.animate()
			.alpha(1f)
			.setDuration(mFadeDuration)
			.setListener( new AnimatorListenerAdapter() {
				private boolean mCancelled = false;

				@Override
				public void onAnimationStart(Animator animation) 
				{	
					// Set layer type to enable hardware acceleration
					setLayerType(View.LAYER_TYPE_HARDWARE, null);			
				}				
					
				@Override
				public void onAnimationEnd(Animator animation) 
				{
					// A cancelled fade has already swapped in onAnimationCancel.
					if ( mCancelled )
					{
						return;
					}
					// The swap must come first, because getNextImageView() is derived from
					// mImageViewCurrent; the alphas are then forced to exactly 1 and 0.
					mImageViewCurrent = getNextImageView();
					getCurrentImageView().setAlpha(1f);
					getNextImageView().setAlpha(0f);
					
					// Disable hardware acceleration
					setLayerType(View.LAYER_TYPE_NONE, null);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) 
				{
					// A cancelled fade still swaps, so the image that was fading in becomes
					// current at full alpha.
					mCancelled = true;
					mImageViewCurrent = getNextImageView();
					getCurrentImageView().setAlpha(1f);
					getNextImageView().setAlpha(0f);
					
					// Disable hardware acceleration
					setLayerType(View.LAYER_TYPE_NONE, null);
				}
			});
	}
	
	/**
	 * Crossfade to the new {@link Drawable}.
	 * 
	 * @param drawable The new {@link Drawable}.
     */
	public void setDrawableWithCrossFadeEffect( Drawable drawable )
	{		
		// A running fade is cancelled first, so its swap happens before the hidden view is chosen
		getNextImageView().animate().cancel();
		// Load the drawable into the hidden view
		getNextImageView().setImageDrawable(drawable);
		
		startFadeAnimation();
	}	
	
	/**
	 * Override {@link View#requestLayout()} to prevent requesting layout when
	 * a new image is set or the drawable's bounds change. This prevents unnecessary
	 * calls to {@link View#measure(int, int)}, {@link View#layout(int, int, int, int)},
	 * and {@link View#draw(android.graphics.Canvas)}.
     */
    @Override
    public void requestLayout() 
    {    	
        if ( mRequestLayout )
        {
            super.requestLayout();
        }
    }

}
