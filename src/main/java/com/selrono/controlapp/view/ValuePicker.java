package com.selrono.controlapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFont;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A single non-cyclic wheel showing string labels. Each label is paired by index with an int from
 * setValues.
 */
public class ValuePicker extends LinearLayout implements OnWheelChangedListener
{
   private WheelView mValue;
   private OnValueChangedListener mOnTimeChangedListener;
   private int[] mValues;
   private String[] mStringValues;

   public ValuePicker(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public ValuePicker(Context context) {
      this(context, null, 0);
   }

   public ValuePicker(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

      setGravity(Gravity.CENTER_HORIZONTAL);

      mValue = new WheelView(context);
      // Full width, so the wheel spans the picker instead of wrapping its text.
      mValue.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      mValue.setVisibleItems(3);
      mValue.setDrawShadows(false);
      mValue.setCyclic(false);
      mValue.addChangingListener(this);

      addView(mValue);
   }

   /**
    * Allows the list of values to be set with a string spinner adapter
    * @param values - the list of values
    */
   public void setStringValues(String[] values) {
      // Only these labels are shown. The array given to setValues must have at least as many
      // entries, because onChanged reads both arrays at the same position.
      mStringValues = values;

      ValueArrayAdapter adapter = new ValueArrayAdapter(getContext(), mStringValues);
      mValue.setViewAdapter(adapter);
   }

   /**
    * When using {@link #setStringValues(String[])}, you should call this for the actual integer values
    * @param values - the list of values
    */
   public void setValues(int[] values) {
      mValues = values;
   }

   /**
    * Sets the selected value
    * @param value - the value to be selected
    */
   public void setCurrentValue(int value) {
      // Selects the first position whose int matches. If nothing matches, the selection stays
      // unchanged. setValues must have been called first.
      for(int i = 0; i < mValues.length; ++i) {
         if(value == mValues[i]) {
            mValue.setCurrentItem(i);
            break;
         }
      }
   }

   /**
    * A setter to listen to the value changes
    *
    * @param onValueChangedListener the value changed listener
    */
   public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
      mOnTimeChangedListener = onValueChangedListener;
   }

   /**
    * Used to reset the position of the entire picker
    * @param position - the position to be set
    */
   public void setPosition(int position) {
      // Moves by wheel position, with no lookup in the int values.
      mValue.setCurrentItem(position);
   }

   @Override
   public void onChanged(WheelView wheel, int oldValue, int newValue) {
      if (mOnTimeChangedListener != null) {
         // Both arrays are indexed by the current wheel position on every change.
         int value = mValues[mValue.getCurrentItem()];
         String thisValue = mStringValues[mValue.getCurrentItem()];

         mOnTimeChangedListener.onValueChanged(this, value, thisValue);
      }
   }

   public interface OnValueChangedListener
   {
      void onValueChanged(View view, int value, String thisValue);
   }

   private class ValueArrayAdapter extends ArrayWheelAdapter<String>
   {
      public ValueArrayAdapter(Context context, String[] arr) {
         super(context, arr);
      }

      @Override
      protected void configureTextView(TextView view) {
         super.configureTextView(view);
         view.setMinEms(2);
         // Keeps long labels to one line so every row has the same height.
         view.setMaxLines(1);
         view.setTextAppearance(view.getContext(), R.style.TextAppearance_Caption4);
         view.setTypeface(SavantFont.regular);
      }

      @Override
      public View getItem(int index, View cachedView, ViewGroup parent) {
         return super.getItem(index, cachedView, parent);
      }
   }
}
