/*
 * Lets the user pick one image from a list of keys passed in the launching intent and returns the
 * chosen key as the activity result. onCreate reads the keys and configures the RecyclerView, then
 * builds the single-choice adapter, the toolbar and the footer in that order, since setupFooter
 * reads the adapter's selection. The footer's Done button stays hidden until a row is selected or
 * one already exists; Done returns RESULT_OK with the key, and the toolbar returns
 * RESULT_CANCELED.
 */
package com.selrono.controlapp.imagepicking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.view.selection.RowController;
import com.selrono.controlapp.view.selection.SingleChoiceMode;
import com.selrono.uielements.SavantToolbar;

import java.util.List;

public class DefaultImagePickerActivity extends ControlActivity implements RowController.ClickListener {
    /**
     * Read with getStringArrayListExtra, so callers must store an ArrayList of String under this
     * key.
     */
    public static final String IMAGE_KEYS = "image_keys";
    /**
     * Result extra carrying the imageKey of the selected row.
     */
    public static final String CHOSEN_IMAGE_KEY = "selected_image_key";
    private List<String> mImageKeys;
    private RecyclerView mRecyclerView;
    private DefaultImagePickerAdapter mAdapter;
    private View mFooter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_scenes_image_list);

        // The keys are only read when the intent carries extras.
        if (getIntent().getExtras() != null) {
            mImageKeys = getIntent().getStringArrayListExtra(IMAGE_KEYS);
        }

        mRecyclerView = findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);

        setupList();
        setupToolBar();
        setupFooter();
    }

    private void setupList() {
        mAdapter = new DefaultImagePickerAdapter(mImageKeys, mRecyclerView, new SingleChoiceMode());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(this);
    }

    private void setupToolBar() {
        SavantToolbar toolbar = findViewById(R.id.header);
        toolbar.withCenterText(getString(R.string.browse_default_photos), getString(R.string.rooms), false);
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        // Any toolbar item cancels and closes, because buttonType is never checked.
        toolbar.setListener(new SavantToolbar.OnToolbarItemClickedListener() {
            @Override
            public void onToolbarItemClicked(View v, SavantToolbar.ButtonType buttonType) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void setupFooter() {
        mFooter = findViewById(R.id.navigation_bar);
        final Button button = mFooter.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        mFooter.findViewById(R.id.linearContainer).setBackgroundResource(R.color.color02shade02);
        button.setText(R.string.done);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses getLastSelectedPosition to find the model, so Done relies on a selection
                // existing whenever the footer is visible.
                Intent returnIntent = new Intent();
                returnIntent.putExtra(
                        CHOSEN_IMAGE_KEY,
                        mAdapter.getModels().get(mAdapter.getLastSelectedPosition()).imageKey);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // At start Done is shown only when the adapter already reports a position of 0 or above;
        // otherwise it stays GONE until a row is clicked.
        if (mAdapter.getLastSelectedPosition() >= 0) {
            mFooter.setVisibility(View.VISIBLE);
        } else {
            mFooter.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClicked(int position, boolean checked) {
        // The checked flag is ignored; the footer is only ever revealed here and never hidden
        // again.
        mFooter.setVisibility(View.VISIBLE);
    }
}
