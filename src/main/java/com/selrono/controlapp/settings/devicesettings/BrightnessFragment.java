/*
 * Shows one tappable image row per brightness level and forwards taps to BrightnessPresenter,
 * which stores the chosen level and calls back to refresh which rows appear selected. The
 * presenter's level list decides how many rows exist. Each row's image view takes its list index
 * as its view id, so both click handling and later lookups rely on the id being equal to the
 * index.
 */
package com.selrono.controlapp.settings.devicesettings;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrono.controlapp.R;
import com.selrono.controlapp.common.ToolbarFragment;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(BrightnessPresenter.class)
public class BrightnessFragment extends ToolbarFragment<BrightnessPresenter>
        implements View.OnClickListener {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        LinearLayout linearLayout = new LinearLayout(context);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // One row per brightness level; the row's view id is its level index
        for (int i = 0; i < getPresenter().getButtonsCount(); i++) {
            FrameLayout buttonContainer = (FrameLayout)
                    LayoutInflater.from(context).inflate(R.layout.brightness_config_row, linearLayout, false);
            ImageView imageView = buttonContainer.findViewById(R.id.level);
            imageView.setId(i);
            imageView.setOnClickListener(this);
            linearLayout.addView(buttonContainer);
        }
        return linearLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSlideDownEnabled(false);
    }

    @Override
    public void onClick(View view) {
        getPresenter().onButtonClick(view.getId());
    }

    /**
     * Marks the row at position and every row after it as selected, and earlier rows as not
     * selected. Because the presenter orders the levels from very high to very low, choosing
     * MEDIUM (index 2) selects rows 2, 3 and 4. A position of -1, as when the current brightness
     * is not in the list, selects every row.
     */
    public void updateCheckedItems(int position) {
        for (int i = 0; i < getPresenter().getButtonsCount(); i++) {
            ImageView imageView = getView().findViewById(i);
            if (i >= position) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
            }
        }
    }

}
