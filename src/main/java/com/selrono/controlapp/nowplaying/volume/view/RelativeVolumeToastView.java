/*
 * Toast for relative (step) volume changes, built in code as a rounded background holding a
 * vertical wrapper with a name label above a plus or minus icon. The setRooms overloads show a
 * single room's name, or a formatted count for several rooms. volumeUp and volumeDown swap the
 * icon and start a short scale animation only when the direction changes or no animation is
 * attached, with isUp recording the last direction.
 */
package com.selrono.controlapp.nowplaying.volume.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrono.controlapp.R;
import com.selrono.core.data.room.Room;
import com.selrono.style.text.SavantFontTextView;

import java.util.HashSet;
import java.util.List;

public class RelativeVolumeToastView extends RelativeLayout {
    /**
     * Length in milliseconds of the scale animation that volumeUp and volumeDown play.
     */
    private static final int FADE_ANIMATION_DURATION = 200;

    private SavantFontTextView mNameLabel;
    private ImageView mVolumeIcon;

    /**
     * Starts false, so a first volumeDown animates only because the icon holds no animation yet.
     */
    private boolean isUp;

    public RelativeVolumeToastView(final Context context) {
        super(context);

        setBackgroundResource(R.drawable.rounded_corner_bg_color04);

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        // The wrapper has a fixed size from two dimension resources, and both children are centred
        // inside it.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.temp152), getResources().getDimensionPixelSize(R.dimen.temp69));
        wrapper.setLayoutParams(layoutParams);
        wrapper.setGravity(Gravity.CENTER);

        // Text
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.CENTER;

        // font style
        mNameLabel = new SavantFontTextView(context, Integer.valueOf(6));
        mNameLabel.setId(generateViewId());
        mNameLabel.setGravity(Gravity.CENTER);
        mNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.h8));
        mNameLabel.setTextColor(getResources().getColor(R.color.color05shade01));
        mNameLabel.setLayoutParams(textLayoutParams);


        // Icon
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.temp24), getResources().getDimensionPixelSize(R.dimen.temp24));
        imageLayoutParams.gravity = Gravity.CENTER;

        mVolumeIcon = new ImageView(context);
        mVolumeIcon.setId(generateViewId());
        mVolumeIcon.setImageResource(R.drawable.volume_toast_minus24);
        mVolumeIcon.setColorFilter(getResources().getColor(R.color.color04shade01));
        mVolumeIcon.setLayoutParams(imageLayoutParams);


        wrapper.addView(mNameLabel);
        wrapper.addView(mVolumeIcon);

        addView(wrapper);
    }

    public void setRooms(List<Room> rooms) {
        // With an empty list neither branch runs, so the label keeps whatever text it had.
        if (rooms.size() > 1) {
            mNameLabel.setText(String.format(getResources().getString(R.string.rooms_count), rooms.size()));
        } else if (rooms.size() == 1) {
            mNameLabel.setText(rooms.get(0).toString());
        }
    }

    public void setRoom(final Room room) {
        mNameLabel.setText(room.toString());
    }

    /**
     * Same rules as the List overload, but a single entry is shown as the raw string, and the
     * count is of distinct names.
     */
    public void setRooms(HashSet<String> rooms) {
        if (rooms.size() > 1) {
            mNameLabel.setText(String.format(getResources().getString(R.string.rooms_count), rooms.size()));
        } else if (rooms.size() == 1) {
            mNameLabel.setText(rooms.iterator().next());
        }
    }

    public void volumeUp() {
        mVolumeIcon.setImageResource(R.drawable.volume_toast_plus24);

        // Scales from 80% to full size around the icon's centre over FADE_ANIMATION_DURATION.
        ScaleAnimation fade_in = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fade_in.setDuration(FADE_ANIMATION_DURATION);

        // A run of presses in the same direction does not restart the animation while the icon
        // still holds one, and a change of direction always restarts it.
        if (mVolumeIcon.getAnimation() == null || !isUp)
            mVolumeIcon.startAnimation(fade_in);

        this.isUp = true;
    }

    public void volumeDown() {
        mVolumeIcon.setImageResource(R.drawable.volume_toast_minus24);

        ScaleAnimation fade_in = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fade_in.setDuration(FADE_ANIMATION_DURATION);

        // Mirror of volumeUp: it restarts only when no animation is attached or the previous call
        // was volumeUp.
        if (mVolumeIcon.getAnimation() == null || isUp)
            mVolumeIcon.startAnimation(fade_in);

        this.isUp = false;
    }
}
