/*
 * Holds the ordered sleep durations behind SleepFragment's buttons and converts between a button
 * index and a PanelConfiguration sleep time. onCreate fills the list and reads the stored time.
 * Once a view is attached, it sets up the toolbar and checks the matching button. Choosing a
 * button writes the time at that index back through setSleepTime.
 */
package com.selrono.controlapp.settings.devicesettings.sleep;

import android.os.Bundle;
import android.view.View;

import com.selrono.controlapp.R;
import com.selrono.controlapp.settings.devicesettings.PanelConfiguration;
import com.selrono.elements.presenters.ToolbarFragmentPresenter;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.List;

public class SleepPresenter extends ToolbarFragmentPresenter<SleepFragment> {

    private List<Integer> mSleepTimes;

    @Override
    protected void onCreate(Bundle savedState, boolean restored) {
        super.onCreate(savedState, restored);
        // sleep times in milliseconds, in the order of the buttons
        mSleepTimes = new ArrayList<>();
        mSleepTimes.add(PanelConfiguration.SleepTime.SECONDS_30);
        mSleepTimes.add(PanelConfiguration.SleepTime.MINUTES_1);
        mSleepTimes.add(PanelConfiguration.SleepTime.MINUTES_2);
        mSleepTimes.add(PanelConfiguration.SleepTime.MINUTES_5);
        mSleepTimes.add(PanelConfiguration.SleepTime.MINUTES_10);

        int time = PanelConfiguration.getSleepTime();

        executeOnView((view) -> {
            SavantToolbar toolbar = view.getToolbar();
            if(toolbar != null) {
                toolbar.withLeftIcon(R.drawable.ic_left_48, true);
                toolbar.withTitle(R.string.settings_sleep);
            }
            // If the stored time is not in the list, getId returns -1, and RadioGroup.check(-1)
            // leaves no button selected.
            view.check(getId(time));
        });
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
        super.onToolbarItemClicked(view, type);
        if (type == SavantToolbar.ButtonType.LEFT) {
            executeOnView((v)-> v.getActivity().onBackPressed());
        }
    }

    private int getId(int sleepTime) {
        for(Integer item: mSleepTimes){
            // Unboxes and compares by int value. The scan runs in order, so indexOf returns this
            // same position; for example, a stored time equal to MINUTES_2 gives index 2.
            if(sleepTime == item){
                return mSleepTimes.indexOf(item);
            }
        }
        return -1;
    }

    public int getButtonsCount(){
        return mSleepTimes.size();
    }

    public void onItemCheckedChanged(int index){
        // RadioGroup reports -1 when its selection is cleared, so without this guard
        // mSleepTimes.get would throw.
        if (index < 0) {
            return;
        }
        PanelConfiguration.setSleepTime(mSleepTimes.get(index));
    }

}
