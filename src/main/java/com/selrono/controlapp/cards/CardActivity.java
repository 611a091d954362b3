/*
 * A base activity for full-screen cards: it shows a background image and puts the subclass's card
 * fragment into the fragment anchor. The background uses the subclass's resource when it is
 * positive, and otherwise the home image is loaded through HomeImageHelper. The fragment is added
 * only on a fresh start, since the fragment manager restores it after recreation, and a null
 * fragment finishes the activity at once.
 */
package com.selrono.controlapp.cards;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.home.HomeImageHelper;

public abstract class CardActivity extends ControlActivity {

    private HomeImageHelper homeImageHelper = new HomeImageHelper();

    protected ImageView mBackgroundImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scrim_image);

        mBackgroundImage = findViewById(com.selrono.controlapp.pro.R.id.backgroundImage);

        if (getActivityBackground() > 0){
            mBackgroundImage.setBackgroundResource(getActivityBackground());
        } else {
            homeImageHelper.setImageTarget(mBackgroundImage);
        }

        // Load the card fragment
        if(savedInstanceState == null) {
            Fragment card = loadCardFragment();
            if(card == null) {
                // Returning right after finish keeps the rest of onCreate from running when there
                // is no card to show.
                finish();
                return;
            }
            showFragment(card);
        }
    }

    protected void showFragment(Fragment fragment) {
        // replace removes any fragment already in the anchor, and the tag lets that fragment be
        // found later.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_anchor, fragment, "content_fragment_tag")
                .commit();
    }

    protected abstract Fragment loadCardFragment();

    protected int getActivityBackground(){
        return 0;
    }
}
