/*
 * Lists the hold options from a string array resource and returns the one the user taps to the
 * host activity as a result code. The options are read once in onCreate and rebuilt as list items
 * on every resume via fetchData and loadData. The toolbar back item, Cancel and the option link
 * all close the screen, and only the first two set RESULT_CANCELED.
 */
package com.selrono.controlapp.services.hvac.climate;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.selection.GenericListFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClimateHoldListFragment extends GenericListFragment<ClimateType> {

    /**
     * Option labels in resource order. A label's index defines the result code, so both setResults
     * and the pre-checked item depend on this order.
     */
    private List<String> mHoldOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHoldOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.climate_hold_options)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SavantFontButton positiveButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        positiveButton.setText(getString(R.string.done));

        final Button negativeButton = (SavantFontButton) getView().findViewById(com.selrono.controlapp.pro.R.id.negative_button);
        if (negativeButton != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(getString(R.string.cancel));
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    protected boolean isAutoLoad() {
        return true;
    }

    @Override
    protected void onToolbarSetup(SavantToolbar toolbar) {
        toolbar.withSurTitle(toolbar.getResources().getString(R.string.climate));
    }

    @Override
    protected void onToolbarLeftItemClicked() {
        setResults(null);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected boolean displayLoader() {
        return false;
    }

    /**
     * Sets the result code to the option's index plus one. For example, picking the second option
     * gives 2, so every match sits above RESULT_CANCELED (0). A null item or a title that matches
     * no option leaves RESULT_CANCELED.
     */
    public void setResults(ClimateType climateType) {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            if (climateType != null) {
                // There is no break, so if labels repeat, the last matching index wins.
                for (int i = 0; i < mHoldOptions.size(); i++) {
                    if (TextUtils.equals(climateType.title(), mHoldOptions.get(i))) {
                        getActivity().setResult(i + 1);
                    }
                }
            }
            getActivity().finish();
        }
    }

    @Override
    protected ArrayList<ClimateType> getPreCheckedItems(ArrayList<ClimateType> climateTypes) {
        ArrayList<ClimateType> list = new ArrayList<>();
        // Needs at least one option. The first option is the default, and it is built with its
        // flag set true, unlike the items from loadData.
        list.add(new ClimateType(mHoldOptions.get(0), mHoldOptions.get(0), true));
        return list;
    }

    @Override
    protected void onSelectedItem(ClimateType item) {
        setResults(item);
    }

    @Override
    protected void onOptionLinkClicked() {
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is rebuilt from mHoldOptions each time the screen
        // comes back.
        fetchData(null);
    }

    @Override
    protected void loadData(String searchText) {
        // Ignores the search text and always lists every option in resource order.
        List<ClimateType> list = new ArrayList<>();
        for (String option : mHoldOptions) {
            list.add(new ClimateType(option, option, false));
        }
        onResultUpdate(list);
    }
}
