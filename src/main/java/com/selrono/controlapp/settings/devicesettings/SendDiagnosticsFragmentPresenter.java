/*
 * Drives the send-diagnostics screen: on creation it sets up the toolbar, subscribes to log-upload
 * events, then starts an upload. While sending, the fragment shows an indefinite loading state. A
 * completion event switches to success with only a positive button, which closes the screen. A
 * failure event shows an error with only a retry button, which starts sending again.
 */
package com.selrono.controlapp.settings.devicesettings;

import android.os.Bundle;

import com.selrono.controlapp.R;
import com.selrono.controlapp.diagnostics.LogSender;
import com.selrono.controlapp.fragments.ProgressPresenter;
import com.selrono.uielements.SavantToolbar;

import savant.savantmvp.SavantMVP;

public class SendDiagnosticsFragmentPresenter extends ProgressPresenter {

    @Override
    protected void onCreate(Bundle savedState, boolean fromView) {
        super.onCreate(savedState, fromView);

        executeOnView(fragment -> {
            SavantToolbar toolbar = fragment.getToolbar();
            if (toolbar != null) {
                toolbar.withTitle(getContext().getString(R.string.send_diagnostics));
                toolbar.withLeftIcon(R.drawable.ic_left_48, true);
                // A toolbar click of any type goes back.
                toolbar.setListener((view, type) -> executeOnView(progress -> {
                    progress.getActivity().onBackPressed();
                }));
            }
        });

        // The subscription is made before the first upload starts; states other than 1 and 2 leave
        // the view unchanged.
        add(SavantMVP.shared().getModels().homeModel.observeLogUpload().subscribe(event -> {
            // 1: upload complete, 2: upload failed
            switch (event.state) {
                case 1 :
                    onSuccess();
                    break;

                case 2 :
                    onError();
                    break;

                default :
                    break;
            }
        }));

        sendingLogs();

    }

    private void sendingLogs() {
        executeOnView(fragment -> {
            fragment.infiniteLoading();
            fragment.setMessage(getContext().getString(R.string.sending_logs), "");
        });

        sendLogs();
    }

    private void sendLogs() {
        LogSender.sendLogs(getContext());
    }

    private void onSuccess() {
        executeOnView(fragment -> {
            fragment.success();
            fragment.setMessage(getContext().getString(R.string.finished_sending_logs), null);
            fragment.setPositiveButtonText(getContext().getString(R.string.onboard_success));
            fragment.setNegativeButtonText(null);
        });
    }

    private void onError() {
        executeOnView(fragment -> {
            fragment.error();
            fragment.setMessage(getContext().getString(R.string.failed_sending_logs), null);
            fragment.setNegativeButtonText(getContext().getString(R.string.retry));
            fragment.setPositiveButtonText(null);
        });
    }

    @Override
    protected void onPositiveButtonClick() {
        super.onPositiveButtonClick();
        executeOnView(fragment -> {
            fragment.getActivity().onBackPressed();
        });
    }

    @Override
    protected void onNegativeButtonClick() {
        super.onNegativeButtonClick();
        // The negative button is labelled only in the error state, as retry; clicking it puts the
        // view back into loading and sends the logs again.
        sendingLogs();
    }
}
