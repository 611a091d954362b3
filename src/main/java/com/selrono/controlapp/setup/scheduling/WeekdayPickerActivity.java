/*
 * Shows a multi-select list of weekdays with an extra "all" entry, pre-checks the days passed in,
 * and returns the choice to the caller as a seven-element boolean array. The activity builds the
 * preselected items, and its PickerFragment supplies the full list and keeps the "all" entry in
 * step with the seven days. When the user confirms, the fragment hands the selection to
 * returnResults, which sets RESULT_OK and finishes.
 */
package com.selrono.controlapp.setup.scheduling;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;
import com.selrono.controlapp.view.selection.GenericListFragment;
import com.selrono.controlapp.view.selection.StringItem;

import java.util.ArrayList;
import java.util.List;

public class WeekdayPickerActivity extends FragmentWrapperActivity {

    /**
     * PRE_SELECTED carries a serializable array indexed from Sunday=0 to Saturday=6; SELECTED
     * carries the boolean[7] result in the same order.
     */
    public static final String PRE_SELECTED = "pre_selected";
    public static final String SELECTED = "selected_item";

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return GenericListFragment.newInstance(this, PickerFragment.class, (ArrayList<StringItem>) getPreselectedItems(), true, getString(R.string.days), R.drawable.img_home_mid);
    }

    /**
     * Entries that are not Boolean stay null and count as unselected. The array needs at least
     * seven entries, since indices 0 to 6 are read.
     */
    private List<StringItem> getPreselectedItems() {
        Boolean[] days = new Boolean[7];
        List<StringItem> list = new ArrayList<>();

        if (getIntent().getExtras() != null) {
            Object[] preselected = (Object[]) getIntent().getSerializableExtra(PRE_SELECTED);
            for (int i = 0; i < 7; i++) {
                if (preselected[i] instanceof Boolean) {
                    days[i] = (Boolean) preselected[i];
                }
            }
        }

        for (int i = 0; i < 7; i++) {
            if (Boolean.TRUE.equals(days[i])) {
                list.add(new StringItem(String.valueOf(i), getStringForType(i)));
            }
        }
        // When all seven days are set, the ALL item goes first so that it is pre-checked as well.
        if (list.size() == 7) {
            list.add(0, new StringItem(String.valueOf(ALL), getStringForType(ALL)));
        }
        return list;
    }

    /**
     * Day indices double as StringItem ids; ALL is 7, outside the day range.
     */
    public static final int SUNDAY = 0, MONDAY = 1, TUESDAY = 2, WEDNESDAY = 3, THURSDAY = 4, FRIDAY = 5, SATURDAY = 6, ALL = 7;

    private String getStringForType(int type) {
        switch (type) {
            case SUNDAY:
                return getString(R.string.sunday);
            case MONDAY:
                return getString(R.string.monday);
            case TUESDAY:
                return getString(R.string.tuesday);
            case WEDNESDAY:
                return getString(R.string.wednesday);
            case THURSDAY:
                return getString(R.string.thursday);
            case FRIDAY:
                return getString(R.string.friday);
            case SATURDAY:
                return getString(R.string.saturday);
        }
        return null;
    }

    /**
     * Day i is set when the selected list contains an item equal to one built with id i, so the
     * matching follows StringItem.equals.
     */
    public void returnResults(List<StringItem> items) {
        boolean[] selected = new boolean[7];
        for (int i = 0; i < 7; i++) {
            if (items.contains(new StringItem(String.valueOf(i), getString(R.string.all)))) {
                selected[i] = true;
            }
        }

        Intent data = new Intent();
        data.putExtra(SELECTED, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    public static class PickerFragment extends GenericListFragment<StringItem> {

        @Override
        protected void loadData(String filter) {
            // Order matters: ALL sits at position 0 and each day at its index plus one, which
            // onItemSelection relies on. The filter argument is ignored.
            List<StringItem> items = new ArrayList<>();
            items.add(new StringItem(String.valueOf(ALL), getString(R.string.all)));
            items.add(new StringItem(String.valueOf(SUNDAY), getString(R.string.sunday)));
            items.add(new StringItem(String.valueOf(MONDAY), getString(R.string.monday)));
            items.add(new StringItem(String.valueOf(TUESDAY), getString(R.string.tuesday)));
            items.add(new StringItem(String.valueOf(WEDNESDAY), getString(R.string.wednesday)));
            items.add(new StringItem(String.valueOf(THURSDAY), getString(R.string.thursday)));
            items.add(new StringItem(String.valueOf(FRIDAY), getString(R.string.friday)));
            items.add(new StringItem(String.valueOf(SATURDAY), getString(R.string.saturday)));
            onResultUpdate(items);
        }

        @Override
        protected void onSelectedItems(List<StringItem> items) {
            // The cast requires the fragment to be hosted by a WeekdayPickerActivity.
            super.onSelectedItems(items);
            ((WeekdayPickerActivity) getActivity()).returnResults(items);
        }

        @Override
        protected void onItemSelection(StringItem item, boolean checked) {
            // Toggling ALL sets positions 1 to 7 to the same state. Toggling a day checks ALL
            // again once all seven days are selected, and clears ALL when fewer than eight items
            // are selected; e.g. unchecking Monday in a full list leaves seven selected, so ALL is
            // cleared.
            boolean isAll = item.id.equals(String.valueOf(WeekdayPickerActivity.ALL));

            if (isAll) {
                for (int i = 1; i <= 7; i++) {
                    setChecked(i, checked);
                }
                notifyDataSetChanged();
            } else {
                List<StringItem> items = getSelectedItems();
                if (!isChecked(0) && items.size() == 7) {
                    setChecked(0, true);
                    notifyDataSetChanged();
                } else if (isChecked(0) && items.size() != 8) {
                    setChecked(0, false);
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * The list is built synchronously in loadData, so no loader is shown.
         */
        @Override
        protected boolean displayLoader() {
            return false;
        }
    }
}
