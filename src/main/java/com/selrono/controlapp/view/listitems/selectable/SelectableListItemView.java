/*
 * Abstract base for checkable list rows. Subclasses supply the title, the subtitle and the
 * compound button, and the base reports button clicks to a shared listener together with the
 * current checked state. Optional features such as images, secondary check and switch clickability
 * do nothing by default, so subclasses override only what their layout supports.
 */
package com.selrono.controlapp.view.listitems.selectable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import com.selrono.controlapp.view.listitems.ListViewItem;

import java.io.File;

public abstract class SelectableListItemView extends ListViewItem implements View.OnClickListener, Checkable{

    protected OnStateChangedListener callback;

    public interface OnStateChangedListener {
        void onButtonStateChanged(CompoundButton button,boolean isChecked);
    }

    public SelectableListItemView(Context context) {
        // Both shorter constructors chain to the three-argument one with null attributes and style
        // 0, so all setup follows one path.
        this(context, null);
    }

    public SelectableListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectableListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setTitle(CharSequence title);

    public abstract void setSubTitle (CharSequence subtitle);

    public void setSwitchClickable(boolean isClickable){
        //donothing
    }

    public void setSecondaryCheck(boolean isChecked) {
        // noop
    }

    public void setOnButtonChangedListener(OnStateChangedListener callback){
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Matches by id rather than by identity, so it depends on getCompoundButton returning the
        // button this listener was attached to. A CompoundButton toggles before its click listener
        // runs, so isChecked already gives the new state.
        if(view.getId() == getCompoundButton().getId()){
            if(callback != null){
                callback.onButtonStateChanged((CompoundButton)view,isChecked());
            }
        }
    }

    public abstract CompoundButton getCompoundButton();

    public void setImage(String imagePath, int placeHolder){

    }

    public void setImage(File image, int placeHolder){

    }
}
