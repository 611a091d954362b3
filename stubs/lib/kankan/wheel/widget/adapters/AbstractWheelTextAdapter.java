// Stand-in for the Android Wheel widget (kankan.wheel), written from the app's calls: makes the
// text rows of a wheel. Subclasses give the count and the text of each row and may restyle the row
// TextView in configureTextView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    protected Context context;
    private int itemResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    /** A layout (with a TextView root) for the rows; 0 or -1 for a plain TextView. */
    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    /** The row for {@code index}, reusing {@code convertView} when it is a row; null outside the items. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) return null;
        TextView view;
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else if (itemResourceId > 0) {
            view = (TextView) LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        } else {
            view = new TextView(context);
        }
        view.setText(getItemText(index));
        configureTextView(view);
        return view;
    }

    /** Styles a row: centred single line, 18sp, dark text. */
    protected void configureTextView(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(Color.rgb(16, 16, 16));
        view.setLines(1);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, view.getResources().getDisplayMetrics());
        view.setPadding(pad * 2, pad, pad * 2, pad);
    }
}
