/*
 * Lists the distinct zones found in the loaded custom commands and opens
 * CustomCommandControlActivity for the zone the user picks. onCreate binds the toolbar to the
 * device from the "service_group" extra, attaches a LocalRecyclerAdapter and starts a
 * CustomCommandLoader with no room. onLoadFinished reduces the loaded commands to their set of
 * zone names. A row click passes that name to handleScopeSelected, which wraps it in a Room and
 * starts the command screen. The adapter is a non-static inner class, so it can call
 * handleScopeSelected directly.
 */
package com.selrono.controlapp.services.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.utilities.ToolBarUtils;
import com.selrono.controlapp.view.listitems.MultiIconListItemView;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;
import com.selrono.elements.utillities.ScreenUtils;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.slidelayouts.SimpleSlideDownLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This activity requires that you add a "service_group" extra when creating the intent to show. This can be a single service or service group.
 * e.g: new Intent(context, CustomCommandScopeActivity.class).putExtra("service_group", serviceGroup);
 */
public class CustomCommandScopeActivity extends ControlActivity implements
        LoaderManager.LoaderCallbacks<List<CustomCommandItem>>, SavantToolbar.OnToolbarItemClickedListener {
    /**
     * Ids are only compared within this activity's LoaderManager, so this one need not differ from
     * other screens' ids.
     */
    private static final int LOADER_ID = 533;
    private LocalRecyclerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_commands);
        overridePendingTransition(R.anim.slide_in_bottom_fast, R.anim.slide_out_bottom_fast);

        final SimpleSlideDownLayout layout = findViewById(com.selrono.controlapp.pro.R.id.sliding_container);
        layout.addPanelSlideListener(new SimpleSlideDownLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelCollapsed(View panel) {
                finish();
                // The fade set after finish takes the place of the slide set inside finish, so a
                // collapsed panel fades away.
                overridePendingTransition(0, android.R.anim.fade_out);
            }
        });

        new HomeImageHelper((ImageView) findViewById(com.selrono.controlapp.pro.R.id.backgroundImage));
        SavantToolbar toolbar = findViewById(R.id.tool_bar);

        // The extra is read as a SavantDevice, and ToolBarUtils.bindWithService uses it to fill
        // the toolbar.
        SavantDevice device = getIntent().getParcelableExtra("service_group");
        ToolBarUtils.bindWithService(this, toolbar, device);
        // Sets the left icon to the down arrow; onToolbarItemClicked treats a press on it as back.
        toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true);
        toolbar.setListener(this);

        mAdapter = new LocalRecyclerAdapter();

        RecyclerView recyclerView = findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_bottom_fast, R.anim.slide_out_bottom_fast);
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        switch (buttonType) {
            case LEFT:
                // Only the left button is handled. Going back closes the screen and applies the
                // slide from finish.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    //Loaders
    @Override
    public Loader<List<CustomCommandItem>> onCreateLoader(int id, Bundle args) {
        // A null room leaves the zone filter unset, so the grouping by zone happens in
        // setupAdapter instead.
        return new CustomCommandLoader(this, null);
    }

    @Override
    public void onLoadFinished(Loader<List<CustomCommandItem>> loader, List<CustomCommandItem> data) {
        setupAdapter(data);
    }

    @Override
    public void onLoaderReset(Loader<List<CustomCommandItem>> loader) {
        // Empties the zone list when the loader is reset.
        mAdapter.clear();
    }

    private void setupAdapter(List<CustomCommandItem> commands) {
        // A HashSet drops duplicate zone names. Commands in zones "Kitchen", "Kitchen" and "Den"
        // give two rows. Its iteration order is not defined, so the rows are not sorted. A null
        // zone is kept as one entry.
        Set<String> scopes = new HashSet<>();
        for (CustomCommandItem item : commands) {
            scopes.add(item.mRequest.zone);
        }
        // The local adapter's addAll replaces its contents, so repeated loads do not stack rows.
        mAdapter.addAll(scopes);
    }

    private void handleScopeSelected(String scopeName) {
        // A null name, which setupAdapter can add for a request with no zone, starts nothing.
        if (scopeName != null) {
            // Returns early when ScreenUtils.clickAllowed() reports false, so the click is dropped
            // and no activity starts.
            if (!ScreenUtils.clickAllowed()) {
                return;
            }

            Intent intent = new Intent(this, CustomCommandControlActivity.class);
            // The picked zone name becomes the "room_scope" extra, which
            // CustomCommandControlActivity reads to scope its loader.
            intent.putExtra("room_scope", new Room(scopeName));
            startActivity(intent);
        }
    }

    /**
     * Holds zone names in the order they were added, one per row, so adapter positions index
     * straight into mScopes.
     */
    public class LocalRecyclerAdapter extends SavantRecyclerAdapter<LocalRecyclerAdapter.ViewHolder> {
        private List<String> mScopes = new ArrayList<>();

        @Override
        public void onHolderClicked(RecyclerView.ViewHolder holder) {
            super.onHolderClicked(holder);

            // The position can be NO_POSITION while a layout pass is pending after a data change.
            // Clicks at that time are ignored.
            int pos = holder.getAdapterPosition();

            if (pos != RecyclerView.NO_POSITION) {
                handleScopeSelected(mScopes.get(pos));
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            MultiIconListItemView view = new MultiIconListItemView(viewGroup.getContext());
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder multiViewHolder, int position) {
            String header = mScopes.get(position);
            multiViewHolder.applyHeader(header);
        }

        @Override
        public int getItemCount() {
            return mScopes.size();
        }

        public void addAll(Collection<String> commands) {
            // Replaces rather than appends, unlike CustomCommandsAdapter.addAll.
            mScopes.clear();
            mScopes.addAll(commands);
            notifyDataSetChanged();
        }

        public void clear() {
            mScopes.clear();
            notifyDataSetChanged();
        }

        /**
         * Each row shows a zone name with a divider and a right-hand more icon, set once when the
         * holder is created.
         */
        public class ViewHolder extends ClickHolder {
            MultiIconListItemView mMultiIconListItemView;

            public ViewHolder(MultiIconListItemView itemView) {
                super(itemView);
                mMultiIconListItemView = itemView;

                mMultiIconListItemView.setRightImageResource(R.drawable.ic_list_item_more_40);
                mMultiIconListItemView.setDividerEnabled(true);
                mMultiIconListItemView.setRightImageEnabled(true);
            }

            /**
             * Only the label changes between bindings; the icon and divider settings stay as the
             * constructor left them.
             */
            public void applyHeader(String header) {
                mMultiIconListItemView.setLabel(header);
            }
        }
    }
}
