/*
 * A reusable single-field entry screen: header toolbar, title, one text field and a button over a
 * blurred background. Its arguments come from createBundle through newInstance. The button or the
 * keyboard's Done action hides the keyboard and passes the text to onDone. By default onDone
 * advances the host activity, which must implement Navigable. Subclasses change the button label,
 * input type and completion through the protected hooks. The hint in use is saved and restored
 * across recreation.
 */
package com.selrono.controlapp.setup.remote;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.controlapp.utilities.EditTextUtils;
import com.selrono.core.images.SavantImageManager;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.utillities.KeyboardUtils;
import com.selrono.style.text.SavantFont;
import com.selrono.uielements.SavantToolbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class SimpleEntryFragment extends SavantFragment implements SavantToolbar.OnToolbarItemClickedListener, View.OnClickListener {

    public final static String TAG = SimpleEntryFragment.class.getSimpleName();

    /**
     * Key for the hint in saved state, written in onSaveInstanceState and read in onCreate.
     */
    private static final String ENTRY_VALUE_HINT = "entry_vlue_hint";

    private EditText valueView;
    private String valueHint = null;

    /**
     * The Class argument lets a subclass be created with the same arguments; it is instantiated by
     * name, so it needs a public no-argument constructor.
     */
    public static Fragment newInstance(Context context, Class fragment, String headerTitle, String title, String valueEntry, int background) {
        return Fragment.instantiate(context, fragment.getName(), createBundle(headerTitle, title, valueEntry, null, background));
    }

    public static Fragment newInstance(Context context, Class fragment, String headerTitle, String title, String valueEntry, String valueHint, int background) {
        return Fragment.instantiate(context, fragment.getName(), createBundle(headerTitle, title, valueEntry, valueHint, background));
    }

    private static Bundle createBundle(String headerTitle, String title, String valueEntry, String valueHint, int background) {
        Bundle args = new Bundle();
        args.putString("header_title", headerTitle);
        args.putString("title", title);
        args.putString("value_entry", valueEntry);
        args.putString("value_hint", valueHint);
        args.putInt("background", background);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // A restored hint is kept in the field and then overrides the argument hint in
            // onViewCreated.
            valueHint = savedInstanceState.getString(ENTRY_VALUE_HINT, null);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupBackground((ImageView) view.findViewById(R.id.background));
        setupHeader((SavantToolbar) view.findViewById(R.id.header));
        setTitle((TextView) view.findViewById(R.id.simple_title), getArguments().getString("title"));
        // A hint restored from saved state wins over the argument value.
        String hint = valueHint == null ? getArguments().getString("value_hint") : valueHint;
        setEditTextValue((EditText) view.findViewById(R.id.value_entry), getArguments().getString("value_entry"), hint);
        setButton((TextView) view.findViewById(R.id.simple_button));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ENTRY_VALUE_HINT, valueHint);
    }

    private void setTitle(TextView textView, String title) {
        textView.setText(title);
    }

    protected String getButtonLabel() {
        return getString(R.string.next);
    }

    private void setButton(TextView button) {
        button.setText(getButtonLabel());
        button.setOnClickListener(this);
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        // Every toolbar item acts as back, since the button type is not checked.
        getActivity().onBackPressed();
    }

    /**
     * Default completion ignores the value and calls next(null); subclasses override this to use
     * the text.
     */
    protected void onDone(String value) {
        ((Navigable) getActivity()).next(null);
    }

    protected int getInputType() {
        // 0 means "keep the layout's input type"; setEditTextValue applies any other value.
        return 0;
    }

    private void setupBackground(ImageView backgroundImage) {

        int background = getArguments().getInt("background");

        // A positive resource id is loaded at 512x512 with blur radius 10. Otherwise the blurred
        // background comes from the current home's image.
        if (background > 0) {
            RequestCreator request = Picasso.get().load(background);
            request.resize(512, 512);
            request.transform(new BlurTransformation(getActivity(), 10));
            request.into(backgroundImage);
            return;
        }

        SavantImageManager.RequestBuilder picassoBuilder = Savant.images.requestFile(Savant.control.getCurrentHome());
        picassoBuilder.size(SavantImageManager.ImageSize.MEDIUM);
        picassoBuilder.transferTimeOut(6000);
        final File homeimage = picassoBuilder.send();
        // Falls back to the bundled home drawable when no file was returned or the file is not on
        // disk.
        RequestCreator creator = homeimage != null && homeimage.exists() ? Picasso.get().load(homeimage) : Picasso.get().load(R.drawable.img_home_mid);
        creator.centerCrop();
        creator.resize(128, 128);
        creator.centerCrop();
        creator.transform(new BlurTransformation(getActivity(), 10));
        creator.into(backgroundImage);
    }

    private void setupHeader(SavantToolbar header) {
        header.withTitle(getArguments().getString("header_title"));
        header.withLeftIcon(R.drawable.ic_left_48, true);
        header.setListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.simple_button) {
            KeyboardUtils.hideKeyboard(getActivity());
            onDone(valueView.getText().toString());
        }
    }

    private void setEditTextValue(EditText editText, String value, String hint) {

        // Stored so that onSaveInstanceState saves the hint actually shown.
        this.valueHint = hint;

        valueView = editText;
        valueView.setTypeface(SavantFont.regular);
        valueView.setText(value);
        valueView.setHint(hint);
        valueView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboard(getActivity());
                    onDone(valueView.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the default handling for the
                // action still runs after onDone.
                return false;
            }
        });

        if (getInputType() != 0) {
            valueView.setInputType(getInputType());
        }
    }

    /**
     * Does nothing before onViewCreated has assigned valueView. It also leaves the stored
     * valueHint unchanged, so a recreated screen shows the earlier hint.
     */
    protected void udpateEditText(String text, String hint) {
        if (valueView != null) {
            valueView.setText(text);
            valueView.setHint(hint);
        }
    }

    /**
     * valueView is only assigned in onViewCreated, so the filter methods must be called after the
     * view exists.
     */
    public void setMaxCharacters(int maxCharacters) {
        EditTextUtils.addInputFilter(valueView, new InputFilter.LengthFilter(maxCharacters));
    }

    public void setCustomFilter(InputFilter filter) {
        EditTextUtils.addInputFilter(valueView, filter);
    }

}
