/*
 * Lets the user pick a name for the ScenesController's scene from a single-choice list. An
 * editable custom row comes first, followed either by one daylight entry or by the suggested names
 * sorted without regard to case. Each onResume requests suggestions and rebuilds mNameItems, the
 * list the adapter reads from; if the request fails, only the custom row is left. The footer's
 * Next button shows only once a row is selected. Pressing it copies the selected title, or a
 * default for a blank custom name, into the scene and asks a Navigable activity to advance. Bus
 * registration is paired between onResume and onPause.
 */
package com.selrono.controlapp.scenes.fragments;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantScene;
import com.selrono.control.scenes.ScenesManager;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.controlapp.view.listitems.selectable.EditableSelectableListItemView;
import com.selrono.controlapp.view.selection.ChoiceCapableAdapter;
import com.selrono.controlapp.view.selection.ChoiceMode;
import com.selrono.controlapp.view.selection.RowController;
import com.selrono.controlapp.view.selection.SingleChoiceMode;
import com.selrono.controlapp.view.selection.StringItem;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.utillities.KeyboardUtils;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NameScenePickerFragment extends SavantFragment implements RowController.ClickListener {

    private ListAdapter mAdapter;
    private View mFooterView;
    /**
     * Index in this list equals adapter position. The suggestion callbacks rebuild it, and the
     * custom row's text watcher updates the title of the first item as the user types.
     */
    protected List<NameItem> mNameItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_name_scene, container, false);
        final RecyclerView recyclerView = rootView.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        // In single-choice mode the adapter keeps one last selected position, which both the
        // footer click and refreshFooter read.
        mAdapter = new ListAdapter(recyclerView, new SingleChoiceMode());

        // setupFooter ends in refreshFooter, which reads mAdapter, so the adapter must be created
        // before this call.
        setupFooter(rootView.findViewById(R.id.navigation_bar));
        setupToolbar((SavantToolbar) rootView.findViewById(R.id.header));

        // The list stays empty until a suggestion callback fills it, so the adapter shows no rows
        // at first.
        mNameItems = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before the null-scene return, so the unregister in onPause always has
        // a matching registration.
        Savant.bus.register(this);
        // Without a scene nothing is requested, and the list keeps whatever it last held.
        if (ScenesController.getInstance().getSceneItem() == null) {
            return;
        }

        Savant.scenes.suggestSceneNames(ScenesController.getInstance().getSceneItem(), new ScenesManager.OnSceneNameSuggestionListener() {
            @Override
            public void onSceneNameSuggested(List<String> sceneNameSuggestions) {
                // The callback does nothing once the fragment has no activity, which keeps
                // getActivity and getString below from failing.
                if (getActivity() == null) {
                    return;
                }
                AppUtils.hideLoader(getActivity());
                mNameItems.clear();
                // The custom row is always added first, with id "custom" and an empty title, so
                // position 0 is the editable row.
                mNameItems.add(new NameItem("custom", "", true));

                // A true isNaturalLight extra in the host's intent replaces all suggestions with a
                // single daylight entry.
                if (getActivity().getIntent().getBooleanExtra("isNaturalLight", false)) {
                    mNameItems.add(new NameItem("naturalLight", getString(R.string.daylight_mode), false));
                } else {
                    mNameItems.addAll(convertSuggestedNameToItems(sceneNameSuggestions));
                }

                // A full refresh is used because the whole list was replaced.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSceneNameSuggestedFailed() {
                if (getActivity() == null) {
                    return;
                }
                AppUtils.hideLoader(getActivity());
                // On failure the user sees a toast and only the custom row, so a name can still be
                // typed.
                Toast.makeText(getActivity(), R.string.scene_name_suggestion_failed_message, Toast.LENGTH_LONG).show();
                mNameItems.clear();
                mNameItems.add(new NameItem("custom", "", true));
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
    }

    private List<NameItem> convertSuggestedNameToItems(List<String> suggestedNames) {
        List<NameItem> items = new ArrayList<>();
        // Sorts the passed list in place, ignoring case: for example ["kitchen", "Bedroom", "Den"]
        // becomes [Bedroom, Den, kitchen].
        Collections.sort(suggestedNames, String::compareToIgnoreCase);
        for (String name : suggestedNames) {
            // Each suggested name is used as both the id and the title.
            items.add(new NameItem(name, name, false));
        }
        return items;
    }

    private void setupFooter(View view) {
        mFooterView = view;
        final SavantFontButton positiveButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        positiveButton.setText(R.string.next);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // refreshFooter hides the footer while this position is negative, so a click here
                // comes with a selected row.
                final int lastSelectedPosition = mAdapter.getLastSelectedPosition();
                SavantScene.SceneItem scene = ScenesController.getInstance().getSceneItem();
                if (scene == null) {
                    return;
                }

                // For the custom row, a title that is blank after trimming falls back to the
                // default custom-name string. Otherwise the untrimmed text is kept, so "  Movie "
                // is stored with its spaces.
                if (mNameItems.get(lastSelectedPosition).isCustom) {
                    NameItem nameItem = mNameItems.get(lastSelectedPosition);
                    String customName = nameItem.title;
                    scene.name = TextUtils.isEmpty(customName.trim()) ? getString(R.string.scene_custom_name) : customName;
                } else {
                    scene.name = mNameItems.get(lastSelectedPosition).title();
                }
                // The step only advances when the host implements Navigable; null is passed as
                // next's argument.
                if (getActivity() != null && getActivity() instanceof Navigable) {
                    ((Navigable) getActivity()).next(null);
                }
                // Hides the keyboard that the custom row's editable title may have opened.
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });
        refreshFooter();
    }

    private void refreshFooter() {
        // A negative position means nothing is selected, so the Next footer is hidden.
        if (mAdapter.getLastSelectedPosition() < 0) {
            mFooterView.setVisibility(View.GONE);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
        }
    }

    private void setupToolbar(SavantToolbar toolbar) {
        toolbar.withTitle(R.string.scene_name_your_scene);
        toolbar.withSurTitle(R.string.scene_add_scene);
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);

        // buttonType is not checked, so any toolbar button acts as back.
        toolbar.setListener(new SavantToolbar.OnToolbarItemClickedListener() {
            @Override
            public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Each row's controller calls this on click; it only updates the footer's visibility after the
     * selection changes.
     */
    @Override
    public void onItemClicked(int position, boolean isChecked) {
        refreshFooter();
    }

    /**
     * Name item object that has isCustom to handle showing the name as editable
     */
    static class NameItem extends StringItem {
        /**
         * Differentiate between a regular list item and the custom editable item
         */
        public boolean isCustom;

        /**
         * id and title go to StringItem; isCustom decides whether the row is rendered editable.
         */
        public NameItem(String id, String title, boolean isCustom) {
            super(id, title);
            this.isCustom = isCustom;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The flag is written after the superclass fields as one byte, and the Parcel
            // constructor must read it back in the same order.
            dest.writeByte(this.isCustom ? (byte) 1 : (byte) 0);
        }

        protected NameItem(Parcel in) {
            super(in);
            // Any non-zero byte reads as true.
            this.isCustom = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable needs this creator to rebuild NameItem objects, and arrays of them, from a
         * Parcel.
         */
        public static final Parcelable.Creator<NameItem> CREATOR = new Parcelable.Creator<NameItem>() {
            @Override
            public NameItem createFromParcel(Parcel source) {
                return new NameItem(source);
            }

            @Override
            public NameItem[] newArray(int size) {
                return new NameItem[size];
            }
        };
    }

    /**
     * The adapter reads mNameItems from the enclosing fragment directly, and its view type decides
     * whether a row's title is editable.
     */
    class ListAdapter extends ChoiceCapableAdapter<ListAdapter.NameViewHolder, NameItem> {
        public static final int REGULAR = 0;
        public static final int CUSTOM = 1;

        public ListAdapter(RecyclerView recyclerView, ChoiceMode choiceMode) {
            super(recyclerView, choiceMode);
        }

        @Override
        public NameViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            final EditableSelectableListItemView row;

            // The layout follows the choice mode; the fragment passes SingleChoiceMode, so this
            // picks the single-choice layout.
            final int layoutId = isSingleChoice() ? R.layout.single_choice_editable_item :
                                                    R.layout.multi_choice_editable_item;

            row = (EditableSelectableListItemView) inflater.inflate(layoutId, viewGroup, false);
            // The row's switch takes no clicks of its own, so selection comes through the row
            // click.
            row.setSwitchClickable(false);
            // Holders are created per view type, so only CUSTOM rows ever get an editable title
            // and the custom-name hint.
            if (type == CUSTOM) {
                row.setTitleEditable(true);
                row.setEditableHint(getString(R.string.scene_custom_name));
            }
            final NameViewHolder holder = new NameViewHolder(row);
            // Row clicks reach the fragment's onItemClicked.
            holder.setOnClickListener(NameScenePickerFragment.this);
            return holder;
        }

        @Override
        public void onBindViewHolder(NameViewHolder holder, int position) {
            // Only the title is bound; the subtitle is always null.
            holder.bindModel(mNameItems.get(position).title(), null);
        }

        @Override
        public int getItemViewType(int position) {
            return mNameItems.get(position).isCustom ? CUSTOM : REGULAR;
        }

        @Override
        public int getItemCount() {
            return mNameItems.size();
        }

        public class NameViewHolder extends RowController {
            public NameViewHolder( EditableSelectableListItemView itemView) {
                // This passes the fragment's mAdapter field, which is already set before the
                // RecyclerView creates any holder.
                super(mAdapter, itemView);
            }

            @Override
            public void bindModel(String title, String subtitle) {
                super.bindModel(title, subtitle);
                // The adapter position indexes mNameItems, which matches because the list and the
                // rows share positions.
                if (mNameItems.get(getAdapterPosition()).isCustom) {
                    // The position is captured at bind time, so the watcher writes into the item
                    // at that index.
                    final int position = getAdapterPosition();
                    ((EditableSelectableListItemView) row).setEditableTitle(mNameItems.get(position).title);
                    ((EditableSelectableListItemView) row).getEditableTitle().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Each edit stores the full text as the custom item's title, which the
                            // Next button reads later.
                            mNameItems.get(position).title = editable.toString();
                        }
                    });
                }
            }
        }
    }
}
