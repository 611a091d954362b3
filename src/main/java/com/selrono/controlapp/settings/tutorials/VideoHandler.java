/*
 * Schedules video work for a VideoPagerFragment on a handler's thread: preparing a video, starting
 * it, and showing error text as a long toast. It holds the fragment only weakly and drops every
 * message once the fragment is gone or no longer resumed.
 */
package com.selrono.controlapp.settings.tutorials;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

class VideoHandler extends Handler {
    private static final int SHOW_MSG_ERROR = 1;
    private static final int PREPARE_VIDEO = 2;
    private static final int START_VIDEO = 3;

    /**
     * Weak so pending messages do not keep a destroyed fragment in memory.
     */
    private WeakReference<VideoPagerFragment> ref;

    VideoHandler(VideoPagerFragment fragment) {
        super();
        ref = new WeakReference<>(fragment);
    }

    VideoHandler(VideoPagerFragment fragment, Looper looper) {
        super(looper);
        ref = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        VideoPagerFragment fragment = ref.get();
        if (fragment != null && fragment.isResumed()) {
            switch (msg.what) {
                case PREPARE_VIDEO:
                    fragment.prepareVideo((TutorialVideo) msg.obj, msg.arg1);
                    break;

                case START_VIDEO:
                    fragment.startVideo((TutorialVideo) msg.obj, msg.arg1);
                    break;

                case SHOW_MSG_ERROR:
                    Toast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    void postErrorMessage(String message) {
        Message msg = Message.obtain();
        msg.what = SHOW_MSG_ERROR;
        msg.obj = message;
        sendMessage(msg);
    }

    void postVideoPrepare(int position, TutorialVideo video) {
        // Removing pending prepare messages and delaying by 50 ms means rapid calls prepare only
        // the last position and video.
        removeMessages(PREPARE_VIDEO);
        Message msg = Message.obtain();
        msg.what = PREPARE_VIDEO;
        msg.arg1 = position;
        msg.obj = video;
        sendMessageDelayed(msg, 50);
    }

    void postVideoStart(int position, TutorialVideo video) {
        removeMessages(START_VIDEO);
        VideoPagerFragment fragment = ref.get();
        if (fragment == null || !fragment.isResumed()) {
            return;
        }
        // Called on the caller's thread before the message is posted; the resumed check is
        // repeated afterwards since the fragment may have paused meanwhile.
        fragment.waitForPreparationIfNeed();
        if (!fragment.isResumed()) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = START_VIDEO;
        msg.arg1 = position;
        msg.obj = video;
        sendMessage(msg);
    }
}
