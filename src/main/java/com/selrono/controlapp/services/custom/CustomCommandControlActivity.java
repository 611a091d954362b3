/*
 * Shows one room's custom commands as a list of buttons and sends a command's request when its
 * button is pressed. onCreate finds the room from the "room_scope" extra and falls back to
 * Savant.context.getRoom(). It then wires the toolbar, a CustomCommandsAdapter and a loader.
 * CustomCommandLoader builds the items for that room in the background, onLoadFinished moves them
 * into the adapter, and the adapter calls back onCustomCommandPressed on a press. mRoomScope must
 * be set before initLoader runs, because onCreateLoader reads it.
 */
package com.selrono.controlapp.services.custom;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.utilities.ToolBarUtils;
import com.selrono.core.data.room.Room;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.slidelayouts.SimpleSlideDownLayout;

import java.util.List;

public class CustomCommandControlActivity extends ControlActivity implements SavantToolbar.OnToolbarItemClickedListener,
        LoaderManager.LoaderCallbacks<List<CustomCommandItem>>, CustomCommandsAdapter.CustomCommandPressListener {
    /**
     * Ids are only compared within this activity's LoaderManager, so initLoader with this id
     * reuses a loader that already exists instead of creating a new one.
     */
    private static final int LOADER_ID = 342;
    private Room mRoomScope;
    private CustomCommandsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_commands);
        overridePendingTransition(R.anim.slide_in_bottom_fast, R.anim.slide_out_bottom_fast);

        final SimpleSlideDownLayout layout = findViewById(com.selrono.controlapp.pro.R.id.sliding_container);
        layout.addPanelSlideListener(new SimpleSlideDownLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelCollapsed(View panel) {
                // Collapsing the slide-down panel closes the screen. The overridePendingTransition
                // call made after finish sets a fade-out in place of the slide that finish sets.
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
            }
        });

        mRoomScope = getIntent().getParcelableExtra("room_scope");
        if (mRoomScope == null) {
            // With no room extra, commands are scoped to the current room from Savant.context.
            mRoomScope = Savant.context.getRoom();
        }

        new HomeImageHelper((ImageView) findViewById(com.selrono.controlapp.pro.R.id.backgroundImage));
        SavantToolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setListener(this);
        ToolBarUtils.bindCustomCommand(toolbar, mRoomScope);

        mAdapter = new CustomCommandsAdapter();
        mAdapter.setListener(this);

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
                // Only the left toolbar button acts. It goes back, which closes this screen.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCustomCommandPressed(CustomCommandItem item) {
        // Sends the stored request as it is; nothing here waits for or reports a reply.
        Savant.control.sendMessage(item.mRequest);
    }

    //Loaders
    @Override
    public Loader<List<CustomCommandItem>> onCreateLoader(int id, Bundle args) {
        return new CustomCommandLoader(this, mRoomScope);
    }

    @Override
    public void onLoadFinished(Loader<List<CustomCommandItem>> loader, List<CustomCommandItem> data) {
        // Clearing first matters because the adapter's addAll appends; without it a reload would
        // list every command twice.
        mAdapter.clear();
        mAdapter.addAll(data);
    }

    @Override
    public void onLoaderReset(Loader<List<CustomCommandItem>> loader) {
        // Drops the items when the loader is reset, so the list keeps nothing from a released
        // loader.
        mAdapter.clear();
    }
}
