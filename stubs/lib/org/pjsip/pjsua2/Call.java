// Stand-in for the PJSIP pjsua2 Java binding (Call), written from the app's calls: an outgoing
// call. makeCall needs a started Endpoint and a sip: address; the stand-in's far end answers at
// once, so the call goes CALLING, CONNECTING, CONFIRMED and gets one active audio stream per
// requested audio count (no audio flows). hangup ends it (DISCONNECTED). Subclasses hear the
// changes in onCallState / onCallMediaState, called in order on one library thread; none come after
// delete().
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Call {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "pjsua-worker");
        t.setDaemon(true);
        return t;
    });

    private final Account account;
    private volatile pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private volatile List<CallMediaInfo> mediaInfo = Collections.emptyList();
    private volatile List<Media> media = Collections.emptyList();
    private volatile boolean deleted;

    public Call(Account account) {
        this.account = account;
    }

    public void onCallState(OnCallStateParam prm) {}

    public void onCallMediaState(OnCallMediaStateParam prm) {}

    public CallInfo getInfo() {
        return new CallInfo(state, new CallMediaInfoVector(mediaInfo));
    }

    public Media getMedia(long medIdx) {
        List<Media> current = media;
        return medIdx >= 0 && medIdx < current.size() ? current.get((int) medIdx) : null;
    }

    public boolean isActive() {
        return state != pjsip_inv_state.PJSIP_INV_STATE_NULL && state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        Endpoint endpoint = Endpoint.started();
        if (endpoint == null) throw new Exception("makeCall(): the library is not started");
        if (dstUri == null || !(dstUri.startsWith("sip:") || dstUri.startsWith("sips:"))) {
            throw new Exception("makeCall(): invalid URI " + dstUri);
        }
        if (isActive()) throw new Exception("makeCall(): the call is already active");
        long audioCount = prm.getOpt().getAudioCount();
        endpoint.log(4, "Making call to " + dstUri);
        state = pjsip_inv_state.PJSIP_INV_STATE_CALLING;
        WORKER.execute(() -> report(pjsip_inv_state.PJSIP_INV_STATE_CALLING));
        WORKER.execute(() -> report(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING));
        WORKER.execute(() -> {
            if (deleted || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) return;
            List<CallMediaInfo> infos = new ArrayList<>();
            List<Media> streams = new ArrayList<>();
            for (long i = 0; i < audioCount; i++) {
                infos.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE));
                streams.add(new AudioMedia());
            }
            report(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
            mediaInfo = infos;
            media = streams;
            onCallMediaState(new OnCallMediaStateParam());
        });
    }

    public void hangup(CallOpParam prm) throws Exception {
        if (!isActive()) throw new Exception("hangup(): the call is not active");
        Endpoint endpoint = Endpoint.started();
        if (endpoint != null) endpoint.log(4, "Hanging up call with " + prm.getStatusCode());
        state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        List<CallMediaInfo> ended = new ArrayList<>();
        for (CallMediaInfo info : mediaInfo) ended.add(new CallMediaInfo(info.getType(), pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE));
        mediaInfo = ended;
        media = Collections.emptyList();
        WORKER.execute(() -> {
            if (!deleted) onCallState(new OnCallStateParam());
        });
    }

    /** Frees the call; no callback follows. */
    public void delete() {
        deleted = true;
        state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    private void report(pjsip_inv_state newState) {
        if (deleted || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) return;
        state = newState;
        onCallState(new OnCallStateParam());
    }
}
