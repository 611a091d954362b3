/*
 * Fills a list row that shows a user. The row has a title, a subtitle, an avatar image and an
 * alert icon, looked up in init. Each setter writes to one of those views. The avatar is drawn by
 * UserUtils from a SavantUser.
 */
package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.UserUtils;
import com.selrono.core.data.user.SavantUser;

public class UserListItemView extends ListViewItem {

    private TextView title;
    private TextView subtitle;
    private ImageView image;
    private ImageView alert;

    public UserListItemView(Context context) {
        super(context);
    }

    public UserListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.listview_item_users, this);

        // The title and subtitle use the platform ids text1 and text2, so the row layout must
        // declare those ids.
        title = findViewById(android.R.id.text1);
        subtitle = findViewById(android.R.id.text2);
        image = findViewById(R.id.image);
        alert = findViewById(R.id.alertImageView);
    }

    public void setTitleRightDrawable(int resId) {
        // The drawable goes on the end side, which is on the left in right-to-left layouts. The
        // zeros leave the other sides empty, and passing 0 for resId removes the end drawable.
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resId, 0);
    }

    public void setTitle(String titleText) {
        title.setText(titleText);
    }

    public void setSubtitle(String subtitleText) {
        subtitle.setText(subtitleText);
    }

    public void setImage(SavantUser user) {
        // Image loading is left to UserUtils; this row only passes its image view, the user and
        // the flag.
        UserUtils.setSmallImage(image, user, true);
    }

    public void setAlert(int resId) {
        // Takes a drawable resource id; the alert view is set the same way whatever the id is.
        alert.setImageResource(resId);
    }

}
