/*
 * Builds the door-lock popup that lets the user lock or unlock one door, or every door at once.
 * newInstance packs the door entities and a home-detail flag into the arguments bundle, and
 * DoorLockMicroInteractionPresenter reads the entities from there. onCreateDialog hands the flag
 * to the presenter so it can add a "Whole Home" scope before the base dialog is built. The top row
 * shows Lock and Unlock labels, and the presenter's handleOnTopRowClicked maps those two positions
 * to commands.
 */
package com.selrono.controlapp.services.security.locks;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.common.MicroInteractionFragment;
import com.selrono.core.data.SavantEntities;
import com.selrono.style.text.SavantFont;

import java.util.ArrayList;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(DoorLockMicroInteractionPresenter.class)
public class DoorLockMicroInteractionFragment extends MicroInteractionFragment<DoorLockMicroInteractionPresenter> {
    /**
     * Must match the presenter's own MODEL key, since the presenter reads the door list back from
     * the arguments under this name.
     */
    private final static String MODEL = "model";
    private final static String FROM_HOME_DETAIL = "from_home_detail";

    public static DoorLockMicroInteractionFragment newInstance(
            ArrayList<SavantEntities.DoorLockEntity> doors,
            View anchor,
            boolean fromHomeDetail) {

        final DoorLockMicroInteractionFragment fragment = new DoorLockMicroInteractionFragment();
        // The bundle from buildBundle already carries the anchor data, so the extra keys are added
        // to it rather than to a new bundle.
        final Bundle args = buildBundle(anchor);
        args.putParcelableArrayList(MODEL, doors);
        args.putBoolean(FROM_HOME_DETAIL, fromHomeDetail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on newInstance having set the arguments.
        final boolean fromHomeDetail = getArguments().getBoolean(FROM_HOME_DETAIL);
        // Called before super.onCreateDialog, so the presenter's item list, with or without the
        // Whole Home entry, is settled before the base dialog is created.
        getPresenter().addWholeHomeOption(fromHomeDetail);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected View getTopView(int row, int position) {
        // Stays null for any position other than 0 and 1.
        TextView button = null;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        // Position 0 is Lock and 1 is Unlock, the same order the presenter's handleOnTopRowClicked
        // uses. The presenter reports two top-row positions.
        switch (position) {
            case 0:
                button = new TextView(getActivity());
                button.setText(R.string.lock);
                button.setLayoutParams(layoutParams);
                SavantFont.setTypeFaceFromType(button, 6);
                button.setTextColor(getResources().getColor(R.color.color02shade01));
                button.setAllCaps(true);
                break;
            case 1:
                button = new TextView(getActivity());
                button.setText(R.string.unlock);
                button.setLayoutParams(layoutParams);
                SavantFont.setTypeFaceFromType(button, 6);
                button.setTextColor(getResources().getColor(R.color.color02shade01));
                button.setAllCaps(true);
                break;
        }

        // Any other position gets an empty placeholder view
        final View view = button != null ? button : new View(getContext());

        // The returned view takes no clicks or focus and has a transparent background, so it
        // serves only as a label.
        view.setClickable(false);
        view.setFocusable(false);
        view.setBackgroundResource(R.drawable.transparent);
        return view;
    }
}
