/*
 * Routes the app to a screen from a navigation bundle carried in an activity's intent, and also
 * offers each route as a direct call. navigateNext reads the bundle's type and hands the bundle to
 * one of the navigateTo methods. Without a bundle or type, it picks the home screen or the
 * configured start room. Most routes set the shared current room through Savant.context, start
 * HomeActivity in a cleared task, start the target screen on top of it, and then finish the caller
 * through finishCurrentContext. The home-ID helpers compare a notification's home with the current
 * home, so callers can decide whether to switch system before navigating.
 */
package com.selrono.controlapp.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.selrono.Savant;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.dev.daylight.scope.LightingScopeSelectorFragment;
import com.selrono.controlapp.dev.daylight.scope.LightingServiceArgs;
import com.selrono.controlapp.dev.doorlock.DoorLockListFragment;
import com.selrono.controlapp.dev.energy.EnergyTabHostFragment;
import com.selrono.controlapp.dev.garagedoor.GarageDoorListFragment;
import com.selrono.controlapp.discovery.HomeSelectorActivity;
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity;
import com.selrono.controlapp.framework.nav.ScreenBuilder;
import com.selrono.controlapp.home.HomeActivity;
import com.selrono.controlapp.home.HomePanelFragment;
import com.selrono.controlapp.launch.LaunchActivity;
import com.selrono.controlapp.services.ServiceActivity;
import com.selrono.controlapp.services.entry.EntryActivity;
import com.selrono.controlapp.services.hvac.climate.ClimateControlActivity;
import com.selrono.controlapp.settings.tutorials.TutorialActivity;
import com.selrono.controlapp.settings.user.HomeUsersActivity;
import com.selrono.controlapp.user.UserType;
import com.selrono.controlapp.utilities.UserUtils;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;

public class IntentNavigation {

    // Intent Keys
    public static final String INTENT_NAVIGATION_BUNDLE = "navigation_bundle_available";
    /**
     * These keys are read from inside the navigation bundle, not from the intent's top-level
     * extras. Room and service values are plain names that the routes turn into Room and Service
     * objects.
     */
    public static final String INTENT_ROOM_KEY = "room";
    public static final String INTENT_HOMEID_KEY = "homeId";
    public static final String INTENT_HOME_NAME_KEY = "homeName";
    public static final String INTENT_SERVICE_KEY = "service";
    public static final String INTENT_ZONE_KEY = "zone";
    public static final String INTENT_TYPE = "type";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_BUNDLE = "push_notification_bundle";

    // Stack Navigation Tag
    public static final String STACK_ENTERTAINMENT = "entertainment";
    /**
     * These are the values of INTENT_TYPE that navigateNext switches on. Temperature and humidity
     * share the climate route, and both dealer tags share the users-settings route.
     */
    public static final String STACK_LIGHTING = "lighting";
    public static final String STACK_ENTRY = "doorEntry";
    public static final String STACK_DOOR_LOCK = "doorLock";
    public static final String STACK_DEALER_REQUEST = "dealerClaimRequest";
    public static final String STACK_DEALER_ACCESS = "dealerAccessRequest";
    public static final String STACK_SCENES = "scenes";
    public static final String STACK_TEMPERATURE = "temperature";
    public static final String STACK_HUMIDITY = "humidity";
    public static final String STACK_GARAGE_DOOR = "garage";
    public static final String STACK_ENERGY = "energy";

    // Notification Keys
    public static final String NOTIFICATION_MESSAGE_KEY = "message";
    /**
     * navigateToService opens the service screen above home only when this value equals "on".
     */
    public static final String NOTIFICATION_STATE_KEY = "state";
    /**
     * navigateToEntry copies this value into the entry service's alias.
     */
    public static final String NOTIFICATION_SERVICE_ALIAS_KEY = "serviceAlias";
    public static final String NOTIFICATION_TIME_KEY = "time";

    // Animated navigation if set
    public static final String INTENT_DISABLE_ANIMATION = "disable_animation";
    public static final String INTENT_NAVIGATING_FROM_ROOM = "navigating_from_room";

    /**
     * Navigates to the screen described by the navigation bundle of the activity's intent,
     * or, without one, to the home screen or the start room.
     */
    public static void navigateNext(Activity activity) {
        // Stays true only when a bundle with a type was found; every other case falls through to
        // the default home or start-room choice below.
        boolean navigateNext = true;
        Intent intent = activity.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(INTENT_NAVIGATION_BUNDLE);
            if (bundle != null) {
                String type = bundle.getString(INTENT_TYPE);
                if (type != null) {
                    // Found saved activity, forward to proper activity with proper arguments
                    switch (type) {
                        // openHome true places HomeActivity under the climate screen and finishes
                        // the caller.
                        case STACK_TEMPERATURE:
                        case STACK_HUMIDITY:
                            navigateToClimate(activity, bundle, true);
                            break;

                        // Entertainment opens only home unless the bundle's state is "on" and a
                        // service name is present.
                        case STACK_ENTERTAINMENT:
                            navigateToService(activity, bundle);
                            break;

                        case STACK_LIGHTING:
                            navigateToLighting(activity, bundle, true);
                            break;

                        case STACK_DOOR_LOCK:
                            navigateToDoorLock(activity, bundle, true);
                            break;

                        case STACK_ENERGY:
                            navigateToEnergy(activity, bundle, true);
                            break;

                        case STACK_ENTRY:
                            navigateToEntry(activity, bundle);
                            break;

                        // Both dealer request types land on the home users screen above a fresh
                        // home.
                        case STACK_DEALER_ACCESS:
                        case STACK_DEALER_REQUEST:
                            navigateToUsersSettings(activity, true);
                            break;

                        // Scenes opens HomeActivity with no extras and keeps whatever room is
                        // current.
                        case STACK_SCENES:
                            navigateToHome(activity);
                            break;

                        case STACK_GARAGE_DOOR:
                            navigateToGarageDoor(activity, bundle, true);
                            break;

                        // An unrecognized type starts nothing and gets no fallback, because
                        // navigateNext stays true.
                        default:
                            break;
                    }
                } else {
                    navigateNext = false;
                }
            } else {
                navigateNext = false;
            }
        } else {
            navigateNext = false;
        }

        if (!navigateNext) {
            // Admins go to the home screen, which shows the dirty config dialog if the home has config changes
            SavantUser user = Savant.control.getCloud().getUser();
            // A null user is treated as a non-admin and takes the start-room branch.
            if (user != null && UserUtils.getUserType(user) == UserType.ADMIN) {
                Bundle homeBundle = new Bundle();
                homeBundle.putBoolean("extra_show_dirty_config_dialog", Savant.control.isDirtyHome());
                // closeRoom false keeps whatever room Savant.context already holds.
                navigateToHome(activity, false, homeBundle);
            } else {
                String initialRoom = Savant.control.getStartRoom();

                // A null or empty start room opens home. Otherwise navigateToRoom makes that room
                // current before home starts.
                if (TextUtils.isEmpty(initialRoom)) {
                    navigateToHome(activity);
                } else {
                    navigateToRoom(activity, new Room(initialRoom), null);
                }
            }
        }
    }

    /**
     * Returns the homeId string from the navigation bundle, or null when the intent, the bundle or
     * the key is missing.
     */
    public static String getHomeIDFromNotification(Intent intent) {
        String homeID = null;
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(INTENT_NAVIGATION_BUNDLE);
            if (bundle != null) {
                homeID = bundle.getString(INTENT_HOMEID_KEY);
            }
        }

        return homeID;
    }

    /**
     * True only when the intent names a home, the cloud is logged in, and there is no current home
     * or its ID differs. For example, a notification for home "A" while "B" is current gives true.
     * When the cloud is not logged in, the result is false whatever the IDs are.
     */
    public static boolean requiresChangeOfSystem(Activity activity) {
        String homeID = IntentNavigation.getHomeIDFromNotification(activity.getIntent());

        boolean requiresHomeChange = false;
        if (homeID != null && Savant.control.getCloud().isLoggedIn()) {
            SavantHome currentHome = Savant.control.getCurrentHome();

            if (currentHome == null || !TextUtils.equals(currentHome.homeID, homeID)) {
                requiresHomeChange = true;
            }
        }

        return requiresHomeChange;
    }

    /**
     * True only when the cloud is logged in, the current home's ID equals homeID, and
     * Savant.control reports ready. TextUtils.equals treats two nulls as equal, so a null homeID
     * matches a current home whose homeID is null.
     */
    public static boolean isHomeReady(String homeID) {
        boolean homeIsChanged = false;

        if (Savant.control.getCloud().isLoggedIn()) {
            SavantHome currentHome = Savant.control.getCurrentHome();

            if (currentHome != null && TextUtils.equals(currentHome.homeID, homeID)) {
                homeIsChanged = Savant.control.isReady();
            }
        }

        return homeIsChanged;
    }

    /**
     * Sets the desired room as the current room and opens the Home Activity.
     *
     * @param context Current Android context
     * @param room Room to open
     * @param bundle Extras to pass to the Home Activity
     */
    public static void navigateToRoom(Context context, Room room, Bundle bundle) {
        // The room is set before home starts, and closeRoom false keeps navigateToHome from
        // clearing it again.
        Savant.context.setRoom(room);
        IntentNavigation.navigateToHome(context, false, bundle);
    }

    /**
     * Works like navigateToRoom but also asks home for the scenes panel. A bundle passed in by the
     * caller is modified in place by the put below.
     */
    public static void navigateToScene(Context context, Room room, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putSerializable("initial_selected_panel", HomePanelFragment.Panel.SCENES);

        Savant.context.setRoom(room);
        IntentNavigation.navigateToHome(context, false, bundle);
    }

    /**
     * Goes to the Home Activity without closing the current room.
     * @param context
     */
    public static void navigateToHome(Context context) {
        navigateToHome(context, false);
    }

    /**
     * Opens the Home Activity and closes the current room if closeRoom is true
     * @param context
     * @param closeRoom
     */
    public static void navigateToHome(Context context, boolean closeRoom) {
        navigateToHome(context, closeRoom, null);
    }

    /**
     * For situations that do not require a tree rebuild
     * @param context Android Context
     * @param extras Extras to pass to the Home Activity
     */
    public static void navigateToHomeWithoutRestart(Context context, Bundle extras) {
        // Unlike navigateToHome, this always clears the room and reuses an existing HomeActivity.
        // CLEAR_TOP pops the activities above it, SINGLE_TOP delivers the intent to it instead of
        // creating a new one, and the caller is not finished.
        Savant.context.setRoom(null);
        final Intent homeIntent = new Intent(context, HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        boolean disableAnimation = false;
        if (extras != null) {
            homeIntent.putExtras(extras);
            // getBoolean returns false when the key is absent, so animation stays on by default.
            disableAnimation = extras.getBoolean(INTENT_DISABLE_ANIMATION);
        }

        if (disableAnimation) {
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        // The initial-setup flag is one-shot. When it is set and the user is not a lite installer,
        // the tutorial is stacked above home and the flag is cleared, so later calls skip it.
        final Boolean initialSetup = (Boolean)Savant.settings.getAppSettings().get("event_initial_setup");
        if (initialSetup != null && initialSetup && !UserUtils.isLiteInstaller(Savant.control.getCloud().getUser())) {
            context.startActivities(new Intent[]{homeIntent, new Intent(context, TutorialActivity.class)});
            Savant.settings.getAppSettings().put("event_initial_setup", false);
        } else {
            context.startActivity(homeIntent);
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK discards the whole back stack, so HomeActivity becomes the task
     * root. closeRoom decides whether the current room is cleared first.
     */
    public static void navigateToHome(Context context, boolean closeRoom, Bundle extras) {
        if (closeRoom) {
            Savant.context.setRoom(null);
        }

        final Intent homeIntent = new Intent(context, HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        boolean disableAnimation = false;
        if (extras != null) {
            homeIntent.putExtras(extras);
            disableAnimation = extras.getBoolean(INTENT_DISABLE_ANIMATION);
        }

        if (disableAnimation) {
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        Boolean initialSetup = (Boolean)Savant.settings.getAppSettings().get("event_initial_setup");
        if (initialSetup != null && initialSetup && !UserUtils.isLiteInstaller(Savant.control.getCloud().getUser())) {
            // startActivities places TutorialActivity on top with home beneath it, so leaving the
            // tutorial returns to home.
            context.startActivities(new Intent[]{homeIntent, new Intent(context, TutorialActivity.class)});
            Savant.settings.getAppSettings().put("event_initial_setup", false);
        } else {
            context.startActivity(homeIntent);
        }

        // Runs after the start calls; a non-Activity context is left as it is.
        finishCurrentContext(context, disableAnimation);
    }

    /**
     * Opens the home selector in a new task and finishes the given activity.
     */
    public static void navigateToHomePicker(Activity activity, Bundle extras) {
        Intent homeIntent = new Intent(activity, HomeSelectorActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (extras != null) {
            homeIntent.putExtras(extras);
        }

        activity.startActivity(homeIntent);
        activity.finish();
    }

    /**
     * Restarts from LaunchActivity in a fresh task, which discards the back stack, and finishes
     * the caller.
     */
    public static void navigateToLaunchActivity(Activity activity) {
        Intent launchActivityIntent = new Intent(activity, LaunchActivity.class);
        launchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(launchActivityIntent);
        activity.finish();
    }

    /**
     * The bundle must be non-null. Home always starts, and ServiceActivity follows only when state
     * is "on" and a service name is present. For example, state "on" with room "Kitchen" opens
     * home, then ServiceActivity with that room in service_args; state "off" opens home only. This
     * route never changes the current room.
     */
    public static void navigateToService(Context context, Bundle bundle) {
        final String roomName = bundle.getString(INTENT_ROOM_KEY);
        final String serviceName = bundle.getString(INTENT_SERVICE_KEY);
        final String state = bundle.getString(NOTIFICATION_STATE_KEY);

        boolean popToService = state != null && state.equals("on");

        boolean disableAnimation = bundle.getBoolean(INTENT_DISABLE_ANIMATION);
        final Intent homeIntent = new Intent(context, HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (disableAnimation) {
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        Intent serviceIntent = null;
        if (popToService) {
            serviceIntent = new Intent(context, ServiceActivity.class);

            // Without a room name, the service screen still opens, but it gets no service_args and
            // no no-animation flag.
            if (roomName != null) {
                Bundle roomBundle = new Bundle();
                roomBundle.putParcelable("service_room", new Room(roomName));
                serviceIntent.putExtra("service_args", roomBundle);
                if (disableAnimation) {
                    serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                }
            }
        }

        // Start the home screen, then the service screen if requested
        context.startActivity(homeIntent);

        if (serviceIntent != null && serviceName != null) {
            // The Service is built from its name only at this point, after home has already been
            // started.
            serviceIntent.putExtra("service", new Service(serviceName));
            context.startActivity(serviceIntent);
        }

        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            activity.finish();

            if (disableAnimation) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * With openHome true, the task is rebuilt with HomeActivity under the door lock list and the
     * caller is finished. With false, the list is simply pushed on the current stack. A missing
     * room name keeps the current room.
     */
    public static void navigateToDoorLock(Context context, Bundle bundle, boolean openHome) {
        final String roomName = bundle.getString(INTENT_ROOM_KEY);
        boolean disableAnimation = bundle.getBoolean(INTENT_DISABLE_ANIMATION);

        if (roomName != null) {
            Savant.context.setRoom(new Room(roomName));
        }

        if (openHome) {
            final Intent homeIntent = new Intent(context, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (disableAnimation) {
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            context.startActivity(homeIntent);
        }

        // ScreenBuilder hosts the fragment in a BaseFragmentSlidingActivity. It starts after home,
        // so it sits above it in the new task.
        new ScreenBuilder(DoorLockListFragment.class)
                .withActivity(BaseFragmentSlidingActivity.class)
                .build()
                .startActivity(context);


        if (openHome) {
            finishCurrentContext(context, disableAnimation);
        }
    }

    /**
     * Same order as navigateToDoorLock, but it never touches the current room; only the animation
     * flag is read from the bundle.
     */
    public static void navigateToEnergy(Context context, Bundle bundle, boolean openHome) {
        boolean disableAnimation = bundle.getBoolean(INTENT_DISABLE_ANIMATION);

        if (openHome) {
            final Intent homeIntent = new Intent(context, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (disableAnimation) {
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            context.startActivity(homeIntent);
        }

        new ScreenBuilder(EnergyTabHostFragment.class)
                .withActivity(BaseFragmentSlidingActivity.class)
                .build()
                .startActivity(context);


        if (openHome) {
            finishCurrentContext(context, disableAnimation);
        }
    }

    /**
     * Passes the room and the optional initial_tab name to the lighting scope screen. The room
     * stays null when the bundle has no room name.
     */
    public static void navigateToLighting(Context context, Bundle bundle, boolean openHome) {
        final String roomName = bundle.getString(INTENT_ROOM_KEY);
        final String tabName = bundle.getString("initial_tab");
        boolean disableAnimation = bundle.getBoolean(INTENT_DISABLE_ANIMATION);

        Service service = new Service();
        service.serviceID = "SVC_ENV_LIGHTING";

        Room room = null;
        if (roomName != null) {
            room = new Room(roomName);
            // The room from the bundle becomes the shared current room before any screen starts.
            Savant.context.setRoom(room);
        }

        if (openHome) {
            final Intent homeIntent = new Intent(context, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (disableAnimation) {
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            context.startActivity(homeIntent);
        }

        // LightingServiceArgs carries the room and tab as fragment arguments; either may be null.
        new ScreenBuilder(LightingScopeSelectorFragment.class)
                .withActivity(BaseFragmentSlidingActivity.class)
                .withArguments(new LightingServiceArgs(room, tabName))
                .build()
                .startActivity(context);


        if (openHome) {
            finishCurrentContext(context, disableAnimation);
        }
    }

    /**
     * Sets the room from the bundle and opens the GarageDoorListFragment screen, in the same
     * home-then-screen order as navigateToGarageDoor.
     */
    public static void navigateToServiceFragment(Context context, Bundle bundle, boolean openHome) {
        final String roomName = bundle.getString(INTENT_ROOM_KEY);
        boolean disableAnimation = bundle.getBoolean(INTENT_DISABLE_ANIMATION);

        if (roomName != null) {
            Savant.context.setRoom(new Room(roomName));
        }

        if (openHome) {
            final Intent homeIntent = new Intent(context, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (disableAnimation) {
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            context.startActivity(homeIntent);
        }

        new ScreenBuilder(GarageDoorListFragment.class)
                .withActivity(BaseFragmentSlidingActivity.class)
                .build()
                .startActivity(context);


        if (openHome) {
            finishCurrentContext(context, disableAnimation);
        }
    }

    /**
     * Follows the door lock pattern: set the room if one is named, optionally rebuild home
     * underneath, push the garage door list, then finish the caller when home was rebuilt.
     */
    public static void navigateToGarageDoor(Context context, Bundle bundle, boolean openHome) {
        final String roomName = bundle.getString(INTENT_ROOM_KEY);
        boolean disableAnimation = bundle.getBoolean(INTENT_DISABLE_ANIMATION);

        if (roomName != null) {
            Savant.context.setRoom(new Room(roomName));
        }

        if (openHome) {
            final Intent homeIntent = new Intent(context, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (disableAnimation) {
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            context.startActivity(homeIntent);
        }

        new ScreenBuilder(GarageDoorListFragment.class)
                .withActivity(BaseFragmentSlidingActivity.class)
                .build()
                .startActivity(context);


        if (openHome) {
            finishCurrentContext(context, disableAnimation);
        }
    }

    /**
     * Display Climate Control from HomeActivity
     */
    public static void navigateToClimate(Context context, Bundle bundle, boolean openHome) {
        final String roomName = bundle.getString(INTENT_ROOM_KEY);
        final String serviceName = bundle.getString(INTENT_SERVICE_KEY);

        Service service = null;
        if (!TextUtils.isEmpty(serviceName)) {
            service = new Service(serviceName);
        } else {
            // No service string given, fall back to the generic HVAC service
            service = Service.fromServiceID("SVC_ENV_HVAC");
        }

        boolean disableAnimation = bundle.getBoolean(INTENT_DISABLE_ANIMATION);
        final Intent serviceIntent = new Intent(context, ClimateControlActivity.class);

        // With a room, it becomes current, the service's zone is set to the room name, and the
        // room goes to ClimateControlActivity in service_args. Without one, the current room is
        // cleared. The no-animation flag is added to the climate intent only in the room branch.
        if (roomName != null) {
            Room room = new Room(roomName);
            Savant.context.setRoom(room);
            service.zone = roomName;

            Bundle serviceArguments = new Bundle();
            serviceArguments.putParcelable("service_room", room);
            serviceIntent.putExtra("service_args", serviceArguments);
            if (disableAnimation) { serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); }
        } else {
            Savant.context.setRoom(null);
        }

        // Navigate to specific hvac zone
        final String hvacZone = bundle.getString(INTENT_ZONE_KEY);
        // This extra is separate from service.zone, so both can be set, for example room "Den"
        // with zone "Upstairs".
        if (hvacZone != null) {
            serviceIntent.putExtra("service_zone", hvacZone);
        }
        serviceIntent.putExtra("service", service);

        if (openHome) {
            final Intent homeIntent = new Intent(context, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (disableAnimation) {
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            context.startActivity(homeIntent);
        }

        // The climate screen starts after home whether or not openHome is set; only the caller's
        // finish depends on it.
        context.startActivity(serviceIntent);

        if (openHome) {
            finishCurrentContext(context, disableAnimation);
        }
    }

    /**
     * A null or empty service name returns before anything starts and leaves the caller open.
     * Otherwise the entry screen opens above home only when the service is valid and its serviceID
     * is SVC_ENV_ENTRY. Any other service, such as a lighting one, opens home alone and logs a
     * warning.
     */
    public static void navigateToEntry(Context context, Bundle bundle) {
        String serviceName = bundle.getString(INTENT_SERVICE_KEY);

        if (TextUtils.isEmpty(serviceName)) {
            return;
        }

        final Service service = new Service(serviceName);
        service.alias = bundle.getString(NOTIFICATION_SERVICE_ALIAS_KEY);

        final Intent homeIntent = new Intent(context, HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        final Intent entryIntent = new Intent(context, EntryActivity.class);
        entryIntent.putExtra("service", service);

        boolean disableAnimation = bundle.getBoolean(INTENT_DISABLE_ANIMATION);
        if (disableAnimation) {
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            entryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        if (service.isValid() && "SVC_ENV_ENTRY".equals(service.serviceID)) {
            AppAnalytics.log(Log.INFO, "IntentNavigation", "Starting entry service from service string: " + serviceName);
            context.startActivities(new Intent[]{homeIntent, entryIntent});
        } else {
            AppAnalytics.log(Log.WARN, "IntentNavigation", "Tried to launch door entry with bad service string: " + serviceName);
            context.startActivity(homeIntent);
        }

        // Close previous activity
        finishCurrentContext(context, disableAnimation);
    }

    /**
     * HomeUsersActivity always starts with NEW_TASK. With openHome true, it lands above a fresh
     * HomeActivity that starts without animation, and the caller finishes with no transition.
     */
    public static void navigateToUsersSettings(Activity activity, boolean openHome) {
        if (openHome) {
            final Intent homeIntent = new Intent(activity, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(homeIntent);
        }

        final Intent intent = new Intent(activity, HomeUsersActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        if (openHome) {
            finishCurrentContext(activity, true);
        }
    }

    /**
     * Finishes the context only when it is an Activity, since other contexts cannot be finished.
     * Calling overridePendingTransition(0, 0) right after finish suppresses the exit animation.
     */
    private static void finishCurrentContext(Context context, boolean disableAnimation) {
        if (context instanceof  Activity) {
            Activity activity = (Activity) context;
            activity.finish();

            if (disableAnimation) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
