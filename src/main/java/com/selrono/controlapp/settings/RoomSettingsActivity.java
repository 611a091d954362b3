/*
 * Room settings screen that lets a user replace each room's picture. The activity supplies
 * RoomCardFragment, which loads the home's rooms off the main thread with RoomFetcher and shows
 * one card per room. A card's button opens an ImagePicker tagged with the room name. The picked
 * file is copied onto the matching card and uploaded to the host. If the fragment is recreated
 * while a picker is open, it registers itself again as that picker's listener, so the result still
 * arrives here.
 */
package com.selrono.controlapp.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.BasicCardFragment;
import com.selrono.controlapp.cards.BasicCardItem;
import com.selrono.controlapp.cards.BasicCardPagerAdapter;
import com.selrono.controlapp.cards.CardActivity;
import com.selrono.controlapp.cards.CardFragment;
import com.selrono.controlapp.imagepicking.ImagePicker;
import com.selrono.controlapp.utilities.CardUtils;
import com.selrono.controlapp.view.cards.BasicCardView;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.room.Room;
import com.selrono.core.images.KeyProviderItem;
import com.selrono.core.images.SavantImageManager;
import com.selrono.uielements.SavantToolbar;

import java.io.File;
import java.util.ArrayList;

public class RoomSettingsActivity extends CardActivity {

    private static final String TAG = RoomSettingsActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The enter animation is set before super.onCreate so that it applies to this activity's
        // entrance.
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out_slow);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        // overridePendingTransition only takes effect when called right after finish(), so the
        // exit animation follows super.finish().
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    protected Fragment loadCardFragment() {
        return CardFragment.newInstance(this, RoomCardFragment.class);
    }

    /**
     * Card list of rooms; it is also the listener that receives the file chosen in the picker.
     */
    public static class RoomCardFragment extends BasicCardFragment<BasicCardItem> implements ImagePicker.PickerListener {

        /**
         * Set only once and never cleared, so it marks that the room load has started; onDestroy
         * uses it to cancel the task.
         */
        private RoomFetcher roomFetcher;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reattaches this fragment to a picker already held by the fragment manager, such as
            // after a rotation, so onImagePicked is still called.
            restoreActiveImagePicker();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            fetchRooms();
        }

        /**
         * Runs at most once per fragment instance, because roomFetcher stays non-null after the
         * first call.
         */
        public void fetchRooms() {
            if (roomFetcher == null) {
                roomFetcher = new RoomFetcher();
                roomFetcher.execute();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (roomFetcher != null) {
                // Once an AsyncTask is cancelled, onPostExecute is not called, so no cards are
                // shown and no toast appears for a destroyed fragment.
                roomFetcher.cancel(true);
            }
        }

        @Override
        public void setupToolbar(SavantToolbar toolbar) {
            toolbar.withSurTitle(R.string.room_settings);
        }

        @Override
        public void handleButton1Press(BasicCardItem card, BasicCardView view) {
            // Only admins, or a controller in demo mode, may change room images; everyone else
            // gets a toast.
            if (Savant.control.isUserAdmin() || Savant.control.isDemoMode()) {
                showImagePicker((Room) card.data);
            } else {
                Toast.makeText(getActivity(), R.string.only_admins, Toast.LENGTH_LONG).show();
            }
        }

        public void restoreActiveImagePicker() {
            ImagePicker picker = ImagePicker.getActivePicker(getActivity().getSupportFragmentManager());
            if (picker != null) {
                picker.setPickerListener(this);
            }
        }

        public void showImagePicker(Room room) {
            // The picker writes to the room's current image path and uses the room name as its
            // tag. onImagePicked uses that tag both to find the card and to build the upload key.
            ImagePicker picker = new ImagePicker.Builder()
                    .withFinalPath(Savant.images.getImagePath(room.getImageKey()).getPath())
                    .withTag(room.name)
                    .allowDefaultPhotos((ArrayList) Savant.images.getStockRoomImageKeys())
                    .compressSize(1024)
                    .create();
            picker.setPickerListener(this);
            picker.show(getActivity().getSupportFragmentManager());
        }

        @Override
        public void onImagePicked(String tag, File file) {
            // For a room named Kitchen, the tag is "Kitchen" and the upload key is "room.Kitchen".
            String imageKey = "room." + tag;

            // Find the matching card and swap in the new image
            ArrayList<BasicCardItem> itemList = (ArrayList<BasicCardItem>) ((BasicCardPagerAdapter) getAdapter()).getItems();
            for (BasicCardItem item : itemList) {
                // Updates only the first card whose title matches the tag, ignoring case; if no
                // title matches, no card changes but the upload still runs.
                if (item.title.equalsIgnoreCase(tag)) {
                    item.imageFile = file;
                    // Clears the resource id so the card no longer refers to a drawable resource
                    // and uses the new file instead.
                    item.imageRes = 0;
                    break;
                }
            }
            getAdapter().notifyDataSetChanged();

            // Upload the image to the host
            Savant.images.uploadImageToHost(
                    new KeyProviderItem(imageKey, SavantImageManager.ImageType.ROOM, true),
                    null, null);
        }

        /**
         * Returns null rather than an empty list when no data object exists; onPostExecute treats
         * both cases the same way.
         */
        private static ArrayList<Room> getAllRooms(SavantData data) {
            if (data == null) {
                Log.e(TAG, "No data object to query rooms from!");
                return null;
            }
            return (ArrayList) data.getAllRooms();
        }

        private class RoomFetcher extends AsyncTask<Void, Void, ArrayList<Room>> {
            @Override
            protected ArrayList<Room> doInBackground(Void... params) {
                return getAllRooms(Savant.control.getData());
            }

            @Override
            protected void onPostExecute(ArrayList<Room> rooms) {
                // The fragment may have been detached while the query ran; without this check the
                // calls below would fail on a null activity.
                if (getActivity() == null) {
                    return;
                }

                // With no rooms there is nothing to edit, so the screen explains why and closes
                // itself.
                if (rooms == null || rooms.size() == 0) {
                    Toast.makeText(getActivity(), R.string.no_room_found, Toast.LENGTH_LONG).show();
                    getActivity().finish();
                    return;
                }

                showCards(CardUtils.createRoomCardItems(getActivity(), rooms));
            }
        }
    }
}
