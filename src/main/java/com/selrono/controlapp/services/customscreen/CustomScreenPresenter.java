/*
 * Supplies the grid content for one custom screen. onCreate first reads the screen index and
 * location from the arguments, then sets the toolbar and requests a data refresh. createMenuList
 * looks up the screen's control model, caches it in controlModel for getSpanCount, and builds one
 * item per GroupModel. Each item's view type is the ordinal of its model's type, and its grid span
 * comes from the model itself.
 */
package com.selrono.controlapp.services.customscreen;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.selrono.controlapp.R;
import com.selrono.controlapp.services.customscreen.viewholder.CustomScreenViewHolder;
import com.selrono.core.data.customscreens.ScreenIndex;
import com.selrono.elements.presenters.recycler.RecyclerPresenter;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.List;

import savant.savantmvp.model.customscreens.CustomScreenControlModel;
import savant.savantmvp.model.customscreens.GroupModel;

public class CustomScreenPresenter extends RecyclerPresenter<CustomScreenItem, CustomScreenViewHolder, CustomScreenFragment> {

    private ScreenIndex index;
    private String location;
    private CustomScreenControlModel controlModel;

    @Override
    protected void onCreate(Bundle savedState, boolean fromLifecycle) {
        super.onCreate(savedState, fromLifecycle);

        // This must run before anything that needs index, because getCustomScreenControlModel
        // returns null without it.
        parseArguments();

        executeOnView(view -> {
            if (view.getToolbar() != null) {
                // A null location falls back to the localized home string as the title.
                view.showTitle(location == null ? getContext().getString(R.string.home) : location);
                view.showSurTitle(index.screenName);
                view.showLeftIcon(R.drawable.ic_action_bar_down_48, true);
            }
        });

        notifyDataSetChanged();
    }

    @Override
    protected ArrayList<CustomScreenItem> createMenuList() {
        ArrayList<CustomScreenItem> menuList = new ArrayList<>();
        // The model is cached here so getSpanCount can read the column limit later.
        controlModel = getCustomScreenControlModel();
        if (controlModel != null) {
            List<GroupModel> allModels = controlModel.getModels();
            for (int i = 0, n = allModels.size(); i < n; i++) {
                GroupModel model = allModels.get(i);
                menuList.add(new CustomScreenItem(model));
            }
        }
        return menuList;
    }

    protected void parseArguments() {
        if (arguments != null) {
            index = arguments.getParcelable(CustomScreenActivity.EXTRA_INDEX);
            location = arguments.getString(CustomScreenActivity.EXTRA_LOCATION);
        }
    }

    protected CustomScreenControlModel getCustomScreenControlModel() {
        // A missing index gives a null model, so createMenuList returns an empty list.
        return index == null ? null : getModels().customScreensModel.getScreenControlModel(index);
    }

    @Override
    public void onBindViewHolder(CustomScreenViewHolder viewHolder, int position) {
        viewHolder.bind(getMenuList().get(position));
    }

    @Override
    public void onViewRecycled(CustomScreenViewHolder viewHolder) {
        // Unbind all viewHolders that are recycled
        int position = viewHolder.getAdapterPosition();
        // getAdapterPosition is negative when the holder is no longer tied to an adapter position,
        // so there is no item to unbind.
        if (position >= 0) {
            viewHolder.unbind(getMenuList().get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        GroupModel model = getMenuList().get(position).getModel();
        // -1 marks a null model; otherwise the enum ordinal becomes the factory's view type.
        return model == null ? -1 : model.getType().ordinal();
    }

    public int getSpanCount() {
        // GridLayoutManager rejects a span count below 1, so a missing model or 0 columns gives 1;
        // a maximum of 4 columns gives 4 spans.
        if (controlModel == null || controlModel.getMaxNumberOfColumns() == 0) {
            return 1;
        }
        else {
            return controlModel.getMaxNumberOfColumns();
        }
    }

    GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                GroupModel model = getMenuList().get(position).getModel();
                return model == null ? -1 : model.getSpanSize();
            }
        };
    }

    @Override
    public void onToolbarItemClicked(View caller, SavantToolbar.ButtonType buttonType) {
        super.onToolbarItemClicked(caller, buttonType);
        // The left toolbar button is the down arrow set in onCreate, and pressing it acts as a
        // back press.
        if (buttonType == SavantToolbar.ButtonType.LEFT)
            executeOnView(view -> view.getActivity().onBackPressed());
    }

    @Override
    public boolean isBackgroundHomeImage() {
        return true;
    }
}
