/*
 * Abstract base for dialogs that have two sections, each with a title, a message and a button.
 * Subclasses supply the six strings and the two click handlers. onCreateView inflates the shared
 * layout, wires each button to call its handler and then dismiss, and fills in the texts. onStart
 * gives the window a fixed width, content height and centered placement.
 */
package com.selrono.controlapp.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selrono.controlapp.R;

public abstract class InterstitialFragment extends DialogFragment {

    private static final String TAG = InterstitialFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_interstitial, container, false);
        // The handler runs before dismiss, so a subclass can act while still attached or override
        // dismiss to keep the dialog open.
        view.findViewById(R.id.if_top_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopButtonClicked();
                dismiss();
            }
        });
        view.findViewById(R.id.if_bottom_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomButtonClicked();
                dismiss();
            }
        });

        // The text getters are called here, during view creation, so subclasses may call getString
        // in them.
        bindText(view, R.id.if_top_title, getTopTitle());
        bindText(view, R.id.if_top_message, getTopMessage());
        bindText(view, R.id.if_top_button, getTopButton());

        bindText(view, R.id.if_bottom_title, getBottomTitle());
        bindText(view, R.id.if_bottom_message, getBottomMessage());
        bindText(view, R.id.if_bottom_button, getBottomButton());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's window exists by then. The width comes from
        // card_width_small, and the height wraps the content.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.card_width_small);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    protected abstract String getTopTitle();

    protected abstract String getTopMessage();

    protected abstract String getTopButton();

    protected abstract void onTopButtonClicked();

    protected abstract String getBottomTitle();

    protected abstract String getBottomMessage();

    protected abstract String getBottomButton();

    protected abstract void onBottomButtonClicked();

    /**
     * An id that is not in the layout is skipped instead of throwing.
     */
    private void bindText(View sourceView, int res, String stringValue) {
        TextView textView = sourceView.findViewById(res);
        if (textView != null) {
            textView.setText(stringValue);
        }
    }
}
