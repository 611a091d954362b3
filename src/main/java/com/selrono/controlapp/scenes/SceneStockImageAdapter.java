/*
 * Presents scene image choices in a RecyclerView, with stock images named by key and an optional
 * custom image held in the first row. Which rows are selected is tracked by the
 * ChoiceCapableAdapter base class through onChecked and isChecked, and that state is mirrored into
 * each model's isChecked during binding. A selected row shows a check mark and a blurred copy of
 * its image, while an unselected row shows the plain image. Custom rows load from the image
 * picker's temp path and stock rows from the scene image path for their key. A tap goes through
 * selectRow, which in single-choice mode first reverts the previous selection, then updates this
 * row and reports the position and state to the shared click listener.
 */
package com.selrono.controlapp.scenes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.imagepicking.ImagePickerUtils;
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

public class SceneStockImageAdapter extends ChoiceCapableAdapter<SceneStockImageAdapter.SceneStockImageViewHolder, SceneStockImageAdapter.StockImageModel> {

    /**
     * Shared by every holder; holders read and write this one adapter-level field.
     */
    private RowController.ClickListener clickListener;
    List<StockImageModel> mModels = new ArrayList<>();

    /**
     * Row model; isCustom marks the single row whose image comes from the temp picker file instead
     * of a stock key.
     */
    public static class StockImageModel implements Selectable, Parcelable {
        public StockImageModel(String image, boolean isChecked) {
            imageKey = image;
            this.isChecked = isChecked;
        }


        public StockImageModel(String image, boolean isChecked, boolean isCustom) {
            imageKey = image;
            this.isChecked = isChecked;
            this.isCustom = isCustom;
        }

        public String imageKey;
        public boolean isChecked;
        public boolean isCustom;

        /**
         * Neither id nor title identifies a model; both return null.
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
         * Only imageKey and isChecked are written, so a model read back from a Parcel has isCustom
         * false.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.imageKey);
            dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        }

        /**
         * Reads fields in the same order writeToParcel writes them; changing one order without the
         * other corrupts the values read.
         */
        protected StockImageModel(Parcel in) {
            this.imageKey = in.readString();
            this.isChecked = in.readByte() != 0;
        }

        public static final Creator<StockImageModel> CREATOR = new Creator<StockImageModel>() {
            @Override
            public StockImageModel createFromParcel(Parcel source) {
                return new StockImageModel(source);
            }

            @Override
            public StockImageModel[] newArray(int size) {
                return new StockImageModel[size];
            }
        };
    }

    public SceneStockImageAdapter(RecyclerView rv, ChoiceMode choiceMode, List<String> keys) {
        super(rv, choiceMode);

        // Every stock model starts unchecked; selection is applied afterwards through onChecked.
        for (String key : keys) {
            mModels.add(new StockImageModel(key, false));
        }

    }

    public void setClickListener(RowController.ClickListener listener) {
        clickListener = listener;
    }

    public List<StockImageModel> getModels() {
        return mModels;
    }

    /**
     * Requires a non-empty list, since position 0 is read first. An existing custom first row is
     * replaced rather than stacked, so [customA, s1, s2] becomes [new, s1, s2], while [s1, s2]
     * becomes [new, s1, s2]. The new row is then selected, and the whole list is redrawn.
     */
    public void addCustomImageToFirstRow(String imageKey) {
        StockImageModel model = new StockImageModel(imageKey, true, true);
        if(mModels.get(0).isCustom) {
            mModels.remove(0);
        }
        mModels.add(0, model);
        // Clears isCustom on every later row so only position 0 can load from the temp file.
        for(int i = 1; i < mModels.size(); i++) {
            mModels.get(i).isCustom = false;
        }
        onChecked(0, true);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SceneStockImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_image_picker_row, parent, false);
        SceneStockImageViewHolder holder = new SceneStockImageViewHolder(view);
        holder.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SceneStockImageViewHolder holder, int position) {
        Context context = holder.mImage.getContext();
        StockImageModel model = mModels.get(position);
        // Selection lives in the base class; copying it here keeps the model in step for the blur
        // and check-mark logic below.
        model.isChecked = isChecked(position);
        String key = model.imageKey;

        File imagePath = null;
        if (model.isCustom) {
            imagePath = ImagePickerUtils.getTempImagePath(context);
        } else {
            imagePath = Savant.images.getSceneImagePath(key, false);
        }

        // A missing file, or a null path, falls through to the default artwork instead of a
        // Picasso load.
        if (imagePath != null && imagePath.exists()) {
            RequestCreator creator = Picasso.get().load(imagePath);
            creator.placeholder(R.drawable.default_no_image_artwork_small);
            creator.error(R.drawable.default_no_image_artwork_small);
            creator.fit();
            creator.centerCrop();
            if (model.isChecked) {
                // The blur radius of 20 here must match the one in selectRow, so a bound row and a
                // tapped row look the same.
                creator.transform(new BlurTransformation(holder.mImage.getContext(), 20));
            }
            creator.into(holder.mImage);
        } else {
            // Cancelling keeps an earlier load for this recycled ImageView from landing after the
            // default artwork is set.
            Picasso.get().cancelRequest(holder.mImage);
            holder.mImage.setImageResource(R.drawable.default_no_image_artwork_small);
        }

        onChecked(position, isChecked(position));
        if (model.isChecked) {
            holder.mCheckMark.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's layout unchanged; onClick also reads this
            // visibility as the row's current state.
            holder.mCheckMark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public class SceneStockImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mImage;
        public ImageView mCheckMark;

        public SceneStockImageViewHolder(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.scene_image);
            mCheckMark = itemView.findViewById(R.id.check_mark);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The check mark's visibility is the current state, so a tap inverts whatever the row
            // is showing.
            selectRow(mCheckMark.getVisibility() != View.VISIBLE);
        }

        private void selectRow(boolean checked) {
            if (isSingleChoice()) {
                int lastPosition = getLastSelectedPosition();
                if (lastPosition >= 0) {
                    // Don't toggle model if the item has been selected
                    if (lastPosition == getAdapterPosition()) {
                        return;
                    }
                    onChecked(lastPosition, false);

                    // Reset the previously selected holder if it is still laid out
                    RecyclerView recyclerView = getRecyclerView();
                    // Returns null when that row is scrolled off; it is then redrawn by
                    // onBindViewHolder from the updated selection.
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(lastPosition);
                    if (viewHolder != null) {
                        SceneStockImageAdapter.SceneStockImageViewHolder holder = (SceneStockImageAdapter.SceneStockImageViewHolder) viewHolder;
                        holder.mCheckMark.setVisibility(View.INVISIBLE);
                        File imagePath = null;
                        String imageKey = mModels.get(lastPosition).imageKey;
                        if (mModels.get(lastPosition).isCustom) {
                            imagePath = ImagePickerUtils.getTempImagePath(itemView.getContext());
                        } else {
                            imagePath = Savant.images.getSceneImagePath(imageKey, false);
                        }

                        if (imagePath != null && imagePath.exists()) {
                            // Clearing Picasso's memory-cache entry for the file forces a fresh
                            // decode, so the old blurred bitmap is not reused.
                            Picasso.get().invalidate(imagePath);
                            RequestCreator creator = Picasso.get().load(imagePath);
                            creator.noPlaceholder();
                            creator.fit();
                            creator.centerCrop();
                            creator.into(holder.mImage);
                        }
                    }
                }
            }

            // Runs for both choice modes; in multi-choice mode, skipping the block above, rows
            // toggle independently.
            onChecked(getAdapterPosition(), checked);
            mCheckMark.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            File imagePath = null;
            String imageKey = mModels.get(getAdapterPosition()).imageKey;
            if (mModels.get(getAdapterPosition()).isCustom) {
                imagePath = ImagePickerUtils.getTempImagePath(itemView.getContext());
            } else {
                imagePath = Savant.images.getSceneImagePath(imageKey, false);
            }

            if (imagePath != null && imagePath.exists()) {
                Picasso.get().invalidate(imagePath);
                RequestCreator creator = Picasso.get().load(imagePath);
                creator.noPlaceholder();
                if (checked) {
                    creator.transform(new BlurTransformation(mImage.getContext(), 20));
                }
                creator.fit();
                creator.centerCrop();
                creator.into(mImage);
            }

            if (clickListener != null) {
                // Reports the adapter position and the new checked state after the view has
                // already been updated.
                clickListener.onItemClicked(getAdapterPosition(), checked);
            }
        }

        /**
         * Assigns the adapter-wide listener, so the last value set applies to every holder.
         */
        public void setOnClickListener(RowController.ClickListener listener) {
            clickListener = listener;
        }
    }
}
