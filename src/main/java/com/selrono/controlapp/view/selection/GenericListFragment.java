/*
 * Shows a loadable list of Selectable items in a RecyclerView and passes the user's choice back to
 * subclass hooks. Arguments built by createBundle carry the title, a background drawable,
 * preselected items and the multi-select flag. onCreate reads the flag, and onViewCreated builds
 * the header, list and footer. onResume or setUserVisibleHint then triggers load, which runs the
 * subclass's loadData. Results reach the shared list through onResultUpdate, which reapplies
 * preselection through the inner ListAdapter. Row clicks return through onItemClicked, and the
 * positive button forwards the chosen item or items to onSelectedItem or onSelectedItems.
 */
package com.selrono.controlapp.view.selection;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.core.data.selection.Selectable;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.turingtechnologies.materialscrollbar.INameableAdapter;
import com.turingtechnologies.materialscrollbar.MaterialScrollBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Displays a list of items to the user.
 * Returns a list of items or a single item from the {@link #onSelectedItems(List)}
 */
public abstract class GenericListFragment<T extends Selectable> extends SavantFragment implements View.OnClickListener,
        RowController.ClickListener, SavantToolbar.OnToolbarItemClickedListener, RowController.ClickInterceptor {

    public static final String EXTRA_PRESELECTED_ITEMS = "preselected_items";
    public static final String EXTRA_MULTI_SELECT_MODE = "selection_mode";
    /**
     * Child indices of the search_results ViewSwitcher, picked by displayResults.
     */
    public static final int SHOW_RESULTS_FOUND = 0;
    public static final int SHOW_NO_RESULTS_FOUND = 1;
    private static final String TAG = GenericListFragment.class.getSimpleName();
    /**
     * Created in setupList during onViewCreated, so every method that touches it needs the view to
     * have been created first.
     */
    private ListAdapter adapter;
    /**
     * Backing data for the adapter; selection keys in the adapter are indices into this list, so
     * updateResults clears the selection whenever the contents are replaced.
     */
    private ArrayList<T> list = new ArrayList<>();
    /**
     * Tab tray inflated once from the ViewStub by createTabs; setupTab1 and setupTab2 read from it
     * and need createTabs to have run.
     */
    private View inflatedView;
    private View footer;
    /**
     * Set to 0 by setupTab1 and 1 by setupTab2.
     */
    private int currentTabIndex;
    /**
     * Set by prepareLoad so data is fetched once per fragment instance unless autoRefresh returns
     * true.
     */
    private boolean isLoaded;
    private boolean isMultiSelectMode;

    @SuppressWarnings("unchecked")
    public static Fragment newInstance(Context context, Class fragmentClass, boolean multiSelectMode,
                                       String title, int bgImageResId) {
        // Fragment.instantiate creates the fragment by class name and attaches the bundle as its
        // arguments, so fragmentClass must be a concrete GenericListFragment subclass with a
        // public no-argument constructor.
        return Fragment.instantiate(context, fragmentClass.getName(), createBundle(null, multiSelectMode, title, bgImageResId, null));
    }

    @SuppressWarnings("unchecked")
    public static Fragment newInstance(Context context, Class fragmentClass, boolean multiSelectMode,
                                       String title, int bgImageResId, Bundle extras) {
        return Fragment.instantiate(context, fragmentClass.getName(), createBundle(null, multiSelectMode, title, bgImageResId, extras));
    }

    @SuppressWarnings("unchecked")
    public static Fragment newInstance(Context context, Class fragmentClass, @Nullable ArrayList<? extends Selectable> preSelectedItems,
                                       boolean multiSelectMode, @NonNull String title, int bgImageResId) {
        return Fragment.instantiate(context, fragmentClass.getName(), createBundle(preSelectedItems, multiSelectMode, title, bgImageResId, null));
    }

    @SuppressWarnings("unchecked")
    public static Fragment newInstance(Context context, Class fragmentClass, @Nullable ArrayList<? extends Selectable> preSelectedItems,
                                       boolean multiSelectMode, @NonNull String title, int bgImageResId, Bundle extras) {
        return Fragment.instantiate(context, fragmentClass.getName(), createBundle(preSelectedItems, multiSelectMode, title, bgImageResId, extras));
    }

    /**
     * Every newInstance overload funnels into this bundle; a null preSelectedItems is stored as a
     * null list under EXTRA_PRESELECTED_ITEMS.
     */
    protected static Bundle createBundle(ArrayList<? extends Selectable> preSelectedItems, boolean multiSelectMode, String title,
                                         int bgResId, Bundle extras) {
        Bundle arguments = new Bundle();
        arguments.putString("header_title", title);
        arguments.putInt("background", bgResId);
        arguments.putParcelableArrayList(EXTRA_PRESELECTED_ITEMS, preSelectedItems);
        arguments.putBoolean(EXTRA_MULTI_SELECT_MODE, multiSelectMode);
        if (extras != null) {
            // Extras are copied last, so an extra with the same key, such as "header_title",
            // overrides the value set above.
            arguments.putAll(extras);
        }
        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; setupList later picks the adapter's choice mode from this flag.
        isMultiSelectMode = getArguments().getBoolean(EXTRA_MULTI_SELECT_MODE, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generic_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each setup step looks up views through getView(), which is only available once
        // onCreateView has returned; bindView runs last so subclasses see the fully configured
        // views.
        setupBackground();
        setupHeader();
        setupTitle();
        setupSubtitle();
        setupList();
        setupOptionLink();
        setupFooter();
        bindView(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can change before the fragment is resumed and its adapter exists; requiring
        // isResumed here, and the visible hint in onResume, means loading starts from whichever of
        // the two events happens last.
        if (isVisibleToUser && isResumed() && isAutoLoad()) {
            prepareLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAutoLoad() && getUserVisibleHint()) {
            prepareLoad();
        }
    }

    private void prepareLoad() {
        // The flag is set before load runs, so repeated resumes or visibility changes do not fetch
        // again; autoRefresh returning true bypasses the guard every time.
        if (!isLoaded || autoRefresh()) {
            isLoaded = true;
            load();
        }
    }

    /**
     * Loads the background resource passed in the arguments as a blurred background image.
     * NOTE: The resource id must point to a drawable type resource.
     */
    private void setupBackground() {
        int resId = getArguments().getInt("background");
        // Zero means no background; getInt also yields 0 when the key is absent.
        if (resId != 0) {
            RequestCreator creator = Picasso.get().load(resId);
            // The image is decoded down to 512x512 before the blur transform is applied.
            creator.resize(512, 512);
            creator.transform(new BlurTransformation(getActivity(), 10));
            creator.into((ImageView) getView().findViewById(R.id.background));
        }
    }

    /**
     * Sets up the {@link SavantToolbar} with the title passed in the arguments.
     */
    private void setupHeader() {
        SavantToolbar toolbar = getView().findViewById(R.id.header);
        toolbar.withTitle(getArguments().getString("header_title"));
        // Check if fragment supports back press to display the left arrow icon.
        if (isBackPressSupported()) {
            toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        }
        toolbar.setListener(this);
        // Subclass hook, called after the title, icon and listener are already in place.
        onToolbarSetup(toolbar);
    }

    protected void updateHeaderTitle(String title) {
        ((SavantToolbar) getView().findViewById(R.id.header))
                .withTitle(title);
    }

    protected void updateHeaderTitleSubtitle(String title, String headerSubtitle) {
        ((SavantToolbar) getView().findViewById(R.id.header))
                .withCenterText(title, headerSubtitle, false);
    }

    protected void onToolbarSetup(SavantToolbar toolbar) {
        // Do nothing
    }

    private void setupList() {
        // The list is looked up through the pro R class, as are the positive button ids used
        // below.
        RecyclerView recyclerView = getView().findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // MultiChoiceMode when the multi-select argument was true, otherwise SingleChoiceMode; the
        // adapter's isSingleChoice later routes the positive button accordingly.
        adapter = new ListAdapter(recyclerView, isMultiSelectMode ?
                new MultiChoiceMode() :
                new SingleChoiceMode(), highlightPrevSelectedItem());
        recyclerView.setAdapter(adapter);
        if (allowFastScroll()) {
            // The scrollbar attaches itself to the RecyclerView; its alphabet indicator takes
            // letters from ListAdapter.getCharacterForElement through INameableAdapter.
            MaterialScrollBar fastScroller = new DragScrollBar(getActivity(), recyclerView, true);
            fastScroller.setIndicator(new AlphabetIndicator(getActivity()), true);
            ((DragScrollBar) fastScroller).setHandleColorRes(R.color.color01shade01);
            ((DragScrollBar) fastScroller).setTextColorRes(R.color.color02shade01);
        }
    }

    private void setupFooter() {
        footer = getView().findViewById(R.id.navigation_bar);
        // When a selection is required, the footer starts INVISIBLE; onItemClicked and
        // updateResults show it once an item is checked.
        footer.setVisibility(needsAtLeastOneItemSelected() ? View.INVISIBLE : View.VISIBLE);
        Button nextBtn = (SavantFontButton) getView().findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        nextBtn.setText(getPrimaryButtonLabel());
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tab ids are only present after createTabs has inflated the tray.
        switch (v.getId()) {
            case com.selrono.controlapp.pro.R.id.positive_button:
                if (adapter.isSingleChoice()) {
                    forwardSingleChoiceResult();
                } else {
                    forwardMultiChoiceResult();
                }
                break;

            case R.id.screen_link:
                onOptionLinkClicked();
                break;

            case R.id.screen_subtitle:
                onSubTitleClicked();
                break;

            case R.id.tab1:
                setupTab1();
                break;

            case R.id.tab2:
                setupTab2();
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void forwardSingleChoiceResult() {
        // A negative position means nothing is selected; in that case the result is null only if
        // allowDeselect permits it, otherwise the click does nothing.
        int selectedIndex = adapter.getLastSelectedPosition();
        if (selectedIndex >= 0) {
            onSelectedItem(list.get(selectedIndex));
        } else if (allowDeselect()) {
            onSelectedItem(null);
        }
    }

    private void forwardMultiChoiceResult() {
        // Nothing is forwarded when the selection is empty and a selection is required; otherwise
        // the list, possibly empty, is passed on.
        if (!(getSelectedItems().isEmpty()
                && needsAtLeastOneItemSelected())) {
            onSelectedItems(getSelectedItems());
        }
    }

    /**
     * Returns the list of items selected by the users in a <b>MultiChoiceMode</b>
     *
     * @return list of items selected by the users otherwise a empty list
     */
    @SuppressWarnings("unchecked")
    public List<T> getSelectedItems() {
        // Maps list positions to checked flags; an item that was checked and then unchecked can
        // remain as a false entry, hence the get(key) test.
        SparseBooleanArray selectedItems = adapter.getSelectedItems();
        if (selectedItems.size() > 0) {
            List<T> selectedItemList = new ArrayList<>(selectedItems.size());
            // Example: entries {2:true, 5:false, 7:true} yield list items 2 and 7, in ascending
            // key order.
            for (int i = 0; i < selectedItems.size(); i++) {
                int key = selectedItems.keyAt(i);
                if (key >= 0 && selectedItems.get(key)) {
                    selectedItemList.add(list.get(key));
                }
            }
            return selectedItemList;
        }
        return new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClicked(int position, boolean checked) {
        // Ignores positions outside the current list, which can come from clicks on rows bound
        // before a reload.
        if (position >= 0 && list.size() > position) {
            Log.v(TAG, "Selected item= " + list.get(position));
            if (needsAtLeastOneItemSelected()) {
                // When a selection is required, the footer is recomputed on every click and goes
                // GONE once the last item is unchecked.
                footer.setVisibility(hasAtLeastOneItemSelected() ? View.VISIBLE : View.GONE);
            }
            onItemSelection(list.get(position), checked);
        }
    }

    /**
     * Returns true if this list needs at least one item to be selected
     * The default is true, if you need otherwise override this method
     */
    protected boolean needsAtLeastOneItemSelected() {
        // The default true keeps the footer hidden until something is checked and blocks an empty
        // multi-choice result.
        return true;
    }

    /**
     * Returns true if at least 1 item has been selected
     */
    protected boolean hasAtLeastOneItemSelected() {
        // Returns on the first true entry, skipping false and negative keys in the same way as
        // getSelectedItems.
        SparseBooleanArray selectedItems = adapter.getSelectedItems();
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            if (key >= 0 && selectedItems.get(key)) {
                return true;
            }
        }
        return false;
    }

    protected void onItemSelection(T item, boolean checked) {
        // Do nothing
    }

    @Override
    public void onToolbarItemClicked(View v, SavantToolbar.ButtonType buttonType) {
        switch (buttonType) {
            case LEFT:
                onToolbarLeftItemClicked();
                break;
            case RIGHT:
                onToolbarRightItemClicked();
                break;
        }
    }

    /**
     * Back press or navigation button click handler
     */
    protected void onToolbarLeftItemClicked() {
        // Activities that implement Navigable step back through previous(); any other activity is
        // finished.
        if (getActivity() instanceof Navigable) {
            ((Navigable) getActivity()).previous();
        } else {
            getActivity().finish();
        }
    }

    protected void onToolbarRightItemClicked() {
        // Do nothing
    }

    /**
     * Returns the label of the primary button.
     */
    protected String getPrimaryButtonLabel() {
        return getString(R.string.next);
    }

    /**
     * Returns a {@link SelectableListItemView}, inflated as a single choice
     * or a multi choice item.
     *
     * @see SelectableListItemView
     */
    @SuppressWarnings("unchecked")
    protected SelectableListItemView getItemView(boolean isSingleChoice) {
        // Inflated with a null parent, so the row gets its layout parameters only when the
        // RecyclerView attaches it.
        return (SelectableListItemView) LayoutInflater.from(getActivity()).inflate(
                isSingleChoice ? R.layout.single_choice_item : R.layout.multi_choice_item, null, false);
    }

    protected String getDefaultQueryParam() {
        return null;
    }

    /**
     * Receives getDefaultQueryParam through load, or any value passed to fetchData; the loader
     * shown by fetchData is hidden in onResultUpdate, so implementations are expected to deliver
     * results there.
     */
    protected abstract void loadData(String param);

    /**
     * The item chosen in single choice mode, or null when deselecting is allowed. Subclasses act on it.
     */
    protected void onSelectedItem(T item) {
    }

    /**
     * The items chosen in multi choice mode. Subclasses act on them.
     */
    protected void onSelectedItems(List<T> items) {
    }

    protected boolean allowDeselect() {
        return false;
    }

    /**
     * Returns all the items that need to be pre-selected.
     * Default is the items passed in the arguments.
     */
    @SuppressWarnings("unchecked")
    protected ArrayList<T> getPreCheckedItems(ArrayList<T> items) {
        // Ignores the items argument and returns the list passed in the arguments, which is null
        // when none was given.
        return getArguments().getParcelableArrayList(EXTRA_PRESELECTED_ITEMS);
    }

    /**
     * Returns a image url to display a remote image.
     * Override this method to display a image
     *
     * @return null by default, no image is displayed if this method is not overridden
     */
    protected String getListItemImageUrl(T item) {
        return null;
    }

    /**
     * Returns a image file to display image.
     * Override this method to display a image
     *
     * @return null by default, no image is displayed if this method is not overridden
     */
    protected File getListItemImageFile(T item) {
        return null;
    }

    /**
     * Returns a resource that needs to be displayed when an image view
     * fails to load an image or while an image gets pre-fetched.
     * Default value is 0.
     *
     * @return default is 0
     */
    protected int getListItemImagePlaceholder() {
        return 0;
    }

    /**
     * Returns the mode in which the list needs to be displayed
     */
    protected int getListMode() {
        // Passed to every RowController created by the adapter.
        return 0;
    }

    protected String getListItemSubTitle(T item) {
        return null;
    }

    protected boolean isSwitchCheckable() {
        return true;
    }

    protected boolean isAutoLoad() {
        return true;
    }

    /**
     * No fast scroll by default.
     * Override this method to enable fast-indexed scroll through the list
     */
    protected boolean allowFastScroll() {
        return false;
    }

    /**
     * Return true to refresh the list always
     */
    protected boolean autoRefresh() {
        return false;
    }

    /**
     * Check if a current list item needs to be highlighted or pre-selected.
     *
     * @return default is false and no item is pre-selected
     */
    protected boolean highlightPrevSelectedItem() {
        return false;
    }

    protected String getTitle() {
        return null;
    }

    protected String getSubTitle() {
        return null;
    }

    protected String getOptionLinkTitle() {
        return null;
    }

    protected void onSubTitleClicked() {
        // Do nothing
    }

    protected void onOptionLinkClicked() {
        // Do nothing
    }

    protected void setupTitle() {
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = getView().findViewById(R.id.screen_title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    protected void setupSubtitle() {
        String subTitle = getSubTitle();
        if (!TextUtils.isEmpty(subTitle)) {
            TextView subTitleView = getView().findViewById(R.id.screen_subtitle);
            subTitleView.setText(Html.fromHtml(subTitle));
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setOnClickListener(this);
        }
    }

    protected void setupOptionLink() {
        String optionLinkTitle = getOptionLinkTitle();
        if (!TextUtils.isEmpty(optionLinkTitle)) {
            TextView linkTextView = getView().findViewById(R.id.screen_link);
            linkTextView.setText(Html.fromHtml(optionLinkTitle));
            linkTextView.setVisibility(View.VISIBLE);
            linkTextView.setOnClickListener(this);
        }
    }

    protected void updateTitle(String title) {
        TextView titleView = getView().findViewById(R.id.screen_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    protected void updateSubTitle(String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            TextView subTitleView = getView().findViewById(R.id.screen_subtitle);
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(Html.fromHtml(subTitle));
            subTitleView.setOnClickListener(this);
        }
    }

    public void hideTitle() {
        ((TextView) getView().findViewById(R.id.screen_title)).setVisibility(View.INVISIBLE);
    }

    public void hideSubTitle() {
        ((TextView) getView().findViewById(R.id.screen_subtitle)).setVisibility(View.INVISIBLE);
    }

    protected boolean displayLoader() {
        return true;
    }

    protected void onResultUpdate(List<T> loadResults) {
        // The loader is hidden even when displayLoader returned false and no loader was shown.
        AppUtils.hideLoader(getActivity());
        updateResults(loadResults);
        displayResults(loadResults);
    }

    private void updateResults(List<T> loadResults) {
        // The old selection is cleared before preselection is applied, because its positions refer
        // to the previous list.
        this.list.clear();
        this.list.addAll(loadResults);
        adapter.clearSelection();
        adapter.applyPreSelectedItems(list);
        // When a selection is required, the footer is hidden if nothing is preselected and shown
        // otherwise.
        if (needsAtLeastOneItemSelected()) {
            if (!hasAtLeastOneItemSelected()) {
                footer.setVisibility(View.GONE);
            } else if (hasAtLeastOneItemSelected()
                    && footer.getVisibility() != View.VISIBLE) {
                footer.setVisibility(View.VISIBLE);
            }
        }
        // Called last so rows rebind with both the new data and the new selection.
        adapter.notifyDataSetChanged();
    }

    protected void showFooter() {
        if (footer.getVisibility() != View.VISIBLE) {
            footer.setVisibility(View.VISIBLE);
        }
    }

    protected void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    private void displayResults(List<T> loadResults) {
        // A null view means the view has been destroyed, so only the list and adapter are updated.
        if (getView() != null) {
            ViewSwitcher viewSwitcher = getView().findViewById(R.id.search_results);
            // Example: an empty result shows child 1, the no-results view.
            if (loadResults.size() > 0) {
                viewSwitcher.setDisplayedChild(SHOW_RESULTS_FOUND);
            } else {
                viewSwitcher.setDisplayedChild(SHOW_NO_RESULTS_FOUND);
            }
        }
    }

    protected void load() {
        Log.d(TAG, "loading fragment=" + getClass());
        fetchData(getDefaultQueryParam());
    }

    protected void fetchData(String param) {
        // The loader is shown only when displayLoader allows it; onResultUpdate hides it again.
        if (displayLoader()) {
            AppUtils.showLoader(getActivity());
        }
        loadData(param);
    }

    protected View createTabs(String lHandedTitle, String rHandedTitle) {
        // The tray is built only on the first call; later calls return the same view and ignore
        // the new titles. Before the view exists, the result is null.
        if (inflatedView == null) {
            // Make the tray visible
            if (getView() != null) {
                getView().findViewById(R.id.stub_container).setVisibility(View.VISIBLE);
                // A ViewStub can be inflated only once, which the null check above respects.
                inflatedView = ((ViewStub) getView().findViewById(R.id.stub)).inflate();
                TextView lHandedTab = inflatedView.findViewById(R.id.tab1);
                lHandedTab.setText(lHandedTitle);
                lHandedTab.setOnClickListener(this);

                TextView rHandedBtn = inflatedView.findViewById(R.id.tab2);
                rHandedBtn.setText(rHandedTitle);
                rHandedBtn.setOnClickListener(this);
            }
        }
        return inflatedView;
    }

    protected void setupTab1() {
        // The active tab gets color01shade01 and the bordered background; the other tab gets
        // color03shade02 and no background.
        currentTabIndex = 0;
        TextView lHandedTab = inflatedView.findViewById(R.id.tab1);
        TextView rHandedTab = inflatedView.findViewById(R.id.tab2);

        lHandedTab.setTextColor(getActivity().getResources().getColor(R.color.color01shade01));
        lHandedTab.setBackgroundResource(R.drawable.text_border_button);

        rHandedTab.setTextColor(getActivity().getResources().getColor(R.color.color03shade02));
        rHandedTab.setBackgroundResource(0);
    }

    protected void setupTab2() {
        // Mirror of setupTab1 with the tab roles swapped.
        currentTabIndex = 1;
        TextView lHandedTab = inflatedView.findViewById(R.id.tab1);
        TextView rHandedTab = inflatedView.findViewById(R.id.tab2);

        lHandedTab.setTextColor(getActivity().getResources().getColor(R.color.color03shade02));
        lHandedTab.setBackgroundResource(0);

        rHandedTab.setTextColor(getActivity().getResources().getColor(R.color.color01shade01));
        rHandedTab.setBackgroundResource(R.drawable.text_border_button);
    }

    /**
     * Override to bind with the views that have been inflated by this fragment
     */
    protected void bindView(View view) {
        // Do nothing
    }

    @Override
    public boolean onClickIntercepted(int position, boolean isChecked) {
        return false;
    }

    public void setChecked(int position, boolean isChecked) {
        // Changes the adapter's choice state directly, without going through onItemClicked.
        adapter.onChecked(position, isChecked);
    }

    public boolean isChecked(int position) {
        return adapter.isChecked(position);
    }

    /**
     * Returns true to show the back arrow in the toolbar.
     */
    public boolean isBackPressSupported() {
        return true;
    }

    protected GenericListFragment<T>.ListAdapter getAdapter() {
        return adapter;
    }

    protected int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * Returns the list of items to be displayed to the user.
     *
     * @return the list of items of a List<T>
     */
    public ArrayList<T> getList() {
        // Returns the live list itself, so changes made through it reach the adapter only after
        // notifyDataSetChanged.
        return list;
    }

    /**
     * Inner adapter that reads the fragment's list and hook methods for every row it creates and
     * binds.
     */
    public class ListAdapter extends ChoiceCapableAdapter<RowController, T> implements INameableAdapter {

        ListAdapter(@NonNull RecyclerView recyclerView, @NonNull ChoiceMode choiceMode, boolean highlightPrevSelection) {
            super(recyclerView, choiceMode);
        }

        @Override
        public RowController onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored; every row is inflated for the current choice mode and reports
            // clicks and intercepts to this fragment.
            SelectableListItemView itemView = getItemView(isSingleChoice());
            RowController viewHolder = new RowController(this, itemView);
            viewHolder.setListMode(getListMode());
            viewHolder.setOnClickListener(GenericListFragment.this);
            viewHolder.setOnClickInterceptor(GenericListFragment.this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RowController holder, int position) {
            T t = list.get(position);
            // A remote URL takes precedence; the file variant is used whenever the URL is null.
            if (getListItemImageUrl(t) != null) {
                holder.bindModel(t.title(), getListItemSubTitle(t), getListItemImageUrl(t), getListItemImagePlaceholder());
            } else {
                holder.bindModel(t.title(), getListItemSubTitle(t), getListItemImageFile(t), getListItemImagePlaceholder());
            }
            // Reapplied on every bind because holders are recycled between rows.
            holder.setSwitchClickable(isSwitchCheckable());
            holder.setAllowDeSelect(allowDeselect());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @NonNull
        @Override
        public ArrayList<T> getPreSelectedItems(@NonNull ArrayList<T> defaultSelectedItems) {
            // Delegates to getPreCheckedItems, which by default returns the arguments list.
            return getPreCheckedItems(defaultSelectedItems);
        }

        @Override
        public boolean highlightPrevSelections() {
            return highlightPrevSelectedItem();
        }

        @Override
        public Character getCharacterForElement(int position) {
            String title = list.get(position).title();
            // One leading article is stripped per step, ignoring case and in this order: "The A
            // Team" becomes "A Team" and then "Team", which gives 'T'.
            title = StringUtils.removeStartIgnoreCase(title, "the ");
            title = StringUtils.removeStartIgnoreCase(title, "an ");
            title = StringUtils.removeStartIgnoreCase(title, "a ");
            // A null title also ends here, because StringUtils treats null as empty.
            if (StringUtils.isEmpty(title)) {
                return '#';
            }
            char item = title.charAt(0); //Get the first letter of every element
            // Titles starting with a digit share the '#' bucket; letters keep their case, so
            // "apple" gives 'a'.
            if (Character.isDigit(item)) {
                return '#';
            } else {
                return item;
            }
        }
    }
}
