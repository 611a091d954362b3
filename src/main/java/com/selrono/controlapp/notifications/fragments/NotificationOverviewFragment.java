/*
 * Lists the current home's notification triggers, with pull-to-refresh, and lets the user switch
 * each one on or off, open it, or delete it. fetchTriggers loads demo triggers or asks the cloud
 * through NotificationRequest, and handleOnTriggersLoaded replaces the adapter's list and sets the
 * empty message and spinners. A row's switch calls toggleTrigger, which updates the trigger's
 * enabled flag and sends an enable or disable request. A tap passes the trigger to the Navigable
 * host's next(), and a long tap offers deletion through NotificationsActivity. The toolbar's right
 * button starts setup at SERVICE_SELECT, and its left button goes back.
 */
package com.selrono.controlapp.notifications.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantTrigger;
import com.selrono.controlapp.R;
import com.selrono.controlapp.notifications.NotificationSetupState;
import com.selrono.controlapp.notifications.NotificationsActivity;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.controlapp.utilities.TriggerUtils;
import com.selrono.controlapp.view.listitems.selectable.SelectableInfoTextListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.notification.NotificationRequest;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationOverviewFragment extends SavantFragment implements SavantToolbar.OnToolbarItemClickedListener {
    private static final String TAG = NotificationOverviewFragment.class.getSimpleName();

    private SwipeRefreshLayout mSwipeLayout;
    private SavantFontTextView mEmptyText;
    private ContentLoadingProgressBar mProgressBar;
    private TriggerAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment instance, not per view, so each newly created
        // view reattaches the same adapter and its item list.
        mAdapter = new TriggerAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final SavantToolbar toolbar = view.findViewById(R.id.header);
        toolbar.setListener(this);

        mSwipeLayout = view.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeColors(ContextCompat.getColor(view.getContext(), R.color.color04shade01), ContextCompat.getColor(view.getContext(), R.color.color02shade01));
        // Pull-to-refresh runs the same load as the first display, and both the success and
        // failure paths stop the refresh spinner.
        mSwipeLayout.setOnRefreshListener(this::fetchTriggers);

        mEmptyText = view.findViewById(R.id.emptyMessage);
        mProgressBar = view.findViewById(com.selrono.controlapp.pro.R.id.progressBar);

        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);

        // The triggers are reloaded every time the view is created.
        fetchTriggers();
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        switch (buttonType) {
            case RIGHT:
                if (getActivity() instanceof Navigable) {
                    // The trigger type options come from the fragment arguments, and an empty list
                    // shows a toast instead of moving to service selection.
                    final List<String> availableEvents = getArguments().getStringArrayList("trigger_type_options");
                    if (!availableEvents.isEmpty()) {
                        ((Navigable) getActivity()).moveState(NotificationSetupState.SERVICE_SELECT);
                    } else {
                        // Show a toast that notifications cannot be added because no services are available
                        Toast.makeText(getActivity(), R.string.notification_no_trigger_services, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case LEFT:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * In demo mode, the demo triggers are handed over straight away and no request is made.
     * Otherwise, the request is sent for the current home, and on success the JSON array is parsed
     * into triggers and shown.
     */
    public void fetchTriggers() {
        if (Savant.control.isDemoMode()) {
            handleOnTriggersLoaded(TriggerUtils.getDemoTriggers());
            return;
        }

        final NotificationRequest notificationRequest = new NotificationRequest();
        notificationRequest.getTriggers(Savant.control.getCurrentHome(), new ResourceRequest.RequestArrayCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                handleOnTriggersLoaded(TriggerUtils.parseTriggers(data));
            }

            @Override
            public void onFailure(int responseCode, String message) {
                Log.d(TAG, "getTriggers failed=" + message);
                // The callback can arrive after the fragment has left its activity, and then no
                // views, toast or spinner are touched.
                if (getActivity() == null) return;

                mProgressBar.hide();

                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Hides the progress bar, shows the empty message only for an empty list, and replaces the
     * adapter's items. For example, an empty result makes the message visible and clears any rows
     * from an earlier load.
     */
    private void handleOnTriggersLoaded(List<SavantTrigger> triggers) {
        mProgressBar.hide();
        if (triggers.isEmpty()) {
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.GONE);
        }

        // addAll clears the list before adding, so a refresh replaces the rows rather than
        // appending duplicates.
        mAdapter.addAll(triggers);
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    private void toggleTrigger(SavantTrigger trigger, boolean enabled) {
        // In demo mode, the row's switch changes on screen but the trigger's enabled flag and the
        // server are left as they are.
        if (Savant.control.isDemoMode()) return;

        // The local flag is set before the request, and a failed request only shows a toast with
        // the server's message.
        trigger.enabled = enabled;
        if (enabled) {
            final NotificationRequest notificationRequest = new NotificationRequest();
            notificationRequest.enableTrigger(Savant.control.getCurrentHome(), trigger, new ResourceRequest.RequestCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.d(TAG, "enableTrigger successful");
                }

                @Override
                public void onFailure(int responseCode, String message) {
                    Log.d(TAG, "enableTrigger failed=" + message);
                    if (getActivity() == null) return;

                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            final NotificationRequest notificationRequest = new NotificationRequest();
            notificationRequest.disableTrigger(Savant.control.getCurrentHome(), trigger, new ResourceRequest.RequestCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.d(TAG, "disableTrigger successful");
                }

                @Override
                public void onFailure(int responseCode, String message) {
                    Log.d(TAG, "disableTrigger failed=" + message);
                    if (getActivity() == null) return;

                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private class TriggerAdapter extends SavantRecyclerAdapter<TriggerAdapter.ViewHolder> {
        private List<SavantTrigger> mItems;

        private TriggerAdapter() {
            mItems = new ArrayList<>();
        }

        /**
         * Replaces the whole list and redraws every row with notifyDataSetChanged.
         */
        public void addAll(List<SavantTrigger> data) {
            mItems.clear();
            mItems.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ViewHolder(inflater.inflate(R.layout.view_selectable_info_text_row_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Only the final row hides its divider: with three items, position 2 gets lastItem
            // true.
            holder.bind(mItems.get(position), position == mItems.size() - 1);
        }

        @Override
        public void onHolderClicked(RecyclerView.ViewHolder holder) {
            if (getActivity() instanceof Navigable) {
                final Bundle bundle = new Bundle();
                // The item is looked up by the holder's adapter position at click time, so it
                // matches the row that was tapped.
                bundle.putParcelable("trigger_model_object", mItems.get(holder.getAdapterPosition()));
                ((Navigable) getActivity()).next(bundle);
            }
        }

        @Override
        public boolean onHolderLongClicked(RecyclerView.ViewHolder holder) {
            // Long taps are consumed only when NotificationsActivity is the host. Otherwise false
            // is returned, and the long click is left unhandled here.
            if (getActivity() instanceof NotificationsActivity) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.notifications_delete);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The position is read when Confirm is pressed, not when the dialog opens,
                        // and the trigger at that position is passed to deleteNotification.
                        final SavantTrigger trigger = mItems.get(holder.getAdapterPosition());
                        ((NotificationsActivity) getActivity()).deleteNotification(trigger);
                    }
                });

                builder.show();
                return true;
            }

            return false;
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public class ViewHolder extends ClickHolder {

            /**
             * The icon colour, the right icon and the switch listener are set once per holder, not
             * in bind, because the row view is reused for other items.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                SelectableInfoTextListItemView listItem = (SelectableInfoTextListItemView) itemView;
                listItem.setIconColorRes(R.color.color01shade02);
                listItem.setRightIcon(R.drawable.ic_list_item_more_40);
                listItem.setRightIconVisible(true);
                listItem.setOnButtonChangedListener(new SelectableListItemView.OnStateChangedListener() {
                    @Override
                    public void onButtonStateChanged(CompoundButton compoundButton, boolean state) {
                        // The trigger is taken from the holder's current adapter position, so a
                        // recycled holder acts on the item it now shows.
                        toggleTrigger(mItems.get(getAdapterPosition()), state);
                    }
                });
            }

            public void bind(SavantTrigger trigger, boolean lastItem) {
                final SelectableInfoTextListItemView listItem = (SelectableInfoTextListItemView) itemView;
                // The title and subtitle are built from the trigger by TriggerUtils using the
                // fragment's resources.
                listItem.setTitle(TriggerUtils.getTriggerType(trigger, getResources()));
                listItem.setSubTitle(TriggerUtils.getTriggerDescription(trigger, getResources()));
                listItem.setChecked(trigger.enabled);
                listItem.setDividerEnabled(!lastItem);
            }
        }
    }
}
