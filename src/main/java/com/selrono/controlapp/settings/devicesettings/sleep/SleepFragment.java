/*
 * Shows a list of sleep-time radio buttons and passes the user's choice to SleepPresenter.
 * onCreateContentView adds one button for each presenter entry and uses the button's position as
 * its view id, so view ids, label positions and presenter list indices all match. The presenter
 * selects the current button through check. Every checked change, including one caused by check,
 * goes back to onItemCheckedChanged.
 */
package com.selrono.controlapp.settings.devicesettings.sleep;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selrono.controlapp.R;
import com.selrono.controlapp.common.ToolbarFragment;
import com.selrono.style.text.SavantFont;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(SleepPresenter.class)
public class SleepFragment extends ToolbarFragment<SleepPresenter> implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mButtonGroup;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_button_group,container,false);
        Context context = getContext();
        mButtonGroup = view.findViewById(R.id.button_group);
        mButtonGroup.setOnCheckedChangeListener(this);

        String[] names = getContext().getResources().getStringArray(R.array.sleep_time_strings);

        // The sleep_time_strings array must have at least getButtonsCount entries, or names[i]
        // throws ArrayIndexOutOfBoundsException; with the five presenter times, labels 0 to 4 are
        // read.
        for(int i=0; i<getPresenter().getButtonsCount(); i++) {
            RadioButton button = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radio_button_row,mButtonGroup,false);
            SavantFont.setTypeFaceFromType(button,3);
            button.setId(i);
            button.setText(names[i]);
            mButtonGroup.addView(button);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSlideDownEnabled(false);
    }

    public void check(int index){
        mButtonGroup.check(index);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the position set by setId above, so the presenter can use it directly as a
        // list index.
        getPresenter().onItemCheckedChanged(checkedId);
    }
}
