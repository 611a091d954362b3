/*
 * Plays the videos for one tutorial topic in portrait on a grey background. The topic comes in as
 * the tutorial_type extra set by the tutorial card screen; getCarouselItems maps it to one of four
 * builders, each returning a fixed ordered list of TutorialVideo entries that share the topic's
 * section title, and loadCardFragment hands that list to VideoPagerFragment.
 */
package com.selrono.controlapp.settings.tutorials;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.CardActivity;

import java.util.ArrayList;

public class TutorialDetailsActivity extends CardActivity {

    private static final String TAG = TutorialDetailsActivity.class.getSimpleName();
    /**
     * Intent extra key carrying one of the four type constants below; the tutorial cards write it
     * under the same literal name.
     */
    public static final String TUTORIAL_TYPE = "tutorial_type";
    /**
     * Values are only compared in the switch and written into card tags, so they need to stay
     * distinct, but their order has no effect on card order.
     */
    public static final int TUTORIAL_APP = 0;
    public static final int TUTORIAL_SCENES = 1;
    public static final int TUTORIAL_LAMP = 2;
    public static final int TUTORIAL_REMOTE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces portrait even if the device rotates, matching the tutorial list screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected int getActivityBackground() {
        // The grey gradient sets this screen apart from the dark gradient of the tutorial list.
        return R.drawable.grey_gradient;
    }

    @Override
    protected Fragment loadCardFragment() {
        // Passes the list for the chosen type to the pager fragment, which receives the videos in
        // list order.
        return VideoPagerFragment.newInstance(getCarouselItems());
    }

    public ArrayList<TutorialVideo> getCarouselItems() {
        // Expects the launching intent to carry extras; Bundle.getInt returns 0 for a missing key,
        // so extras without tutorial_type select TUTORIAL_APP.
        int tutorialType = getIntent().getExtras().getInt(TUTORIAL_TYPE);
        switch (tutorialType) {
            case TUTORIAL_APP:
                // Each branch passes the topic's name string as the section stored in every video
                // of its list.
                return getAppCards(getString(R.string.app_navigation));
            case TUTORIAL_SCENES:
                return getScenesCards(getString(R.string.scenes));
            case TUTORIAL_LAMP:
                return getLampCards(getString(R.string.lamp_control));
            case TUTORIAL_REMOTE:
                return getRemoteCards(getString(R.string.remote));
            default:
               // Any other number yields null instead of a list.
               return null;
        }
    }

    /**
     * Five app navigation videos: home, rooms, quick controls, now playing and settings, in that
     * order.
     */
    private ArrayList<TutorialVideo> getAppCards(String section) {
        // Videos are created without bounds; intrinsicWidth and intrinsicHeight stay 0 here.
        ArrayList<TutorialVideo> items = new ArrayList<>();

        // Home
        TutorialVideo item = new TutorialVideo(
                section,
                getString(R.string.nav_home_screen_title),
                getString(R.string.nav_home_screen_desc),
                "https://videos.example/app/tutorials/app/1.0/app_home_android.mp4" );
        items.add(item);

        // Rooms
        item = new TutorialVideo(
                section,
                getString(R.string.nav_room_view_title),
                getString(R.string.nav_room_view_desc),
                "https://videos.example/app/tutorials/app/1.0/app_rooms_android.mp4" );
        // Reassigning item after the add leaves the earlier entry in the list untouched, since the
        // list holds the object, not the variable.
        items.add(item);

        // Quick Controls
        item = new TutorialVideo(
                section,
                getString(R.string.nav_quick_controls_title),
                getString(R.string.nav_quick_controls_desc),
                "https://videos.example/app/tutorials/app/1.0/app_microinteractions_android.mp4" );
        items.add(item);

        // Now Playing
        item = new TutorialVideo(
                section,
                getString(R.string.nav_profiles_title),
                getString(R.string.nav_profiles_desc),
                "https://videos.example/app/tutorials/app/1.0/app_nowplaying_android.mp4" );
        items.add(item);

        // Settings
        item = new TutorialVideo(
                section,
                getString(R.string.nav_settings_title),
                getString(R.string.nav_settings_desc),
                "https://videos.example/app/tutorials/app/1.0/app_settings_android.mp4" );
        items.add(item);
        // The list is built fresh on every call, so each call to getCarouselItems repeats the
        // string lookups.
        return items;
    }

    /**
     * Three scenes videos: creating a scene, its services and its conditions.
     */
    private ArrayList<TutorialVideo> getScenesCards(String section) {
        ArrayList<TutorialVideo> items = new ArrayList<>();
        TutorialVideo item;
        //Create
        item = new TutorialVideo(
                section,
                getString(R.string.scenes_capture_title),
                getString(R.string.scenes_capture_desc),
                "https://videos.example/app/tutorials/scenes/1.0/scenes_create_android.mp4" );
        items.add(item);
        //Services
        item = new TutorialVideo(
                section,
                getString(R.string.scenes_services_title),
                getString(R.string.scenes_services_desc),
                "https://videos.example/app/tutorials/scenes/1.0/scenes_services_android.mp4" );
        items.add(item);
        //Conditions
        item = new TutorialVideo(
                section,
                getString(R.string.scenes_conditions_title),
                getString(R.string.scenes_conditions_desc),
                "https://videos.example/app/tutorials/scenes/1.0/scenes_conditions_android.mp4" );
        items.add(item);

        return items;
    }

    /**
     * Three lamp videos: groups, individual loads and lamp scenes.
     */
    private ArrayList<TutorialVideo> getLampCards(String section) {
        ArrayList<TutorialVideo> items = new ArrayList<>();
        TutorialVideo item;
        //Lamp Groups
        item = new TutorialVideo(
                section,
                getString(R.string.lamp_control_title),
                getString(R.string.lamp_control_desc),
                "https://videos.example/app/tutorials/lamp/1.0/lamp_group_android.mp4" );
        items.add(item);
        //Lamp Individuals
        item = new TutorialVideo(
                section,
                getString(R.string.lamp_individual_title),
                getString(R.string.lamp_individual_desc),
                "https://videos.example/app/tutorials/lamp/1.0/lamp_load_android.mp4" );
        items.add(item);
        //Lamp Scenes
        item = new TutorialVideo(
                section,
                getString(R.string.lamp_scenes_title),
                getString(R.string.lamp_scenes_desc),
                "https://videos.example/app/tutorials/lamp/1.0/lamp_scenes_android.mp4" );
        items.add(item);
        return items;
    }

    /**
     * Five remote videos: services, voice, favorites, scenes and profiles.
     */
    private ArrayList<TutorialVideo> getRemoteCards(String section) {
        ArrayList<TutorialVideo> items = new ArrayList<>();
        TutorialVideo item;

        //Services
        item = new TutorialVideo(
                section,
                getString(R.string.remote_services_title),
                getString(R.string.remote_services_desc),
                "https://videos.example/app/tutorials/remote/1.0/remote_services.mp4" );
        items.add(item);

        //Voice
        item = new TutorialVideo(
                section,
                getString(R.string.remote_voice_title),
                getString(R.string.remote_voice_desc),
                "https://videos.example/app/tutorials/remote/1.0/remote_voice.mp4" );
        items.add(item);

        //Favorites
        item = new TutorialVideo(
                section,
                getString(R.string.remote_favorites_title),
                getString(R.string.remote_favorites_desc),
                "https://videos.example/app/tutorials/remote/1.0/remote_favorites.mp4" );
        items.add(item);

        //Scenes
        item = new TutorialVideo(
                section,
                getString(R.string.remote_scenes_title),
                getString(R.string.remote_scenes_desc),
                "https://videos.example/app/tutorials/remote/1.0/remote_scenes.mp4" );
        items.add(item);

        //Profiles
        item = new TutorialVideo(
                section,
                getString(R.string.remote_profiles_title),
                getString(R.string.remote_profiles_desc),
                "https://videos.example/app/tutorials/remote/1.0/remote_profiles.mp4" );
        items.add(item);

        return items;
    }
}
