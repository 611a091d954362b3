/*
 * Builds a panel of seven security buttons from an inflated layout that is split into a top layout
 * and a bottom layout. Callers can show or hide single emergency buttons or either whole layout.
 * Each button gets a fixed integer tag during construction, and setViewTouchEventListener later
 * reads that tag back and hands it to ViewTouchEventWire as the event id, so the tag order defines
 * the event ids. Button looks come from the inherited selector, typeface and text color fields,
 * which are applied once at construction and again through onStyleUpdated. Background setters are
 * redirected from this view to the two inner layouts.
 */
package com.selrono.uielements.security;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selrono.savantelements.R;
import com.selrono.uielements.common.UIElementOld;
import com.selrono.uielements.events.ViewTouchEvent;
import com.selrono.uielements.events.ViewTouchEventWire;

import java.util.ArrayList;
import java.util.List;

public class SecurityActionButtons extends UIElementOld {
    /**
     * Holds all seven buttons in tag order 0 to 6. Styling and listener wiring both loop over this
     * list, so a button that is not added here gets neither.
     */
    private List<Button> mTouchViews;
    private Button mButtonDisarm;
    private Button mButtonAway;
    private Button mButtonStay;
    private Button mButtonPolice;
    private Button mButtonAmbulance;
    private Button mButtonFire;
    private Button mButtonPanic;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;


    public SecurityActionButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor, construction stops here, so nothing is inflated and every button
        // and layout field stays unset.
        if (isInEditMode ())
            return;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated children to this element, which is what lets the
        // findViewById calls below find them.
        inflater.inflate(R.layout.security_action_buttons, this, true);

        mTouchViews = new ArrayList<>();

        mButtonDisarm = findViewById(R.id.buttonDisarm);
        // The tag value becomes the event id that setViewTouchEventListener sends. This one is 0,
        // and the rest count up to Panic at 6.
        mButtonDisarm.setTag(R.integer.event_tag, 0);
        mTouchViews.add(mButtonDisarm);

        mButtonAway = findViewById(R.id.buttonAway);
        mButtonAway.setTag(R.integer.event_tag, 1);
        mTouchViews.add(mButtonAway);

        mButtonStay = findViewById(R.id.buttonStay);
        mButtonStay.setTag(R.integer.event_tag, 2);
        mTouchViews.add(mButtonStay);

        mButtonPolice = findViewById(R.id.buttonPolice);
        mButtonPolice.setTag(R.integer.event_tag, 3);
        mTouchViews.add(mButtonPolice);

        mButtonAmbulance = findViewById(R.id.buttonAmbulance);
        mButtonAmbulance.setTag(R.integer.event_tag, 4);
        mTouchViews.add(mButtonAmbulance);

        mButtonFire = findViewById(R.id.buttonFire);
        mButtonFire.setTag(R.integer.event_tag, 5);
        mTouchViews.add(mButtonFire);

        mButtonPanic = findViewById(R.id.buttonPanic);
        mButtonPanic.setTag(R.integer.event_tag, 6);
        mTouchViews.add(mButtonPanic);

        for (Button button : mTouchViews) {
            button.setBackgroundResource(mButtonSelector);
            button.setTypeface(mButtonTypeface);
            button.setTextColor(mButtonTextColorStateList);
        }

        topLayout = findViewById(R.id.loSecurityTopActions);
        bottomLayout = findViewById(R.id.loSecurityBottomActions);

        // A background set from XML reaches this view during the super constructor, while the
        // layouts were still null. Once they exist, it is copied to both layouts and then cleared
        // from this view. The copy must come first, because getBackground returns null after the
        // clear.
        if (getBackground() != null) {
            setBackgroundDrawable(getBackground());
            super.setBackgroundDrawable(null);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundResource(int resid) {
        // This does not call super, so this view keeps no background of its own and both halves
        // get the same resource.
        topLayout.setBackgroundResource(resid);
        bottomLayout.setBackgroundResource(resid);
    }

    @Override
    public void setBackgroundColor(int color) {
        topLayout.setBackgroundColor(color);
        bottomLayout.setBackgroundColor(color);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (topLayout != null && bottomLayout != null) {
            topLayout.setBackgroundDrawable(background);
            bottomLayout.setBackgroundDrawable(background);
        } else {
            // Layouts not inflated yet, so the background goes to this view itself.
            super.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        if (topLayout != null && bottomLayout != null) {
            topLayout.setBackgroundDrawable(background);
            bottomLayout.setBackgroundDrawable(background);
        } else {
            // Layouts not inflated yet, so the background goes to this view itself.
            super.setBackgroundDrawable(background);
        }
    }

    @Override
    protected void onStyleUpdated(int propertyId) {
        // Each property id reapplies one inherited style value to every button: 1 sets the
        // background selector, 2 the text colors and 3 the typeface. Other ids are ignored.
        switch (propertyId) {
            case 1:
                for (Button button : mTouchViews) {
                    button.setBackgroundResource(mButtonSelector);
                }
                break;
            case 2:
                for (Button button : mTouchViews) {
                    button.setTextColor(mButtonTextColorStateList);
                }
                break;
            case 3:
                for (Button button : mTouchViews) {
                    button.setTypeface(mButtonTypeface);
                }
                break;
        }
    }

    public void showPolice() {
        mButtonPolice.setVisibility(VISIBLE);
    }

    public void hidePolice() {
        // Using GONE rather than INVISIBLE means the hidden button takes no space in its layout.
        // The other hide methods here work the same way.
        mButtonPolice.setVisibility(GONE);
    }

    public void showAmbulance() {
        mButtonAmbulance.setVisibility(VISIBLE);
    }

    public void hideAmbulance() {
        mButtonAmbulance.setVisibility(GONE);
    }

    public void showFire() {
        mButtonFire.setVisibility(VISIBLE);
    }

    public void hideFire() {
        mButtonFire.setVisibility(GONE);
    }

    public void showPanic() {
        mButtonPanic.setVisibility(VISIBLE);
    }

    public void hidePanic() {
        mButtonPanic.setVisibility(GONE);
    }

    public void hideArmGroup() {
        // This hides the whole top layout at once, and it takes no space while gone.
        topLayout.setVisibility(GONE);
    }

    public void showEmergencyGroup() {
        bottomLayout.setVisibility(VISIBLE);
    }

    public void hideEmergencyGroup() {
        bottomLayout.setVisibility(GONE);
    }

    public void setViewTouchEventListener(ViewTouchEvent viewTouchEvent) {
        for (View v : mTouchViews) {
            // The tag is stored as an Integer and read back through toString and Integer.valueOf,
            // so for the Stay button this passes 2 as the event id.
            ViewTouchEventWire.enableViewTouchEvent(v, viewTouchEvent,
                    Integer.valueOf(v.getTag(R.integer.event_tag).toString()));
        }
    }
}
