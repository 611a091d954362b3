/*
 * Drives a security keypad screen for a service that may hold several partitions, with a partition
 * picker, an arm-status picker, a number pad, action and emergency buttons, menu and user arrows,
 * and a feedback area. onSecurityServiceUpdated stores the service and partitions, picks a
 * partition and sets which controls are visible. setPartitionSelection then fills mStates with
 * that partition's state names and reads their current values. onContentStateEvent uses mStates to
 * keep the feedback text, user text and arm status current, and it only runs while the fragment is
 * resumed. Touches and spinner picks become event ids, which are sent as ServiceRequests for the
 * selected partition; emergency buttons first ask for confirmation in EmergencyEventDialog.
 */
package com.selrono.controlapp.services.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrono.Savant;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.view.ControlDialogBuilder;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.connection.SavantMessages.ServiceRequest;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.SavantEntities.SecurityEntity;
import com.selrono.core.data.service.Service;
import com.selrono.style.text.SavantFont;
import com.selrono.uielements.dialog.QustomDialogBuilder;
import com.selrono.uielements.events.ViewTouchEvent;
import com.selrono.uielements.security.SecurityActionButtons;
import com.selrono.uielements.security.SecurityFeedbackArea;
import com.selrono.uielements.security.SecurityNumberPad;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The class {@code SecurityPartitionsFragment} is a fragment that provides the controls for a partitioned security system.
 */
public class SecurityPartitionsFragment extends SecurityContentFragment implements View.OnTouchListener, SecurityKeypadDialog.KeypadListener {

    // Constants
    public static final String PART_KEY = "PARTITION";
    /**
     * Bundle key for mLastArmStatusState, written in onSaveInstanceState and read back in
     * onCreate.
     */
    public static final String STATUS_SPINNER_KEY = "STATUS_SPINNER";

    // Spinner values
    public static final int ARM_STATUS_DISARM_INDEX = 0;
    /**
     * The three ARM_STATUS indices are both the row order of the status spinner's adapter and the
     * element numbers passed to getActionCommand, so index 1 gives event 16.
     */
    public static final int ARM_STATUS_AWAY_INDEX = 1;
    public static final int ARM_STATUS_STAY_INDEX = 2;
    /**
     * Delay in milliseconds between confirming an emergency action on a keypad service and sending
     * the follow-up event 26.
     */
    private static final long HOLD_DURATION = 2000;

    // UI
    private SecuritySummaryView mSummary;
    private SecurityNumberPad mNumberPad;
    private SecurityActionButtons mActionButtons;
    private SecurityFeedbackArea mFeedbackArea;
    private View mPartitionGroup;
    private Spinner mPartitionSpinner;
    private Spinner mStatusSpinner;
    private ViewGroup mUserGroup;
    private ViewGroup mMenuGroup;
    private ImageButton mUserRight;
    private ImageButton mUserLeft;
    private TextView mUserText;
    private ImageButton mMenuRight;
    private ImageButton mMenuLeft;
    private Button mMenuButton;

    // Variables
    private Service mService;
    /**
     * Backs mPartitionSpinner, and its rows are kept in the same order as mPartitions so that a
     * spinner position indexes straight into that list.
     */
    private ArrayAdapter<SavantEntities.SecurityEntity> mAdopter;
    /**
     * Partition that every outgoing request is built from; while it is null, touch handlers,
     * element events and state events do nothing.
     */
    private SecurityEntity mSelectedPartition;
    private List<SecurityEntity> mPartitions;
    /**
     * Names of the content states that belong to the selected partition, rebuilt on each
     * selection; onContentStateEvent ignores any state not in this set.
     */
    private Set<String> mStates;
    /**
     * Keypad dialog that was already showing when the view was built; it is cleared by
     * onKeypadDismiss, and feedback text is mirrored into it while it is set.
     */
    private SecurityKeypadDialog mKeypadDialog;
    /**
     * Spinner row the status picker last showed, whether the user chose it or the server reported
     * it; a pick equal to this value sends no command.
     */
    private int mLastArmStatusState;
    /**
     * Partition id kept across recreation so that the next service update can select the same
     * partition again.
     */
    private String mSelectedPartID;
    /**
     * Latest values of feedback rows 0 to 2, cached so they can be handed to the keypad dialog.
     */
    private String mFeedbackText1;
    private String mFeedbackText2;
    private String mFeedbackText3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is null on first creation, so both fields keep their defaults: no
        // partition id and row 0 (disarm).
        if (savedInstanceState != null) {

            mSelectedPartID = savedInstanceState.getString(PART_KEY);
            mLastArmStatusState = savedInstanceState.getInt(STATUS_SPINNER_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_security_partitions, container, false);
        // The number pad and status spinner may be missing from the inflated layout, and every use
        // of them checks for null; the other views are used without a check.
        if (view == null) {

            return null;
        }

        mUserGroup = view.findViewById(R.id.userGroup);
        mMenuGroup = view.findViewById(R.id.menuGroup);
        mUserLeft = view.findViewById(R.id.userLeft);
        // All five arrow and menu buttons share onTouch, which tells them apart by identity.
        mUserLeft.setOnTouchListener(this);
        mUserRight = view.findViewById(R.id.userRight);
        mUserRight.setOnTouchListener(this);
        mMenuLeft = view.findViewById(R.id.buttonMenuLeft);
        mMenuLeft.setOnTouchListener(this);
        mMenuRight = view.findViewById(R.id.buttonMenuRight);
        mMenuRight.setOnTouchListener(this);
        mMenuButton = view.findViewById(R.id.buttonMenu);
        mMenuButton.setOnTouchListener(this);
        mMenuButton.setTypeface(SavantFont.light);
        mUserText = view.findViewById(R.id.userText);
        mPartitionGroup = view.findViewById(R.id.partitionGroup);
        mSummary = view.findViewById(com.selrono.controlapp.pro.R.id.summaryView);
        mSummary.setSectionVisibility(false, true, true, true, false);
        // Tapping a summary section forwards that section to jumpToSensorsTab.
        mSummary.setListener(new SecuritySummaryView.Listener() {
            @Override
            public void onSectionSelected(int section) {

                jumpToSensorsTab(null, section);
            }
        });
        mNumberPad = view.findViewById(R.id.numberPad);
        if (mNumberPad != null) {

            // Number pad touches enter handleElementEvent with keypad set to true, so their
            // element ids go through getKeypadCommand.
            mNumberPad.setViewTouchEventListener(new ViewTouchEvent.Listener() {
                @Override
                public void onViewTouchEvent(View view, int element, int event) {

                    handleElementEvent(true, element, event);
                }
            });
            mNumberPad.setButtonSelector(R.drawable.common_button_security_selector);
            mNumberPad.setButtonTypeface(SavantFont.light);
        }
        mActionButtons = view.findViewById(R.id.actionButtons);
        mActionButtons.hideArmGroup();
        mActionButtons.setButtonTypeface(SavantFont.light);
        mActionButtons.setButtonSelector(R.drawable.common_button_security_selector);
        // Action button touches pass keypad as false, so their ids go through getActionCommand and
        // the emergency ids 3 to 6 need confirmation.
        mActionButtons.setViewTouchEventListener(new ViewTouchEvent.Listener() {
            @Override
            public void onViewTouchEvent(View view, int element, int event) {

                handleElementEvent(false, element, event);
            }
        });
        mFeedbackArea = view.findViewById(R.id.feedbackArea);
        mFeedbackArea.setButtonTypeface(SavantFont.light);

        // Created here instead of in onCreate, because setPartitionSelection clears it and cannot
        // run before the view exists.
        mStates = new HashSet<>();
        mPartitionSpinner = view.findViewById(R.id.partitionSpinner);
        mAdopter = new SecurityGothamSpinnerAdapter<>(getActivity());
        mPartitionSpinner.setAdapter((SecurityGothamSpinnerAdapter) mAdopter);
        mPartitionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // This bound check guards against a selection callback that arrives while the
                // adapter and mPartitions differ in size.
                if (mPartitions.size() > position) {

                    setPartitionSelection(mPartitions.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do Nothing
            }
        });
        mStatusSpinner = view.findViewById(R.id.armStatusSpinner);
        if (mStatusSpinner != null) {

            Resources resources = getResources();
            List<String> arrayList = new ArrayList<>();
            arrayList.add(resources.getString(R.string.action_button_disarm));
            arrayList.add(resources.getString(R.string.action_button_away));
            arrayList.add(resources.getString(R.string.action_button_stay));
            ArrayAdapter<String> adapter = new SecurityGothamSpinnerAdapter<>(getActivity(), arrayList);
            mStatusSpinner.setAdapter(adapter);
            // Restores the saved row before the listener is attached; the listener's equality
            // check then swallows any callback for this same row.
            mStatusSpinner.setSelection(mLastArmStatusState);
            mStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    // If there was no change, let it go.
                    if (position == mLastArmStatusState) {
                        // Besides ignoring repeat picks, this early return stops a server-driven
                        // change made by applyArmStatus from being sent back as a command, because
                        // applyArmStatus updates mLastArmStatusState before it moves the spinner.
                        return;
                    }

                    // Otherwise, remember the new selection.
                    mLastArmStatusState = position;

                    // Send the appropriate command to arm/disarm the selected partition
                    boolean isKeypadService = SecurityEntity.getServiceType(mService) == SecurityEntity.SERVICE_KEYPAD_SECURITY;
                    // The row maps to action element 0, 1 or 2, which getActionCommand turns into
                    // event 17, 16 or 15; keypad services also get event 26 for the selected
                    // partition after it.
                    switch (position) {
                        case ARM_STATUS_DISARM_INDEX:
                            SavantMessages.ServiceRequest dRequest = getActionCommand(0);
                            Savant.control.sendMessage(dRequest);

                            if (isKeypadService && mSelectedPartition != null) {

                                ServiceRequest holdRequest = mSelectedPartition.requestForEvent(26, null);
                                Savant.control.sendMessage(holdRequest);
                            }
                            break;
                        case ARM_STATUS_AWAY_INDEX:
                            SavantMessages.ServiceRequest aRequest = getActionCommand(1);
                            Savant.control.sendMessage(aRequest);

                            if (isKeypadService && mSelectedPartition != null) {

                                ServiceRequest holdRequest = mSelectedPartition.requestForEvent(26, null);
                                Savant.control.sendMessage(holdRequest);
                            }
                            break;
                        case ARM_STATUS_STAY_INDEX:
                            SavantMessages.ServiceRequest sRequest = getActionCommand(2);
                            Savant.control.sendMessage(sRequest);

                            if (isKeypadService && mSelectedPartition != null) {

                                ServiceRequest holdRequest = mSelectedPartition.requestForEvent(26, null);
                                Savant.control.sendMessage(holdRequest);
                            }

                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                    // Do nothing.
                }
            });
        }
        // Get the ControlActivity and see if a SecurityKeypadDialog is active.  If yes, cache a reference to it
        // and set a listener so we know when something happens in the dialog.
        Activity activity = null;
        // Picks up a keypad dialog that is still showing from an earlier instance and makes this
        // fragment its listener, so its key presses and dismissal reach this instance.
        try {
            activity = ((ControlActivity) getActivity());
        } catch (Exception ignored) { }

        if (activity != null) {

            mKeypadDialog = SecurityKeypadDialog.getActiveDialog(activity.getFragmentManager());
            if (mKeypadDialog != null) {

                mKeypadDialog.setListener(this);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start so that a confirmation dialog that outlived a recreation gets a
        // working button listener again.
        restoreEmergencyEventDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

        // State events are only handled between onResume and onPause; values that change while
        // paused are picked up when the next service update calls setPartitionSelection.
        Savant.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        Savant.bus.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Bundle.getString returns null for a missing key, so skipping the write when nothing is
        // selected leaves mSelectedPartID null after a restore.
        if (mSelectedPartID != null) {

            outState.putString(PART_KEY, mSelectedPartID);
        }

        outState.putInt(STATUS_SPINNER_KEY, mLastArmStatusState);
    }

    @Override
    public void onSecurityServiceUpdated(Service service, List<SecurityEntity> partitions, List<SecuritySensor> ignored) {
        super.onSecurityServiceUpdated(service, partitions, ignored);

        // The list is kept by reference, and the spinner positions index into it.
        mService = service;
        mPartitions = partitions;

        // Add some partition info to our spinner
        mAdopter.clear();
        // A null or empty list leaves the spinner empty, hides the partition group and clears the
        // selection further down.
        if (mPartitions != null && mPartitions.size() > 0) {

            mAdopter.addAll(mPartitions);
        }
        mAdopter.notifyDataSetChanged();

        // If we have more than one partition, show that spinner
        if (mPartitions != null && mPartitions.size() > 1) {

            // The picker is shown only when there is a real choice, that is two or more
            // partitions.
            mPartitionGroup.setVisibility(View.VISIBLE);
        } else {

            mPartitionGroup.setVisibility(View.GONE);
        }

        if (mPartitions != null && mPartitions.size() > 0) {

            // If we have a partition selected, reaffirm that selection.
            int selectIndex = 0;
            if (mSelectedPartID != null) {

                // Counts entries up to the matching partition id; for partitions A, B and C with B
                // saved, the loop stops at index 1.
                for (SecurityEntity securityEntity : mPartitions) {

                    if (securityEntity.partition != null &&
                            mSelectedPartID.equals(securityEntity.partition)) {

                        break;
                    }

                    selectIndex++;
                }

                // Fall back to the first partition if the selected one is no longer present.
                if (selectIndex >= mPartitions.size()) {

                    // With no match the loop runs off the end, for example to 3 for three
                    // partitions, and the first partition is used instead.
                    selectIndex = 0;
                }
            }
            // The spinner is set and setPartitionSelection is also called directly, so the UI is
            // refreshed even when the spinner position does not change and no selection callback
            // fires.
            mPartitionSpinner.setSelection(selectIndex);

            setPartitionSelection(mPartitions.get(selectIndex));
        } else {

            setPartitionSelection(null);
        }

        // User-security services use the user arrows and number pad type 1; any other type uses
        // the menu group, number pad type 0 and the service command list.
        if (SecurityEntity.getServiceType(mService) == SecurityEntity.SERVICE_USER_SECURITY) {

            // For service type 2, hide the menu group and show the user group
            mMenuGroup.setVisibility(View.GONE);
            mUserGroup.setVisibility(View.VISIBLE);
            if (mNumberPad != null) {

                mNumberPad.setNumberPadType(1);
            }
        } else {

            // Otherwise, show the menu
            mMenuGroup.setVisibility(View.VISIBLE);
            mUserGroup.setVisibility(View.GONE);
            if (mNumberPad != null) {

                mNumberPad.setNumberPadType(0);
            }

            // Menu and arrow controls are shown only when the service lists the matching commands;
            // they become INVISIBLE, not GONE, so the layout keeps its spacing.
            List<String> appSvcEventStrings = mService.getValidCommandString();
            if (!appSvcEventStrings.contains("KeypadMenu")) {

                mMenuButton.setVisibility(View.INVISIBLE);
            } else {

                mMenuButton.setVisibility(View.VISIBLE);
            }

            if (!appSvcEventStrings.contains("CursorRight")) {

                mMenuLeft.setVisibility(View.INVISIBLE);
                mMenuRight.setVisibility(View.INVISIBLE);
            } else {

                mMenuLeft.setVisibility(View.VISIBLE);
                mMenuRight.setVisibility(View.VISIBLE);
            }
        }

        // This runs after the selection above because getValidKeypadActions builds its candidate
        // requests from mSelectedPartition.
        List<Integer> validEvents = getValidKeypadActions(mSelectedPartition, mService);

        // Handle the emergency group
        boolean showEmergencyGroup = false;
        // Action element ids here map to buttons: 4 ambulance, 5 fire, 6 panic, 3 police; the
        // emergency group shows if any of the four is supported.
        if (validEvents.contains(4)) {

            mActionButtons.showAmbulance();
            showEmergencyGroup = true;
        } else {

            mActionButtons.hideAmbulance();
        }

        if (validEvents.contains(5)) {

            mActionButtons.showFire();
            showEmergencyGroup = true;
        } else {

            mActionButtons.hideFire();
        }

        if (validEvents.contains(6)) {

            mActionButtons.showPanic();
            showEmergencyGroup = true;
        } else {

            mActionButtons.hidePanic();
        }

        if (validEvents.contains(3)) {

            mActionButtons.showPolice();
            showEmergencyGroup = true;
        } else {

            mActionButtons.hidePolice();
        }

        if (showEmergencyGroup) {

            mActionButtons.showEmergencyGroup();
        } else {

            mActionButtons.hideEmergencyGroup();
        }
    }

    /**
     * This function updates the UI for a selected security partition entity from the spinner.
     *
     * @param partition The selected SecurityEntity.
     */
    private void setPartitionSelection(SecurityEntity partition) {

        // Cleared first so that state events for the previous partition stop matching at once.
        mStates.clear();

        mSelectedPartition = partition;

        // Close the keypad dialog if it's open.
        if (mKeypadDialog != null) {

            // An open keypad dialog is dismissed because its keys would otherwise act on a
            // partition the user can no longer see.
            mKeypadDialog.dismiss();
        }

        // Clear data from UI elements.
        mFeedbackArea.setText(0, null);
        mFeedbackArea.setText(1, null);
        mFeedbackArea.setText(2, null);
        // Reset before reading, so a partition that lacks a state value shows a blank row instead
        // of text left over from the previous partition.
        mFeedbackText1 = null;
        mFeedbackText2 = null;
        mFeedbackText3 = null;
        mUserText.setText(null);

        // Pull the appropriate states to track based on the selected partition and update the state values.
        if (mSelectedPartition != null) {

            // Remembered so that a later service update, or a recreation, reselects this
            // partition.
            mSelectedPartID = mSelectedPartition.partition;
            mStates.addAll(mSelectedPartition.getStates());

            // getPartitionStates is called on the tab host after mStates has been refilled for the
            // new partition.
            SecurityTabHostFragment fragment = getTabHostFragment();
            if (fragment instanceof SecurityTabHostFragment) {
                fragment.getPartitionStates();
            }

            // State type 4 fills feedback row 0, types 5 and 6 fill rows 1 and 2 for non-user
            // partitions, type 8 is the user text and type 9 is the arm status.
            Object value = Savant.states.getContentStateValue(mSelectedPartition.stateFromType(4));
            if (value != null) {
                mFeedbackArea.setText(0, value.toString());
                mFeedbackText1 = value.toString();
            }

            if (mSelectedPartition.isUserSecurity()) {

                // Set user text
                value = Savant.states.getContentStateValue(mSelectedPartition.stateFromType(8));
                if (value != null) {
                    mUserText.setText(value.toString());
                }
            } else {

                // Set two additional feedback messages.
                value = Savant.states.getContentStateValue(mSelectedPartition.stateFromType(5));
                if (value != null) {

                    mFeedbackArea.setText(1, value.toString());
                    mFeedbackText2 = value.toString();
                }
                value = Savant.states.getContentStateValue(mSelectedPartition.stateFromType(6));
                if (value != null) {

                    mFeedbackArea.setText(2, value.toString());
                    mFeedbackText3 = value.toString();
                }
            }

            // Update arm status
            value = Savant.states.getContentStateValue(mSelectedPartition.stateFromType(9));
            // A missing arm-status value leaves the spinner on its current row.
            if (value != null) {

                applyArmStatus(value.toString());
            }
        } else {

            mSelectedPartID = null;
        }

        // Apply the values to UI elements in a keypad dialog if it's open.
        if (mKeypadDialog != null) {

            // These values are pushed even when they are null, so an open dialog is cleared the
            // same way as the feedback area.
            mKeypadDialog.setFeedback1(mFeedbackText1);
            mKeypadDialog.setFeedback2(mFeedbackText2);
            mKeypadDialog.setFeedback3(mFeedbackText3);
        }
    }

    @Override
    public void dismissDialogs() {
        super.dismissDialogs();

        if (mKeypadDialog != null) {

            mKeypadDialog.dismissDialog(false);
        }
    }

    /**
     * Turns a touch phase from the number pad, the action buttons or the keypad dialog into a
     * request; type 0 is handled separately from types 2 and 3, and every other type is ignored.
     */
    public void handleElementEvent(boolean keypad, int element, int eventType) {

        // If no partition is selected, there is no message to send.
        if (mSelectedPartition == null) {

            return;
        }
        // Keypad services send the key's command on press (type 0) and event 26 on release or
        // cancel (types 2 and 3); other services send the command on release or cancel only.
        boolean isKeypadService = SecurityEntity.getServiceType(mService) == SecurityEntity.SERVICE_KEYPAD_SECURITY;
        if (eventType == 0) {

            if (isKeypadService) {

                // Emergency action buttons are handled on press, not on release.
                ServiceRequest request = null;
                // The emergency check applies only to action buttons; number pad elements 3 to 6
                // are digits and are sent directly.
                if (!isEmergencyEvent(element) || keypad) {

                    request = keypad ? getKeypadCommand(element) : getActionCommand(element);
                }
                if (request != null) {

                    Savant.control.sendMessage(request);
                }
            }
        } else if (eventType == 2 || eventType == 3) {

            ServiceRequest request = null;

            if (isKeypadService) {

                // On release or cancel, an emergency action button opens the confirmation dialog
                // and sends nothing itself; the command only goes out after the positive button is
                // pressed.
                if (isEmergencyEvent(element) && !keypad) {

                    showEmergencyEventDialog(element, false);
                } else {

                    // On keypad services the command already went out on press, so release or
                    // cancel sends only event 26.
                    request = mSelectedPartition.requestForEvent(26, null);
                }
            } else {

                if (isEmergencyEvent(element) && !keypad) {

                    showEmergencyEventDialog(element, false);
                } else {

                    request = keypad ? getKeypadCommand(element) : getActionCommand(element);
                }
            }

            if (request != null) {

                Savant.control.sendMessage(request);
            }
        }
    }

    /**
     * This function converts a keypad button element specified by {@code which} to a {@link ServiceRequest}
     * for execution against the selected security partition.
     *
     * @param which An integer identifying the keypad button.
     * @return A {@link ServiceRequest} object prepared for execution by the {@link Savant} controller, or null.
     */
    private ServiceRequest getKeypadCommand(int which) {

        // This mapping is used for the number pad and for keys from the keypad dialog.
        if (mSelectedPartition == null) {

            return null;
        }

        // Convert the button index into the matching event id.
        int eventID = -1;
        // Elements 1 to 9 keep their own number as the event id, element 0 becomes event 10,
        // element 10 becomes event 13, and 11 and 12 stay the same; any other element leaves the
        // id at -1 and the method returns null.
        switch (which) {

            case 0:
                eventID = 10;
                break;
            case 1:
                eventID = 1;
                break;
            case 2:
                eventID = 2;
                break;
            case 3:
                eventID = 3;
                break;
            case 4:
                eventID = 4;
                break;
            case 5:
                eventID = 5;
                break;
            case 6:
                eventID = 6;
                break;
            case 7:
                eventID = 7;
                break;
            case 8:
                eventID = 8;
                break;
            case 9:
                eventID = 9;
                break;
            case 10:
                eventID = 13;
                break;
            case 11:
                eventID = 11;
                break;
            case 12:
                eventID = 12;
                break;
        }

        if (eventID > -1) {

            return mSelectedPartition.requestForEvent(eventID, null);
        }

        return null;
    }

    /**
     * This function converts a {@link SecurityActionButtons} button element specified by {@code which} to a {@link ServiceRequest}
     * for execution against the selected security partition.
     *
     * @param which An integer identifying the action button.
     * @return A {@link ServiceRequest} object prepared for execution by the {@link Savant} controller, or null.
     */
    private ServiceRequest getActionCommand(int which) {

        if (mSelectedPartition == null) {

            return null;
        }

        // Action elements map to events as follows: 0 to 17, 1 to 16, 2 to 15, 3 to 20, 4 to 19, 5
        // to 18 and 6 to 14; anything else gives null.
        int eventID = -1;
        switch (which) {
            case 0:
                eventID = 17;
                break;
            case 1:
                eventID = 16;
                break;
            case 2:
                eventID = 15;
                break;
            case 3:
                eventID = 20;
                break;
            case 4:
                eventID = 19;
                break;
            case 5:
                eventID = 18;
                break;
            case 6:
                eventID = 14;
                break;
        }

        // The same method serves the action buttons, the status spinner rows 0 to 2 and the
        // confirmed emergency events 3 to 6.
        return eventID > -1 ? mSelectedPartition.requestForEvent(eventID, null) : null;
    }

    /**
     * This function determines which of the action buttons are allowed,
     * based on the name of the commands found on the parent service.
     *
     * @param entity  A {@link SecurityEntity} that represents a partition.  This is used to compose commands to
     *                check against the set of valid commands of the service.
     * @param service The {@link Service} that owns the given partition.
     * @return A list of the allowed action button identifiers.  If no partition or service is given, the returned list will be empty.
     */
    private List<Integer> getValidKeypadActions(SecurityEntity entity, Service service) {
        // The result holds action element ids, not event ids; an element is added only when the
        // request string built for it appears in the service's valid command list.
        List<Integer> validActions = new ArrayList<>();
        // Make sure inputs are well formed.
        if (entity == null || service == null) {

            return validActions;
        }

        // Get the valid command list from the service object.
        List<String> appSvcEventStrings = service.getValidCommandString();

        // For each possible input, build its command and see
        // if it is supported.
        ServiceRequest temp = getActionCommand(4);
        // Each check builds a real request only to read its request string; nothing is sent here.
        if (temp != null && appSvcEventStrings.contains(temp.request)) {

            validActions.add(4);
        }

        temp = getActionCommand(1);
        if (temp != null && appSvcEventStrings.contains(temp.request)) {

            validActions.add(1);
        }

        temp = getActionCommand(0);
        if (temp != null && appSvcEventStrings.contains(temp.request)) {

            validActions.add(0);
        }

        temp = getActionCommand(5);
        if (temp != null && appSvcEventStrings.contains(temp.request)) {

            validActions.add(5);
        }

        temp = getActionCommand(6);
        if (temp != null && appSvcEventStrings.contains(temp.request)) {

            validActions.add(6);
        }

        temp = getActionCommand(3);
        if (temp != null && appSvcEventStrings.contains(temp.request)) {

            validActions.add(3);
        }

        temp = getActionCommand(2);
        if (temp != null && appSvcEventStrings.contains(temp.request)) {

            validActions.add(2);
        }

        return validActions;
    }

    /**
     * This listener is used to capture touch events on the user and menu buttons and send the appropriate commands to control the
     * security controller.
     *
     * @param v     The view that was touched.
     * @param event The motion event that was captured.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // With no partition nothing can be sent, and returning false leaves the touch to the view.
        if (mSelectedPartition == null) {

            return false;
        }

        int action = event.getAction();
        boolean pressed = action == MotionEvent.ACTION_DOWN;
        // The pressed look is set by hand, so it stays on through DOWN and MOVE and clears on UP,
        // CANCEL and any other action.
        v.setPressed(pressed || action == MotionEvent.ACTION_MOVE);

        // Send a command when the button goes down, is released or the touch is cancelled.
        if (pressed || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

            int eventID = -1;
            // The user arrows send only on release or cancel (22 for left, 21 for right); the menu
            // controls send 23, 24 or 25 on press and 26 on release or cancel.
            if (v == mUserLeft) {

                eventID = pressed ? -1 : 22;
            } else if (v == mUserRight) {

                eventID = pressed ? -1 : 21;
            } else if (v == mMenuLeft) {

                eventID = pressed ? 23 : 26;
            } else if (v == mMenuRight) {

                eventID = pressed ? 24 : 26;
            } else if (v == mMenuButton) {

                eventID = pressed ? 25 : 26;
            }
            // The value -1 marks a press on a user arrow, or a view this method does not handle,
            // and it is skipped.
            if (eventID > 0) {

                SavantMessages.ServiceRequest request = mSelectedPartition.requestForEvent(eventID, null);
                Savant.control.sendMessage(request);
            }
        }
        // Returning false lets the view's own touch handling keep running.
        return false;
    }

    @Override
    public Set<String> getStates() {

        // Returns the live set that setPartitionSelection refills on each partition change.
        return mStates;
    }

    /**
     * This function handles a content state event posted to the event bus.
     *
     * @param event a content state event posted to the event bus
     */
    @Subscribe
    public void onContentStateEvent(ContentStateEvent event) {

        if (mSelectedPartition == null) {

            return;
        }

        if (event.state == null) {

            return;
        }

        // Only states of the selected partition pass, and typeFromState maps each one to a type
        // from 4 to 9 that names its target.
        if (mStates.contains(event.state)) {

            switch (mSelectedPartition.typeFromState(event.state)) {

                case 4:
                    mFeedbackText1 = event.getStringValue();
                    mFeedbackArea.setText(0, mFeedbackText1);
                    if (mKeypadDialog != null) {

                        mKeypadDialog.setFeedback1(mFeedbackText1);
                    }
                    break;

                case 5:
                    mFeedbackText2 = event.getStringValue();
                    mFeedbackArea.setText(1, mFeedbackText2);
                    if (mKeypadDialog != null) {

                        mKeypadDialog.setFeedback2(mFeedbackText2);
                    }
                    break;

                case 6:
                    mFeedbackText3 = event.getStringValue();
                    mFeedbackArea.setText(2, mFeedbackText3);
                    if (mKeypadDialog != null) {

                        mKeypadDialog.setFeedback3(mFeedbackText3);
                    }
                    break;

                // Type 7 writes the same row and dialog field as type 5, so whichever of the two
                // arrives last is the one shown.
                case 7:
                    mFeedbackText2 = event.getStringValue();
                    mFeedbackArea.setText(1, mFeedbackText2);
                    if (mKeypadDialog != null) {

                        mKeypadDialog.setFeedback2(mFeedbackText2);
                    }
                    break;

                case 8:
                    mUserText.setText(event.getStringValue());
                    break;
                // A type-9 value that is not one of the three known arm strings leaves the spinner
                // unchanged.
                case 9:
                    applyArmStatus(event.getStringValue());
                    break;
            }
        }
    }

    @Override
    public void onSummaryUpdate(int ready, int trouble, int critical, int unknown) {
        super.onSummaryUpdate(ready, trouble, critical, unknown);

        // The four counts are copied to the summary view as given.
        mSummary.setReadyCount(ready);
        mSummary.setTroubleCount(trouble);
        mSummary.setCriticalCount(critical);
        mSummary.setUnknownCount(unknown);
    }

    @Override
    public void onKeypadEvent(int element, int type) {

        // Keys pressed in the keypad dialog follow the same path as the inline number pad.
        handleElementEvent(true, element, type);
    }

    /**
     * Invoked when the dialog is dismissed
     */
    @Override
    public void onKeypadDismiss() {
        // Clear the object.
        mKeypadDialog = null;
    }

    /**
     * This function is used to match server status strings with the values in the status spinner.
     *
     * @param value A {@link String} with the server values to apply as the new status value.
     */
    private void applyArmStatus(String value) {

        // Strings are matched exactly, so for example "ArmedAway" selects row 1, while any other
        // value, including a different case, changes nothing.
        if (value != null && mStatusSpinner != null) {

            if (value.equals("Disarmed")) {

                // The stored row is set before setSelection so the spinner's listener sees no
                // change and does not send an arm command back.
                mLastArmStatusState = ARM_STATUS_DISARM_INDEX;
                mStatusSpinner.setSelection(ARM_STATUS_DISARM_INDEX);
            } else if (value.equals("ArmedAway")) {

                mLastArmStatusState = ARM_STATUS_AWAY_INDEX;
                mStatusSpinner.setSelection(ARM_STATUS_AWAY_INDEX);
            } else if (value.equals("ArmedStay")) {

                mLastArmStatusState = ARM_STATUS_STAY_INDEX;
                mStatusSpinner.setSelection(ARM_STATUS_STAY_INDEX);
            }
        }
    }

    /**
     * This function shows a confirmation dialog for the given emergency action button.
     */
    private void showEmergencyEventDialog(final int event, boolean force) {

        // With force false, an active dialog is dismissed and a fresh one is built, so the dialog
        // that shows always has this fragment's listener; with force true an active dialog is kept
        // and only gets the listener.
        EmergencyEventDialog dialog = EmergencyEventDialog.getActiveDialog(getFragmentManager());
        if (dialog != null && !force) {

            dialog.dismiss();
            dialog = null;
        }

        // A detached fragment cannot read strings or show a dialog, so nothing is shown, but an
        // existing dialog kept by force still gets its listener below.
        if (dialog == null && getActivity() != null) {

            String message;
            String positiveButton;

            // Only the action ids 3 (police), 4 (ambulance), 5 (fire) and 6 (panic) have text; any
            // other id returns without showing a dialog.
            switch (event) {

                case 3:
                    message = getString(R.string.emergency_dialog_content_police);
                    positiveButton = getString(R.string.emergency_dialog_positive_button_title_police);
                    break;

                case 4:
                    message = getString(R.string.emergency_dialog_content_ambulance);
                    positiveButton = getString(R.string.emergency_dialog_positive_button_title_ambulance);
                    break;

                case 5:
                    message = getString(R.string.emergency_dialog_content_fire);
                    positiveButton = getString(R.string.emergency_dialog_positive_button_title_fire);
                    break;

                case 6:
                    message = getString(R.string.emergency_dialog_content_panic);
                    positiveButton = getString(R.string.emergency_dialog_positive_button_title_panic);
                    break;
                default:
                    return;
            }

            // The event id goes into the dialog's arguments so that restoreEmergencyEventDialog
            // can read it back after a recreation.
            dialog = EmergencyEventDialog.newInstance(message, positiveButton,
                    getString(R.string.cancel), event);
            dialog.show(getFragmentManager());
        }

        if (dialog != null) {

            // The listener is set again each time because it is not saved with the dialog and is
            // lost when the dialog is recreated.
            final EmergencyEventDialog emergencyEventDialog = dialog;
            dialog.setButtonListener(new EmergencyEventDialog.ButtonClickListener() {
                @Override
                public void onPositiveButtonClicked() {

                    emergencyEventDialog.dismiss();

                    // Send request
                    ServiceRequest request = getActionCommand(event);
                    if (request != null) {

                        Savant.control.sendMessage(request);
                    }

                    // For service type 1, send the follow-up event after a delay.
                    if (mService != null && SecurityEntity.getServiceType(mService) == SecurityEntity.SERVICE_KEYPAD_SECURITY) {

                        // The partition is read here on the main thread, and the task sends to it
                        // HOLD_DURATION (2000 ms) later, on the Timer's own thread. A new Timer is
                        // created for each confirmation and cancelled once its task has run.
                        final SecurityEntity partition = mSelectedPartition;
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {

                                // Because the partition was captured at confirmation time, a
                                // change of selection within the delay does not change the target
                                // of event 26.
                                if (partition != null) {
                                    Savant.control.sendMessage(partition.requestForEvent(26, null));
                                }
                                timer.cancel();
                            }
                        };
                        timer.schedule(task, HOLD_DURATION);
                    }

                }

                @Override
                public void onNegativeButtonClicked() {

                    // Cancel only closes the dialog and sends nothing.
                    emergencyEventDialog.dismiss();
                }
            });
        }
    }

    /**
     * This function re-creates an emergency event dialog that is still active.
     */
    private void restoreEmergencyEventDialog() {
        // The dialog is looked up by tag, so it is found after recreation even though its listener
        // was lost.
        EmergencyEventDialog emergencyEventDialog = EmergencyEventDialog.getActiveDialog(getFragmentManager());
        if (emergencyEventDialog != null) {
            showEmergencyEventDialog(emergencyEventDialog.getEmergencyEvent(), false);
        }
    }

    /**
     * Action ids 3 to 6 are the police, ambulance, fire and panic buttons; it is only checked
     * against action button elements.
     */
    private boolean isEmergencyEvent(int event) {
        return event == 3 || event == 4 || event == 5 || event == 6;
    }

    /**
     * Confirmation dialog that keeps its message, button labels and event id in arguments and
     * saved state, so it can be rebuilt after recreation; its clicks go to mListener, which is not
     * saved.
     */
    public static class EmergencyEventDialog extends DialogFragment {
        /**
         * Tag under which every instance is shown and later found by getActiveDialog and show.
         */
        public static final String TAG = "EmergencyEventDialog";
        String mDialogContent;
        String mPositiveButtonText;
        String mNegativeButtonText;
        int mEmergencyEventNum;
        /**
         * Set by setButtonListener; while it is null, button clicks do nothing.
         */
        public ButtonClickListener mListener;

        /**
         * The Bundle keys here match the ones onCreate, onCreateDialog and onSaveInstanceState
         * read and write.
         */
        public static EmergencyEventDialog newInstance(String dialogContent, String positiveButtonText,
                                                       String negativeButtonText, int emergencyEventNum) {
            EmergencyEventDialog dialog = new EmergencyEventDialog();
            Bundle bundle = new Bundle();
            bundle.putString("mDialogContent", dialogContent);
            bundle.putString("mPositiveButtonText", positiveButtonText);
            bundle.putString("mNegativeButtonText", negativeButtonText);
            bundle.putInt("mEmergencyEventNum", emergencyEventNum);
            dialog.setArguments(bundle);
            return dialog;
        }

        /**
         * Returns null when no manager is given or no fragment is registered under TAG.
         */
        public static EmergencyEventDialog getActiveDialog(FragmentManager fragmentManager) {
            if (fragmentManager != null) {
                return (EmergencyEventDialog) fragmentManager.findFragmentByTag(TAG);
            }
            return null;
        }

        /**
         * Returns 0 until onCreate or onCreateDialog has filled the field from saved state or
         * arguments.
         */
        public int getEmergencyEvent() {
            return mEmergencyEventNum;
        }

        /**
         * Shows the dialog under TAG through DialogFragment's own show method, so getActiveDialog
         * can find it later.
         */
        public void show(FragmentManager fragmentManager) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // If there is an existing dialog fragment, remove it.
            Fragment prev = fragmentManager.findFragmentByTag(TAG);
            if (prev != null) {
                transaction.remove(prev);
            }

            // Add this dialog to the back stack with no tag.
            transaction.addToBackStack(null);

            // Show the dialog.
            show(fragmentManager, TAG);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Saved state takes priority over arguments, so a recreated dialog uses the values it
            // saved, and the arguments are read only on first creation.
            if (savedInstanceState != null) {
                mDialogContent = savedInstanceState.getString("mDialogContent");
                mPositiveButtonText = savedInstanceState.getString("mPositiveButtonText");
                mNegativeButtonText = savedInstanceState.getString("mNegativeButtonText");
                mEmergencyEventNum = savedInstanceState.getInt("mEmergencyEventNum");
            } else if (getArguments() != null) {
                mDialogContent = getArguments().getString("mDialogContent");
                mPositiveButtonText = getArguments().getString("mPositiveButtonText");
                mNegativeButtonText = getArguments().getString("mNegativeButtonText");
                mEmergencyEventNum = getArguments().getInt("mEmergencyEventNum");
            }

            // All three texts are HTML, so markup in the string resources is rendered rather than
            // shown as literal tags.
            ControlDialogBuilder builder = new ControlDialogBuilder(getActivity(),
                    ControlDialogBuilder.DialogColorScheme.LIGHT);
            if (mDialogContent != null) {
                builder.setMessage(Html.fromHtml(mDialogContent));
            }

            if (mPositiveButtonText != null) {
                Button button = builder.getButton(QustomDialogBuilder.ButtonType.POSITIVE);
                button.setText(Html.fromHtml(mPositiveButtonText));
                // The click is passed on to the listener and the dialog is not closed here; the
                // listener is expected to call dismiss.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onPositiveButtonClicked();
                        }
                    }
                });
            }
            if (mNegativeButtonText != null) {
                Button button = builder.getButton(QustomDialogBuilder.ButtonType.NEGATIVE);
                button.setText(Html.fromHtml(mNegativeButtonText));

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onNegativeButtonClicked();
                        }
                    }
                });
            }

            // A button whose text is null is left unconfigured.
            return builder.create();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Reading saved state here as well lets getEmergencyEvent return the restored id even
            // before the dialog itself is built.
            if (savedInstanceState != null) {
                mDialogContent = savedInstanceState.getString("mDialogContent");
                mPositiveButtonText = savedInstanceState.getString("mPositiveButtonText");
                mNegativeButtonText = savedInstanceState.getString("mNegativeButtonText");
                mEmergencyEventNum = savedInstanceState.getInt("mEmergencyEventNum");
            }
        }

        /**
         * Replaces any earlier listener, and showEmergencyEventDialog calls it each time it shows
         * or reuses a dialog.
         */
        public void setButtonListener(ButtonClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Saves the same four values that onCreate and onCreateDialog read back.
            super.onSaveInstanceState(outState);
            outState.putString("mDialogContent", mDialogContent);
            outState.putString("mPositiveButtonText", mPositiveButtonText);
            outState.putString("mNegativeButtonText", mNegativeButtonText);
            outState.putInt("mEmergencyEventNum", mEmergencyEventNum);
        }

        /**
         * Callbacks for the two dialog buttons; the dialog does not close itself, so the
         * implementer closes it.
         */
        public interface ButtonClickListener {
            void onPositiveButtonClicked();

            void onNegativeButtonClicked();
        }
    }
}
