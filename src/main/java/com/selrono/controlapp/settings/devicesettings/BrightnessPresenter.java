/*
 * Keeps the ordered list of brightness levels behind BrightnessFragment, applies a chosen level
 * through PanelConfiguration and tells the fragment which row to show as selected. The list is
 * built in onCreate, so getButtonsCount and onButtonClick depend on onCreate having run first.
 */
package com.selrono.controlapp.settings.devicesettings;

import android.os.Bundle;
import android.view.View;

import com.selrono.controlapp.R;
import com.selrono.elements.presenters.ToolbarFragmentPresenter;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.List;

public class BrightnessPresenter extends ToolbarFragmentPresenter<BrightnessFragment> {
    private List<Integer> mScreenValues;

    @Override
    protected void onCreate(Bundle savedState, boolean fromPause) {
        super.onCreate(savedState, fromPause);

        // The order runs from very high to very low, and a level's index here is both the
        // fragment's row id and the position passed to updateCheckedItems.
        mScreenValues = new ArrayList<>();
        mScreenValues.add(PanelConfiguration.Brightness.VERY_HIGH);
        mScreenValues.add(PanelConfiguration.Brightness.HIGH);
        mScreenValues.add(PanelConfiguration.Brightness.MEDIUM);
        mScreenValues.add(PanelConfiguration.Brightness.LOW);
        mScreenValues.add(PanelConfiguration.Brightness.VERY_LOW);

        executeOnView(fragment -> {
            SavantToolbar toolbar = fragment.getToolbar();
            if (toolbar != null) {
                toolbar.withLeftIcon(R.drawable.ic_left_48, true);
                toolbar.withTitle(R.string.settings_brightness);
            }

            // indexOf yields -1 when the stored brightness matches none of the five levels, which
            // leaves every row selected.
            fragment.updateCheckedItems(mScreenValues.indexOf(PanelConfiguration.getScreenBrightness()));
        });
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
        super.onToolbarItemClicked(view, type);

        if (type == SavantToolbar.ButtonType.LEFT) {
            executeOnView(brightnessFragment -> brightnessFragment.getActivity().onBackPressed());
        }
    }

    public int getButtonsCount() {
        return mScreenValues.size();
    }

    public void onButtonClick(int id) {
        PanelConfiguration.setScreenBrightness(mScreenValues.get(id));
        executeOnView(fragment -> fragment.updateCheckedItems(id));
    }
}
