/*
 * Schedules now-playing list changes for MultiNowPlayingFragment as Messages on two Handlers. One
 * runs on the Looper of the thread that creates this object; the other runs on a private
 * HandlerThread. Work that builds items, refreshes now-playing info or transport commands runs on
 * the background handler and then queues ADD_NEW_ITEM or UPDATE_ITEM on the first handler, which
 * calls into the fragment. The public methods drop a request when the same message for the same
 * object is already queued, or when a removal for the item is pending. Handler.hasMessages
 * compares objects by identity. The fragment is held weakly, and every message is ignored unless
 * the fragment is resumed. shutdown quits the background thread's looper.
 */
package com.selrono.controlapp.nowplaying;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.controlapp.utilities.NowPlayingUtils;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;

import java.lang.ref.WeakReference;

/*package-local*/ class NowPlayingHandler {

    /**
     * These values are the Message.what codes handled by InnerHandler.handleMessage.
     */
    private static final int ADD_NEW_ITEM = 1;
    private static final int REMOVE_ITEM = 2;
    private static final int UPDATE_ITEM = 3;
    private static final int SETUP_DEFAULT_ANIMATOR = 6;
    private static final int ADD_NEW_ITEM_FROM_DEVICE = 7;
    private static final int UPDATE_ITEM_WITH_DEVICE = 8;
    private static final int UPDATE_TRANSPORT_ITEMS = 9;
    private static final int UPDATE_NOW_PLAYING_INFO_ITEM = 10;

    /**
     * A weak reference, so queued or delayed messages do not keep a destroyed fragment in memory.
     */
    private WeakReference<MultiNowPlayingFragment> ref;
    private InnerHandler mHandler;
    /**
     * Runs on the HandlerThread started in the constructor and lives until shutdown quits that
     * looper.
     */
    private InnerHandler mAsyncHandler;

    NowPlayingHandler(MultiNowPlayingFragment fragment) {
        ref = new WeakReference<>(fragment);
        mHandler = new InnerHandler();

        HandlerThread thread = new HandlerThread("NowPlayingBackgroundThread");
        thread.start();
        mAsyncHandler = new InnerHandler(thread.getLooper());
    }

    private class InnerHandler extends Handler {

        /**
         * With no Looper given, the Handler binds to the Looper of the thread that constructs
         * NowPlayingHandler.
         */
        InnerHandler() {

        }

        InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            MultiNowPlayingFragment fragment = ref.get();
            // A message that arrives while the fragment is gone or paused is dropped, not retried.
            // An update sent during a pause is lost.
            if(fragment == null || !fragment.isResumed()) {
                return;
            }

            switch(msg.what) {
                case ADD_NEW_ITEM: {
                    fragment.addNewItem((NowPlayingItem) msg.obj);
                    break;
                }
                case REMOVE_ITEM: {
                    fragment.removeItem((NowPlayingItem) msg.obj);
                    break;
                }
                case UPDATE_ITEM: {
                    fragment.updateItem((NowPlayingItem) msg.obj);
                    break;
                }
                case UPDATE_TRANSPORT_ITEMS: {
                    NowPlayingItem item = (NowPlayingItem) msg.obj;
                    // On the background handler, the transport commands are recomputed from the
                    // current device. The result then goes to the UI queue through the outer
                    // updateItem.
                    item.transportCommands = NowPlayingUtils.getTransportItems(item.device);
                    updateItem(item);
                    break;
                }
                case ADD_NEW_ITEM_FROM_DEVICE: {
                    SavantDevice device = (SavantDevice) msg.obj;
                    NowPlayingItem item = new NowPlayingItem(device);

                    // SONOS devices use the SONOS service, all others their wildcarded service
                    Service service;
                    if(ServiceTypes.isSONOS(device)) {
                        service = Service.fromServiceID("SVC_AV_SONOS");
                    } else {
                        service = device.getWildCardedService();
                    }
                    // The complete device is built from the chosen service. The adapter later
                    // reads its rooms to decide whether the more icon is enabled.
                    item.completeDevice = new SavantDevice(service);

                    // The volume flag and the now-playing info are filled in before the item is
                    // queued, so its first bind already has them.
                    NowPlayingUtils.tagSupportVolumeFlag(item);
                    NowPlayingLoader.refreshNowPlayingInfoForDevice(fragment.getContext(), item);
                    addNewItem(item);
                    break;
                }
                case UPDATE_ITEM_WITH_DEVICE: {
                    // This message is queued on mHandler, not mAsyncHandler, so this refresh runs
                    // on the creating thread.
                    NowPlayingItem item = (NowPlayingItem) msg.obj;
                    NowPlayingLoader.refreshNowPlayingInfoForDevice(fragment.getContext(), item);
                    updateItem(item);
                    break;
                }
                case UPDATE_NOW_PLAYING_INFO_ITEM: {
                    NowPlayingItem item = (NowPlayingItem) msg.obj;
                    NowPlayingLoader.refreshNowPlayingInfoForDevice(fragment.getContext(), item);
                    updateItem(item);
                    break;
                }
                case SETUP_DEFAULT_ANIMATOR: {
                    fragment.setupDefaultAnimator();
                    break;
                }
            }
        }
    }

    /**
     * Both queues are emptied first, so no add, update or removal runs after finishing starts.
     * With DURATION at 300 the finish runs 330 ms later, and it needs only the fragment, not the
     * resumed state.
     */
    void finishActivity() {
        mHandler.removeCallbacksAndMessages(null);
        mAsyncHandler.removeCallbacksAndMessages(null);

        /*
         * Wait a little longer than the item animation before finishing.
         */
        mHandler.postDelayed(() -> {
            MultiNowPlayingFragment fragment = ref.get();
            if(fragment == null) {
                return;
            }
            fragment.instantFinish();

        }, (long)((float)NowPlayingItemAnimator.DURATION * 1.1f));
    }

    /**
     * Clears both queues and quits the background Looper. After this, messages sent to
     * mAsyncHandler are not delivered.
     */
    void shutdown() {
        mHandler.removeCallbacksAndMessages(null);
        mAsyncHandler.removeCallbacksAndMessages(null);
        mAsyncHandler.getLooper().quit();
    }

    private void addNewItem(NowPlayingItem item) {
        // The add is skipped when the same item object already has an add or a removal queued.
        if(mHandler.hasMessages(ADD_NEW_ITEM, item) || mHandler.hasMessages(REMOVE_ITEM, item)) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = ADD_NEW_ITEM;
        msg.obj = item;
        mHandler.sendMessage(msg);
    }

    void addNewItemFromDevice(SavantDevice device) {
        // The check compares devices by identity, so it skips only a second request for the same
        // SavantDevice object while the first is still queued.
        if(mAsyncHandler.hasMessages(ADD_NEW_ITEM_FROM_DEVICE, device)) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = ADD_NEW_ITEM_FROM_DEVICE;
        msg.obj = device;
        mAsyncHandler.sendMessage(msg);
    }

    void removeItem(NowPlayingItem item) {
        if(mHandler.hasMessages(REMOVE_ITEM, item)) {
            return;
        }

        // A removal cancels queued UI updates and background refreshes for the item, so nothing
        // redraws it after it leaves the list.
        mHandler.removeMessages(UPDATE_ITEM, item);
        mAsyncHandler.removeMessages(UPDATE_TRANSPORT_ITEMS, item);
        mAsyncHandler.removeMessages(UPDATE_NOW_PLAYING_INFO_ITEM, item);

        Message msg = Message.obtain();
        msg.what = REMOVE_ITEM;
        msg.obj = item;
        mHandler.sendMessage(msg);
    }

    void updateItem(NowPlayingItem item) {
        if(mHandler.hasMessages(UPDATE_ITEM, item) || mHandler.hasMessages(REMOVE_ITEM, item)) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = UPDATE_ITEM;
        msg.obj = item;
        mHandler.sendMessage(msg);
    }

    void updateItemWithDevice(NowPlayingItem item, SavantDevice device) {
        if(mHandler.hasMessages(REMOVE_ITEM, item)) {
            return;
        }

        // The device is assigned at once on the caller's thread, before the queued refresh runs.
        item.device = device;
        Message msg = Message.obtain();
        msg.what = UPDATE_ITEM_WITH_DEVICE;
        msg.obj = item;
        mHandler.sendMessage(msg);
    }

    void updateTransportItem(NowPlayingItem item) {
        // The transport update is also skipped while a now-playing info refresh for the same item
        // is queued on the background handler.
        if(mAsyncHandler.hasMessages(UPDATE_TRANSPORT_ITEMS, item)
                || mAsyncHandler.hasMessages(UPDATE_NOW_PLAYING_INFO_ITEM, item)
                || mHandler.hasMessages(REMOVE_ITEM, item)) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = UPDATE_TRANSPORT_ITEMS;
        msg.obj = item;
        mAsyncHandler.sendMessage(msg);
    }

    void updateNowPlayingInfo(NowPlayingItem item) {
        if(mAsyncHandler.hasMessages(UPDATE_NOW_PLAYING_INFO_ITEM, item)
                || mHandler.hasMessages(REMOVE_ITEM, item)) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = UPDATE_NOW_PLAYING_INFO_ITEM;
        msg.obj = item;
        mAsyncHandler.sendMessage(msg);
    }

    void setupDefaultAnimator() {
        Message msg = Message.obtain();
        msg.what = SETUP_DEFAULT_ANIMATOR;
        // With DURATION at 300, the fragment sets up its default animator after 390 ms.
        mHandler.sendMessageDelayed(msg, (long)((float)NowPlayingItemAnimator.DURATION * 1.3f));
    }
}
