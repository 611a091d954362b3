/*
 * Shows the ClimateType options prepared by EditScheduleFieldActivityForResult as a selectable
 * list and hands the chosen items back to that activity as its result. onCreate reads the list
 * type from the arguments to choose the result code, the toolbar title and, for Days and
 * Thermostats only, the label of an extra "all" row. onResume calls fetchData(null), and loadData
 * puts the "all" row at position 0 of the shared item list before passing it on. Clicks keep the
 * "all" row and the other rows in step, and confirming marks the chosen items checked and finishes
 * the activity with them in the "result_list" extra.
 */
package com.selrono.controlapp.services.hvac.climate.scheduling;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Constants;
import com.selrono.controlapp.services.hvac.climate.ClimateType;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.controlapp.view.selection.GenericListFragment;
import com.selrono.elements.utillities.ClimateUtils;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.List;

public class EditScheduleFieldListFragment extends GenericListFragment<ClimateType> {

    /**
     * Code passed to setResult; it stays 0 when the arguments hold no list type.
     */
    private int resultCode;
    private String titleString;
    /**
     * Label of the "all" row; it is null for Mode, and every header check in this class tests for
     * that null.
     */
    private String headerString;
    /**
     * Items taken from the arguments; loadData inserts the header into this same list and
     * setAllItemStatus edits it in place.
     */
    private List<ClimateType> mInitialValues;
    private List<ClimateType> mSelecteditems;

    /**
     * The caller must add "data_list" and "list_model" to the returned fragment's arguments before
     * it is created.
     */
    public static Fragment newInstance(Context context, boolean isSingleChoice) {
        return GenericListFragment.newInstance(context, EditScheduleFieldListFragment.class,
                isSingleChoice, context.getResources().getString(R.string.climate_thermostats_select), 0);
    }

    @Override
    protected boolean displayLoader() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            ClimateUtils.Type listModel = (ClimateUtils.Type) getArguments().getSerializable("list_model");

            if (listModel != null) {
                switch (listModel) {
                case Days:
                    mInitialValues = getArguments().getParcelableArrayList("data_list");
                    resultCode = Constants.RESULT_DAYS;
                    titleString = getString(R.string.climate_days);
                    headerString = getString(R.string.all_days);
                    break;
                case Thermostats:
                    mInitialValues = getArguments().getParcelableArrayList("data_list");
                    resultCode = Constants.RESULT_TSTATS;
                    titleString = getString(R.string.climate_thermostats);
                    headerString = getString(R.string.all_thermostats);
                    break;
                // Mode sets no header string, so its list gets no "all" row.
                case Mode:
                    mInitialValues = getArguments().getParcelableArrayList("data_list");
                    titleString = getString(R.string.climate_mode);
                    resultCode = Constants.RESULT_MODE;
                    break;
                }
            }
        }
    }

    @Override
    protected boolean isAutoLoad() {
        return true;
    }

    @Override
    protected String getListItemSubTitle(ClimateType item) {
        return item.getRoomString();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color01shade01));
        SavantFontButton okButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        okButton.setText(getString(R.string.done));
    }

    @Override
    protected SelectableListItemView getItemView(boolean isSingleChoice) {
        // Inflates the single-choice or multi-choice row layout, then tints the check or radio
        // drawable with color03shade01 using SRC_ATOP; any compound button that is not a check box
        // is cast to a radio button.
        SelectableTextListItemView listItemView = (SelectableTextListItemView) LayoutInflater.from(getActivity()).inflate(isSingleChoice ? R.layout.single_choice_item_schedule : R.layout.multi_choice_item_schedule, null, false);
        if (listItemView.getCompoundButton() instanceof AppCompatCheckBox) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) listItemView.getCompoundButton();
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.abc_btn_check_material);
            int color = ContextCompat.getColor(getActivity(), R.color.color03shade01);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            checkBox.setButtonDrawable(drawable);
        } else {
            AppCompatRadioButton radioButton = (AppCompatRadioButton) listItemView.getCompoundButton();
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.abc_btn_radio_material);
            int color = ContextCompat.getColor(getActivity(), R.color.color03shade01);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            radioButton.setButtonDrawable(drawable);
        }
        return listItemView;
    }

    @Override
    protected ArrayList<ClimateType> getPreCheckedItems(ArrayList<ClimateType> dataList) {
        // Items whose status is true start checked, and this includes the "all" row when loadData
        // found every item checked.
        ArrayList<ClimateType> preCheckedItems = new ArrayList<>();
        for (ClimateType items : dataList) {
            if (items.status)
                preCheckedItems.add(items);
        }

        return preCheckedItems;
    }

    /**
     * Sets every item in mInitialValues to the given state, the "all" row included.
     */
    public void setAllItemStatus(boolean status) {
        for (ClimateType t : mInitialValues) {
            t.status = status;
        }
    }

    @Override
    public void onItemClicked(int itemPosition, boolean checked) {
        // A click on the "all" row sets every item to its state and applies the whole list again
        // as the pre-selection before the base class handles the click itself.
        if (headerString != null && itemPosition == 0) {
            setAllItemStatus(checked);
            getAdapter().applyPreSelectedItems((ArrayList<ClimateType>) mInitialValues);
            notifyDataSetChanged();
            super.onItemClicked(itemPosition, checked);
            return;
        }

        super.onItemClicked(itemPosition, checked);
        // For any other row the header becomes checked only if every selection entry from index 1
        // on is true, since index 0 is the header's own slot. With four days, three checked and
        // one not, the loop stops at the unchecked one and the header turns unchecked.
        boolean hasAllValues = true;
        for (int i = 1; i < getAdapter().getSelectedItems().size(); i++) {
            hasAllValues &= getAdapter().getSelectedItems().valueAt(i);
            if (!hasAllValues) {
                break;
            }
        }
        // Mode has no "all" row, so the computed value is not stored.
        if (headerString != null) {
            getAdapter().getSelectedItems().put(0, hasAllValues);
            getAdapter().notifyItemChanged(0);
        }
    }

    @Override
    protected void onSelectedItems(List<ClimateType> selectedItems) {
        // Each chosen item is flagged checked so the calling activity reads status true on it.
        for (ClimateType t : selectedItems) {
            t.status = true;
        }
        mSelecteditems = selectedItems;
        finish();
    }

    @Override
    protected void onSelectedItem(ClimateType selectedItem) {
        selectedItem.status = true;
        mSelecteditems = new ArrayList<>();
        mSelecteditems.add(selectedItem);
        finish();
    }

    private void finish() {
        Intent intent = new Intent();
        // The cast needs mSelecteditems to be an ArrayList; onSelectedItem builds one, and
        // onSelectedItems stores whatever list the base class passes.
        intent.putParcelableArrayListExtra("result_list", (ArrayList<? extends Parcelable>) mSelecteditems);
        getActivity().setResult(resultCode, intent);
        getActivity().finish();
    }

    @Override
    protected void onOptionLinkClicked() {
        // Closes without calling setResult, so the activity reports the default cancelled result
        // with no data.
        getActivity().finish();
    }

    @Override
    protected void onToolbarSetup(SavantToolbar toolbar) {
        toolbar.withTitle(titleString);
        toolbar.getTitleText().setTextColor(ContextCompat.getColor(getActivity(), R.color.white_65));
    }

    @Override
    protected void loadData(String requestId) {
        if (headerString != null) {
            // onResume loads again each time and the header goes into mInitialValues itself, so
            // the title check at index 0 keeps it from being added twice. The header starts
            // checked only if every existing item is checked.
            if (mInitialValues != null && !mInitialValues.get(0).title().equals(headerString)) {
                boolean hasAllItems = true;
                for (ClimateType type : mInitialValues) {
                    if (!type.status) {
                        hasAllItems = false;
                        break;
                    }
                }
                mInitialValues.add(0, new ClimateType("header", headerString, hasAllItems));
            }
        }
        onResultUpdate(mInitialValues);
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchData(null);
    }
}
