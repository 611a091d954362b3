/*
 * Volume-style row with a title, a seek bar and left and right image buttons. init inflates the
 * layout, gives the seek bar a layered progress drawable and registers the row itself as the click
 * handler for both buttons. onClick then forwards each press to a single EventListener, which
 * setEventListener also attaches to the seek bar. The remaining setters change the left icon and
 * its tint, the right button's visibility, the progress and the bar tint.
 */
package com.selrono.controlapp.view.listitems.nowplaying;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.ListViewItem;
import com.selrono.elements.utillities.ThemeUtils;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.progressbars.SavantSeekBar;

public class DiscreteControlListItemView extends ListViewItem implements View.OnClickListener{

    private SavantFontTextView mTitle;
    private SavantSeekBar mSeekBar;
    private ImageButton mLeftButton;
    private ImageButton mRightButton;
    private EventListener mListener;

    public DiscreteControlListItemView(Context context) {
        super(context);
    }

    public DiscreteControlListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscreteControlListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        RelativeLayout.inflate(context, R.layout.listview_item_discrete_controls, this);

        mTitle = findViewById(com.selrono.controlapp.pro.R.id.title_text);
        mTitle.setTextAppearance(context, getTextAppearance());
        // Applies whatever title the base class already holds at inflation time; later titles
        // arrive through setItemTitle.
        mTitle.setText(getItemTitle());

        mSeekBar = findViewById(R.id.seek_bar);
        // The drawable is fetched per view and cast to LayerDrawable. The cast throws if the
        // custom_seekbar_progress resource is not a layer list.
        LayerDrawable layerDrawable = (LayerDrawable)ContextCompat.getDrawable(context, R.drawable.custom_seekbar_progress);
        mSeekBar.setProgressDrawable(layerDrawable);

        mLeftButton = findViewById(com.selrono.controlapp.pro.R.id.btnLeft);
        mLeftButton.setOnClickListener(this);
        mRightButton = findViewById(com.selrono.controlapp.pro.R.id.btnRight);
        mRightButton.setOnClickListener(this);
    }

    /**
     * Dispatches by view id because both buttons share this listener. A press with no listener set
     * is dropped.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == com.selrono.controlapp.pro.R.id.btnLeft)
        {
            if(mListener != null)
            {
                mListener.onDiscreteLeftIconPressed();
            }
        }
        else if(v.getId() == com.selrono.controlapp.pro.R.id.btnRight)
        {
            if(mListener != null)
            {
                mListener.onDiscreteRightIconPressed();
            }
        }
    }

    @Override
    public void setItemTitle(CharSequence title) {
        super.setItemTitle(title);
        // An empty or null title collapses the title view instead of leaving a blank line.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        mTitle.setText(title);
    }

    public void setRightIconVisible(boolean visible)
    {
        mRightButton.setVisibility(visible ? VISIBLE : GONE);
    }
    public void setLeftIcon(int resourceId)
    {
        mLeftButton.setImageResource(resourceId);
    }
    public void setIconColorRes(int resourceId)
    {
        // resourceId is a colour resource, resolved against the current context; the tint applies
        // only to the left button.
        mLeftButton.setColorFilter(ContextCompat.getColor(getContext(), resourceId));
    }
    public void setProgress(int progress)
    {
        mSeekBar.setProgress(progress);
    }
    public void setProgressImmediate(int progress)
    {
        mSeekBar.setProgressImmediate(progress);
    }
    /**
     * Zero acts as a sentinel: it clears any tint rather than resolving colour resource 0.
     */
    public void setProgressBarTint(int colorRes) {
        if (colorRes != 0) {
            ThemeUtils.setProgressBarTint(mSeekBar, ContextCompat.getColor(getContext(), colorRes));
        } else {
            ThemeUtils.clearProgressBarTint(mSeekBar);
        }
    }

    /**
     * The same object receives the button callbacks and is passed to the seek bar as its change
     * listener, so both paths report to one place.
     */
    public void setEventListener(EventListener listener)
    {
        mListener = listener;
        mSeekBar.setOnSeekBarChangeListener(mListener);
    }

    public SavantSeekBar getSeekBar(){
        return mSeekBar;
    }

    /**
     * Extends the seek bar's own listener type, which is why setEventListener can hand it to the
     * seek bar directly. It adds callbacks for the two buttons, a single tap and a long press.
     */
    public interface EventListener extends SavantSeekBar.EventListener {
        void onDiscreteLeftIconPressed();
        void onDiscreteRightIconPressed();
        void onSeekBarSingleTap(SeekBar seekBar, int progress);
        void onSeekBarLongPress(SeekBar seekBar);
    }

}
