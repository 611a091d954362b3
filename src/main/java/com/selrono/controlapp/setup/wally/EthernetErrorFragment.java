/*
 * Shows an information screen asking the user to connect an ethernet cable, built on the shared
 * information layout. It also adds a left toolbar button labelled for demo mode, and the presenter
 * handles clicks on that button.
 */
package com.selrono.controlapp.setup.wally;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.common.ToolbarFragment;
import com.selrono.style.text.SavantFontTextView;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(EthernetErrorPresenter.class)
public class EthernetErrorFragment extends ToolbarFragment<EthernetErrorPresenter> {

    private ImageView image;
    private SavantFontTextView header;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with other information screens, so the header text and image are
        // set here in code. Without these two calls the screen would show whatever the layout
        // holds by default.
        View rootView =  inflater.inflate(R.layout.fragment_information, container, false);
        header = rootView.findViewById(R.id.header);
        image = rootView.findViewById(R.id.image);

        header.setText(getContext().getString(R.string.ethernet_connect_info));
        image.setImageResource(R.drawable.ethernet_connect);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar can be absent, so the demo button is added only when one exists.
        if (getToolbar() != null) {
            getToolbar().withLeftText(getString(R.string.demo), true);
        }
    }
}
