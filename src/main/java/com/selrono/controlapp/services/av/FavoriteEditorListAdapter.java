/*
 * Backs a selectable RecyclerView list of favorite channels for editing. setChannelList swaps in
 * the rows, clears the selection and has the ChoiceCapableAdapter superclass reapply
 * preselections, which it gets from getPreSelectedItems. Each row shows the channel title, number
 * and an image. Row clicks come back through onItemClicked and go, with the checked state, to an
 * optional ChannelCheckedListener. getCharacterForElement supplies the fast-scroll letter for the
 * material scrollbar.
 */
package com.selrono.controlapp.services.av;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.controlapp.view.selection.ChoiceCapableAdapter;
import com.selrono.controlapp.view.selection.ChoiceMode;
import com.selrono.controlapp.view.selection.RowController;
import com.selrono.core.data.SavantFavoriteChannel;
import com.selrono.core.images.SavantImageManager;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FavoriteEditorListAdapter extends ChoiceCapableAdapter<RowController, SavantFavoriteChannel.Channel> implements INameableAdapter, RowController.ClickListener {
    /**
     * Filled from the second argument of setChannelList and returned unchanged by
     * getPreSelectedItems, whatever list that call passes in.
     */
    private ArrayList<SavantFavoriteChannel.Channel> mPreChecked;
    private List<SavantFavoriteChannel.Channel> mChannelList = new ArrayList<>();

    public interface ChannelCheckedListener {
        void onChannelChannelChecked(SavantFavoriteChannel.Channel channel, boolean selected);
    }

    public FavoriteEditorListAdapter(RecyclerView oView, ChoiceMode choiceMode) {
        super(oView, choiceMode);
    }

    /**
     * mPreChecked is assigned before applyPreSelectedItems runs because the superclass reads it
     * back through getPreSelectedItems. Both arguments must be ArrayList instances at runtime, or
     * the casts throw ClassCastException.
     */
    public void setChannelList(List<SavantFavoriteChannel.Channel> channels, List<SavantFavoriteChannel.Channel> channelNumbers) {
        mChannelList = channels;
        mPreChecked = (ArrayList<SavantFavoriteChannel.Channel>) channelNumbers;
        clearSelection();
        applyPreSelectedItems((ArrayList<SavantFavoriteChannel.Channel>) channels);
        notifyDataSetChanged();
    }

    private ChannelCheckedListener mListener;

    public void setListener(ChannelCheckedListener listener) {
        mListener = listener;
    }


    public List<SavantFavoriteChannel.Channel> getChannelList() {
        return mChannelList;
    }

    @Override
    public RowController onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectableListItemView itemView = (SelectableListItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_choice_item, null, false);
        RowController holder = new RowController(this, itemView);
        holder.setListMode(1);
        // Clicks on the row come back to onItemClicked with the row position and its checked
        // state.
        holder.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RowController holder, int position) {
        SavantFavoriteChannel.Channel channel = mChannelList.get(position);
        // A null or http reference goes to the row directly, together with the default favorite
        // drawable. Any other reference is resolved through the image manager at MEDIUM size with
        // a transfer timeout of 3000, and the returned File is bound instead.
        if (channel.imageRef == null || channel.imageRef.startsWith("http")) {
            holder.bindModel(channel.title(), channel.channelNum, channel.imageRef, R.drawable.ic_cable_default_favorite_64);
        } else {
            SavantImageManager.RequestBuilder builder = Savant.images.requestFile(channel);
            builder.size(SavantImageManager.ImageSize.MEDIUM);
            builder.transferTimeOut(3000);
            File image = builder.send();
            holder.bindModel(channel.title(), channel.channelNum, image, R.drawable.ic_cable_default_favorite_64);
        }
        // TextUtils.isEmpty treats null and empty alike, so a channel with no number of either
        // kind is flagged to skip checking.
        holder.setSkipCheck(TextUtils.isEmpty(channel.channelNum));
    }

    @Override
    public int getItemCount() {
        return mChannelList.size();
    }

    @Override
    public Character getCharacterForElement(int element) {
        // -1 maps to '#'. Otherwise 'the ', 'an ' and 'a ' are stripped case-insensitively in that
        // order. 'The A Team' becomes 'A Team', then 'Team', giving 'T'. 'The 700 Club' leaves
        // '7', which the digit check turns into '#'.
        if (element == -1) {
            return '#';
        } else {
            String title = mChannelList.get(element).title();
            title = StringUtils.removeStartIgnoreCase(title, "the ");
            title = StringUtils.removeStartIgnoreCase(title, "an ");
            title = StringUtils.removeStartIgnoreCase(title, "a ");
            char c = title.charAt(0);
            if (Character.isDigit(c)) {
                c = '#';
            }
            return c;
        }
    }

    @Override
    public void onItemClicked(int position, boolean isChecked) {
        if (position < 0)
            return;
        if (mListener != null) {
            mListener.onChannelChannelChecked(mChannelList.get(position), isChecked);
        }
    }

    @Override
    public ArrayList<SavantFavoriteChannel.Channel> getPreSelectedItems(ArrayList<SavantFavoriteChannel.Channel> favorite) {
        return mPreChecked;
    }
}
