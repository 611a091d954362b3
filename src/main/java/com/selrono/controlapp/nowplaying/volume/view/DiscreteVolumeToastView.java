/*
 * Popup showing a room name above a percentage label and a progress bar fixed to 0–100. Every
 * progress setter writes the bar and the label together so they match; setProgressUp and
 * setProgressDown step the bar's current value by 2 and clamp it to the bar's range. setText
 * replaces only the label and leaves the bar unchanged.
 */
package com.selrono.controlapp.nowplaying.volume.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.selrono.controlapp.R;
import com.selrono.core.data.room.Room;
import com.selrono.style.text.SavantFontTextView;

public class DiscreteVolumeToastView extends RelativeLayout {
    private SavantFontTextView mRoomName;
    private SavantFontTextView mValuePopupInfo;
    private ProgressBar mProgressBar;

    public DiscreteVolumeToastView(final Context context) {
        super(context);

        inflate(context, R.layout.room_volume_popup, this);

        mRoomName = findViewById(R.id.room_name);
        mRoomName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.h8));
        mRoomName.setTextColor(context.getResources().getColor(R.color.color05shade01));

        mValuePopupInfo = findViewById(R.id.percentage_text);
        mValuePopupInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.h10));
        mValuePopupInfo.setTextColor(context.getResources().getColor(R.color.color04shade01));

        // The bar is looked up through the pro build's R class, unlike the other two views.
        mProgressBar = findViewById(com.selrono.controlapp.pro.R.id.progressBar);
        mProgressBar.setMax(100);
        mProgressBar.setIndeterminate(false);
        mProgressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.hard_button_volume_progress_bg));
    }

    public void setText(final String text) {
        mValuePopupInfo.setText(text);
    }

    public void setProgress(final int progress) {
        mProgressBar.setProgress(progress);
        mValuePopupInfo.setText(progress + "%");
    }

    public void setProgressUp() {
        // The step is 2 and is clamped at the top, e.g. 99 becomes 100 and 100 stays 100.
        int progress = Math.min(getProgress() + 2, 100);
        mProgressBar.setProgress(progress);
        mValuePopupInfo.setText(progress + "%");
    }

    public void setProgressDown() {
        // Clamped at the bottom the same way, e.g. 1 becomes 0.
        int progress = Math.max(getProgress() - 2, 0);
        mProgressBar.setProgress(progress);
        mValuePopupInfo.setText(progress + "%");
    }

    public int getProgress() {
        return mProgressBar.getProgress();
    }

    public void setRoom(final Room room) {
        mRoomName.setText(room.toString());
    }
}
