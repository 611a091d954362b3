/*
 * Adapter that shows one image row per key with a check mark, using ChoiceCapableAdapter for
 * selection state. A tap derives the new state from the check mark's visibility; in single-choice
 * mode it first unchecks the previous row and reloads that row's image without blur, then checks
 * the tapped row, reloads its image blurred and notifies the click listener. Binding reads each
 * position's state from the base class, stores it in the model and loads the key's image file
 * through Picasso, blurred when checked, or shows placeholder artwork when no file exists.
 * ImageModel holds the key and checked flag and can be written to a Parcel.
 */
package com.selrono.controlapp.imagepicking;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.view.selection.ChoiceCapableAdapter;
import com.selrono.controlapp.view.selection.ChoiceMode;
import com.selrono.controlapp.view.selection.RowController;
import com.selrono.core.data.selection.Selectable;
import com.selrono.effects.BlurTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DefaultImagePickerAdapter extends ChoiceCapableAdapter<DefaultImagePickerAdapter.ViewHolder,
        DefaultImagePickerAdapter.ImageModel> {

    /**
     * One model per key in the order of the keys list; indexes here are the adapter positions the
     * base class tracks.
     */
    private List<ImageModel> mModels = new ArrayList<>();
    /**
     * Shared by the adapter and all holders and read when a row is clicked, so setting it later
     * also affects rows already created.
     */
    private RowController.ClickListener mClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mImage;
        public ImageView mCheckMark;

        public ViewHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.scene_image);
            mCheckMark = view.findViewById(R.id.check_mark);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The check mark's visibility serves as the current state: a visible mark means this
            // tap unselects, a hidden one selects.
            selectRow(mCheckMark.getVisibility() != View.VISIBLE);
        }

        private void selectRow(boolean isSelected) {
            // In single-choice mode tapping the already selected row returns early, so the
            // listener is not called and the row stays selected.
            if (isSingleChoice()) {
                int lastIndex = getLastSelectedPosition();
                if (lastIndex >= 0) {
                    if (lastIndex == getAdapterPosition()) {
                        return;
                    }
                    onChecked(lastIndex, false);
                    // The previous row may be off screen and have no holder; then only its state
                    // is cleared through onChecked and its view catches up on its next bind.
                    ViewHolder lastItemHolder = (ViewHolder) getRecyclerView().findViewHolderForAdapterPosition(lastIndex);
                    if (lastItemHolder != null) {
                        lastItemHolder.mCheckMark.setVisibility(View.INVISIBLE);
                        ImageModel lastModel = mModels.get(lastIndex);
                        File imageFile = Savant.images.getImagePath(lastModel.imageKey);

                        if (imageFile != null && imageFile.exists()) {
                            // Evicts Picasso's cached entries for this file before reloading it,
                            // here without the blur transformation.
                            Picasso.get().invalidate(imageFile);
                            RequestCreator requestCreator = Picasso.get().load(imageFile);
                            requestCreator.noPlaceholder();
                            requestCreator.fit();
                            requestCreator.centerCrop();
                            requestCreator.into(lastItemHolder.mImage);
                        }
                    }
                }
            }

            int index = getAdapterPosition();
            onChecked(index, isSelected);
            mCheckMark.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

            ImageModel model = mModels.get(index);
            File imageFile = Savant.images.getImagePath(model.imageKey);

            if (imageFile != null && imageFile.exists()) {
                Picasso.get().invalidate(imageFile);
                RequestCreator requestCreator = Picasso.get().load(imageFile);
                requestCreator.noPlaceholder();
                if (isSelected) {
                    // A blur with radius 20 marks the selected image, the same radius used in
                    // onBindViewHolder so a rebind keeps the same look.
                    requestCreator.transform(new BlurTransformation(mImage.getContext(), 20));
                }
                requestCreator.fit();
                requestCreator.centerCrop();
                requestCreator.into(mImage);
            }

            // Called after the views are updated, with the tapped position and the new state.
            if (mClickListener != null) {
                mClickListener.onItemClicked(index, isSelected);
            }
        }

        /**
         * Writes the adapter-wide listener field, not a per-holder one, so the last call applies
         * to every row.
         */
        public void setOnClickListener(RowController.ClickListener clickListener) {
            mClickListener = clickListener;
        }
    }

    /**
     * Keys must be non-null; each key, duplicates included, becomes its own model at the same
     * index.
     */
    public DefaultImagePickerAdapter(List<String> keys, RecyclerView recyclerView, ChoiceMode choiceMode) {
        super(recyclerView, choiceMode);
        for (String key : keys) {
            mModels.add(new ImageModel(key));
        }
    }

    public void setClickListener(RowController.ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public List<ImageModel> getModels() {
        return mModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_image_picker_row, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.setOnClickListener(mClickListener);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mImage.getContext();
        final ImageModel model = mModels.get(position);
        // The model's flag is refreshed from the base class on every bind and then drives the blur
        // and check mark below.
        model.isChecked = isChecked(position);

        String imageKey = model.imageKey;
        File imageFile = Savant.images.getImagePath(imageKey);

        // When no file exists for the key, the load is skipped, any pending load into the view is
        // cancelled and the placeholder artwork is shown.
        if (imageFile != null && imageFile.exists()) {
            RequestCreator requestCreator = Picasso.get().load(imageFile);
            // The placeholder shows while loading and the error image if decoding fails, so a
            // recycled holder never keeps another row's picture.
            requestCreator.placeholder(R.drawable.default_no_image_artwork_small);
            requestCreator.error(R.drawable.default_no_image_artwork_small);
            requestCreator.fit();
            requestCreator.centerCrop();
            if (model.isChecked) {
                // pre load the blur version of the image if we are checked
                requestCreator.transform(new BlurTransformation(holder.mImage.getContext(), 20));
            }
            requestCreator.into(holder.mImage);
        } else {
            Picasso.get().cancelRequest(holder.mImage);
            holder.mImage.setImageResource(R.drawable.default_no_image_artwork_small);
        }

        onChecked(position, isChecked(position));

        // INVISIBLE rather than GONE keeps the row layout identical in both states, and onClick
        // reads this visibility as the row's selection.
        if (model.isChecked) {
            holder.mCheckMark.setVisibility(View.VISIBLE);
        } else {
            holder.mCheckMark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public static class ImageModel implements Selectable, Parcelable {
        public String imageKey;
        public boolean isChecked;

        public ImageModel(String key) {
            imageKey = key;
        }

        /**
         * Both id and title return null; rows are told apart by position and imageKey instead.
         */
        @Override
        public String id() {
            return null;
        }

        @Override
        public String title() {
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order must match the Parcel constructor: the key string, then one byte that is 1
         * when checked and 0 otherwise.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.imageKey);
            dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        }

        protected ImageModel(Parcel in) {
            this.imageKey = in.readString();
            this.isChecked = in.readByte() != 0;
        }

        /**
         * Lets the platform rebuild single models and model arrays from a Parcel.
         */
        public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
            @Override
            public ImageModel createFromParcel(Parcel source) {
                return new ImageModel(source);
            }

            @Override
            public ImageModel[] newArray(int size) {
                return new ImageModel[size];
            }
        };
    }
}
