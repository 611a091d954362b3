/*
 * Sends log records to the controller connection and holds them when they cannot be delivered. A
 * send failure, or a connection that is not ready, puts the record in an in-memory list, and a
 * debounced save writes that list to a JSON file ten seconds later. When the home-ready bus event
 * arrives, the whole list is sent in one batch. After a successful batch, the list is cleared, any
 * scheduled save is cancelled and the file is deleted. loadPendingMessages reads the file back
 * into the list at startup and then deletes it.
 */
package com.selrono.logs;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.selrono.Savant;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.control.utility.JSONLoader;
import com.selrono.control.utility.JSONToFile;
import com.selrono.core.connection.SavantMessages;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostLogger extends RemoteLogger {

    /**
     * Created with the no-argument constructor, so delayed saves run on the looper of the thread
     * that constructs this logger.
     */
    private Handler handler;
    private Runnable saveRunnable;
    private File savedRecords;
    /**
     * Records not yet delivered, in arrival order, held at no more than 50 entries.
     */
    private List<RemoteLogRecord> pendingRecords;

    public HostLogger() {
        // Registration is needed for onHomeReady to receive bus events.
        Savant.bus.register(this);
        pendingRecords = new ArrayList<>();
        handler = new Handler();
    }

    @Override
    public void loadPendingMessages(Context context) {
        savedRecords = new File(Savant.paths.getBaseDir(), "pending-host-logs.json");
        load();
        // The file is removed once it has been read into memory; it is rewritten only when a later
        // addPending schedules a save.
        deleteSaved();
    }

    @Override
    public void sendLog(RemoteLogRecord record) {
        boolean sent = false;
        if (Savant.control.isReady()) {
            SavantMessages.LogMessage msg = messageFromRecord(record);
            sent = Savant.control.sendMessage(msg);
        }
        if (!sent) {
            addPending(record);
        }
    }

    @Subscribe
    public void onHomeReady(HomeReadyEvent event) {
        if (pendingRecords.size() > 0) {
            // If the batch fails, the list and any scheduled save are kept, so the records survive
            // until the next home-ready event.
            if (sendPending()) {
                pendingRecords.clear();
                cancelSave();
                deleteSaved();
            }
        }
    }

    private void addPending(RemoteLogRecord record) {
        pendingRecords.add(record);
        // Once 50 records are held, the one just added sits at index 50 and is removed again, so
        // the list keeps its first 50 entries.
        if (pendingRecords.size() > 50) {
            pendingRecords.remove(50);
        }
        scheduleSave();
    }

    private boolean sendPending() {
        boolean sent = false;
        if (Savant.control.isReady()) {
            List<SavantMessages.LogMessage> msgs = new ArrayList<>(pendingRecords.size());
            for (RemoteLogRecord record : pendingRecords) {
                msgs.add(messageFromRecord(record));
            }
            sent = Savant.control.sendLogMessages(msgs);
        }
        return sent;
    }

    private SavantMessages.LogMessage messageFromRecord(RemoteLogRecord record) {
        SavantMessages.LogMessage msg = new SavantMessages.LogMessage();
        msg.message = record.msg;
        msg.tag = record.tag;
        msg.timeStamp = record.timeStamp;
        msg.level = record.level;
        return msg;
    }

    private void scheduleSave() {
        // At most one save is waiting at a time; records added within the ten seconds are still
        // written, because save reads the list when it runs.
        if (saveRunnable == null) {
            saveRunnable = new Runnable() {
                @Override
                public void run() {
                    // The field is cleared before saving so that the next addPending can schedule
                    // a new save.
                    saveRunnable = null;
                    save();
                }
            };
            handler.postDelayed(saveRunnable, 1000 * 10);
        }
    }

    private void cancelSave() {
        if (saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            saveRunnable = null;
        }
    }

    private void load() {
        if ((savedRecords != null) && savedRecords.exists()) {
            JSONArray array = JSONLoader.FileToJSONArray(savedRecords);
            if (array != null) {

                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // Records are appended to whatever is already pending; an entry that fails
                        // to parse is logged and skipped.
                        pendingRecords.add(new RemoteLogRecord(jsonObject));
                    } catch (JSONException e) {
                        Log.e("HostLogger", "Failed to parse JSON representation of log record. Error: " + e);
                    }
                }

            }
        }
    }

    private void save() {
        // An empty list writes nothing, so no empty file is created.
        if ((savedRecords != null) && (pendingRecords.size() > 0)) {
            JSONArray array = new JSONArray();
            for (RemoteLogRecord record : pendingRecords) {
                try {
                    // A record whose conversion throws is left out of the file, and the rest are
                    // still written.
                    array.put(record.toJSON());
                } catch (Exception e) {
                    Log.e("HostLogger", "Failed to saved pending request: " + e);
                }
            }
            JSONToFile.Write(array, savedRecords);
        }
    }

    private void deleteSaved() {
        if ((savedRecords != null) && savedRecords.exists()) {
            FileUtils.deleteQuietly(savedRecords);
        }
    }
}
