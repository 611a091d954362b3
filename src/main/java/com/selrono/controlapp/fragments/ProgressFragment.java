/*
 * Shows one status screen for a ProgressPresenter: a spinner with a percent label, a success
 * check, or an error mark, plus an optional heading, message and two confirm buttons.
 * onCreateContentView binds every view once and wires the buttons to the presenter, and the other
 * public methods then switch which indicator is visible. Each state method calls resetView first,
 * so at most one indicator shows at a time. The message and button setters change only their own
 * views.
 */
package com.selrono.controlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrono.controlapp.R;
import com.selrono.controlapp.common.ToolbarFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.views.PulseView;
import com.selrono.uielements.views.RoundTimerView;

import java.util.Locale;

/**
 * P lets a subclass use a presenter subtype that overrides the button handlers.
 */
public class ProgressFragment<P extends ProgressPresenter> extends ToolbarFragment<P> {
    /**
     * All view fields are set in onCreateContentView, so every other method assumes it has already
     * run.
     */
    private SavantFontTextView headingView;
    private SavantFontTextView infoView;
    private RoundTimerView spinnerView;
    private SavantFontTextView progressView;
    private PulseView happyCircle;
    private ImageView checkView;
    private PulseView errorCircle;
    private ImageView exclamation;
    private SavantFontButton positiveButton;
    private SavantFontButton negativeButton;
    private RelativeLayout buttons;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress_status, container, false);
        headingView = view.findViewById(R.id.heading);
        infoView = view.findViewById(R.id.info);
        spinnerView = view.findViewById(R.id.round_timer);
        progressView = view.findViewById(R.id.progress);
        happyCircle = view.findViewById(R.id.happyPulse);
        checkView = view.findViewById(R.id.check);
        errorCircle = view.findViewById(R.id.errorPulse);
        exclamation = view.findViewById(R.id.exclamation);
        buttons = view.findViewById(com.selrono.controlapp.pro.R.id.confirm_buttons);
        positiveButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        negativeButton = view.findViewById(com.selrono.controlapp.pro.R.id.negative_button);

        // The presenter is looked up on each click rather than captured when the listener is set.
        positiveButton.setOnClickListener(v -> getPresenter().onPositiveButtonClick());
        negativeButton.setOnClickListener(v -> getPresenter().onNegativeButtonClick());
        return view;
    }

    /**
     * Shows the determinate spinner and its percent label. setLoadingProgress supplies the values
     * but does not change visibility, so call this first.
     */
    public void loading() {
        resetView();
        spinnerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    public void setLoadingProgress(float progress) {
        spinnerView.setProgress(progress);
        // Progress is a fraction: 0.375 becomes 37.5, which the int cast truncates to 37, shown as
        // "37%".
        progressView.setText(String.format(Locale.getDefault(), "%d%%", (int) (progress * 100)));
    }

    public void setLoadingCircleColor(int rId) {
        spinnerView.setColorRes(rId);
    }

    public void infiniteLoading() {
        // Does nothing while the timer already runs, so repeated calls do not restart the
        // animation. The percent label stays hidden in this mode.
        if (!spinnerView.isRunning()) {
            resetView();
            spinnerView.setVisibility(View.VISIBLE);
            spinnerView.startTimer(2000);
        }
    }

    public void success() {
        resetView();
        happyCircle.setVisibility(View.VISIBLE);
        checkView.setVisibility(View.VISIBLE);
    }

    public void error() {
        resetView();
        errorCircle.setVisibility(View.VISIBLE);
        exclamation.setVisibility(View.VISIBLE);
    }

    public void setMessage(String header, String message) {
        // INVISIBLE keeps the layout space. A null header or message leaves its view hidden, while
        // an empty string still shows it.
        headingView.setVisibility(View.INVISIBLE);
        infoView.setVisibility(View.INVISIBLE);
        if (header != null) {
            headingView.setVisibility(View.VISIBLE);
            headingView.setText(header);
        }
        if (message != null) {
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(message);
        }
    }

    public void setPositiveButtonText(String text) {
        // A null text hides only this button and leaves the container visible, so call hideButtons
        // to remove both.
        positiveButton.setVisibility(View.GONE);
        if (text != null) {
            buttons.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(text);
        }
    }

    public void setNegativeButtonText(String text) {
        negativeButton.setVisibility(View.GONE);
        if (text != null) {
            buttons.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(text);
        }
    }

    public void showButtons() {
        buttons.setVisibility(View.VISIBLE);
    }

    public void hideButtons() {
        buttons.setVisibility(View.GONE);
    }

    /**
     * Covers only the status indicators, not the heading, message or buttons. Cancelling the timer
     * also halts an infinite spinner.
     */
    private void resetView(){
        spinnerView.setVisibility(View.INVISIBLE);
        spinnerView.cancelTimer();
        progressView.setVisibility(View.INVISIBLE);
        happyCircle.setVisibility(View.INVISIBLE);
        checkView.setVisibility(View.INVISIBLE);
        errorCircle.setVisibility(View.INVISIBLE);
        exclamation.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the spinner timer when the fragment leaves its host.
        spinnerView.setVisibility(View.INVISIBLE);
        spinnerView.cancelTimer();
    }
}
