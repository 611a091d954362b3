/*
 * Hosts a list picker for permission types over a scrim background image and returns the user's
 * choice to the caller. createFragment reads the current selection from the launch arguments and
 * passes it to a GenericListFragment built around LocalBlackListServicePicker. When that picker
 * reports its selected items, it puts them in a result intent under EXTRA_SELECTED_SERVICE_TYPES,
 * sets RESULT_OK and finishes the activity.
 */
package com.selrono.controlapp.services;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.pro.R;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;
import com.selrono.controlapp.view.selection.GenericListFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class PermissionServiceBlacklistPickerActivity extends FragmentWrapperActivity {

    public static class LocalBlackListServicePicker extends BlackListServicePicker {

        @Override
        protected void onSelectedItems(List<PermissionType> selectedItems) {
            super.onSelectedItems(selectedItems);
            final Intent intent = new Intent();
            // putParcelableArrayListExtra needs an ArrayList, so the list is cast. The same key
            // carries both the initial selection and the result, so the caller reads the result
            // with the key it launched with.
            intent.putParcelableArrayListExtra(EXTRA_SELECTED_SERVICE_TYPES, (ArrayList<PermissionType>) selectedItems);
            getActivity().setResult(RESULT_OK, intent);
            getActivity().finish();
        }
    }

    public static final String EXTRA_SELECTED_SERVICE_TYPES = "selected_service_types";

    @Override
    protected int getLayout() {
        return com.selrono.controlapp.R.layout.activity_scrim_image;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = findViewById(R.id.backgroundImage);
        new HomeImageHelper(imageView, 1, false);
    }

    @Override
    protected Fragment createFragment(Bundle args) {
        // The arguments are expected to hold the selection under EXTRA_SELECTED_SERVICE_TYPES, as
        // ServiceActivityUtils puts it there when starting this activity.
        ArrayList<PermissionType> selectedItems = args.getParcelableArrayList(EXTRA_SELECTED_SERVICE_TYPES);
        return GenericListFragment.newInstance(this,
                LocalBlackListServicePicker.class,
                selectedItems,
                true,
                getString(com.selrono.controlapp.R.string.services),
                0,
                args);
    }
}
