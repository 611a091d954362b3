/*
 * Finds homes on the local network by sending a packed service probe over UDP every few seconds
 * and collecting the replies, keyed by each reply's host UID. A background browse thread owns the
 * socket and the probe timer and keeps its own table of known hosts. After each probe cycle it
 * compares that table with the replies received since the previous cycle. It sends found, updated
 * and lost notices, each with a sorted list and a cloned map, to a handler on the thread that
 * created the singleton. That handler swaps in the new snapshot and, while browsing, posts a
 * discovery event on the shared bus.
 */
package com.selrono.core.discovery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selrono.control.events.SavantBus;
import com.selrono.control.events.homes.HomeDiscoveryEvent;
import com.selrono.core.msgpack.ObjectPack;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SavantDiscovery {

    public interface ProbeCycleListener {
        void onProbeCycleCompleted();
    }

    /**
     * Lazily created singleton; only the first caller's context is used, and later contexts passed
     * to getInstance are ignored.
     */
    private static SavantDiscovery instance;

    private boolean mUnreliableMulticast;
    private InetAddress emulatorAddress;
    private boolean emulatorMode;
    private String mServiceName;

    /**
     * Gates event posting: the handle methods post bus events only while this is true, and
     * clearAllSystems reports losses only while it is true.
     */
    boolean mIsBrowsing;
    /**
     * Both collections are snapshots from the browse thread, replaced by BrowseHandler on each
     * message, and stay null until the first message arrives.
     */
    private Map<String, SavantHome> mHomesByUID;
    private ArrayList<SavantHome> mHomesList;

    BrowseHandler mBrowseHandler;
    BrowseThread mBrowse;

    WifiManager mWifi;
    ConnectivityManager mConnectivityManager;
    ProbeCycleListener mProbeListener;

    /**
     * The BrowseHandler is built here, so it binds to the looper of the thread that makes this
     * first call, and every discovery callback and bus event runs on that thread.
     */
    public static SavantDiscovery getInstance(Context context) {
        if (instance == null) {
            instance = new SavantDiscovery(context);
        }
        return instance;
    }

    protected SavantDiscovery(Context context) {
        init(context,null);
    }

    /**
     * The constructor passes a null service name, so the default name below is the one sent in
     * every probe.
     */
    private void init(Context context, String serviceName) {
        mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (serviceName != null) {
            mServiceName = serviceName;
        } else {
            mServiceName = "_control_.ws";
        }

        mBrowseHandler = new BrowseHandler(this);

        // The "discovery.emulatorAddress" setting (a system property) sends every probe to that one
        // address instead of the network's broadcast address.
        String emulatorHost = System.getProperty("discovery.emulatorAddress");
        // If the host name cannot be resolved, only a warning is logged and emulator mode stays
        // off, so normal broadcast probing is used.
        if (emulatorHost != null) {
            try {
                emulatorAddress = InetAddress.getByName(emulatorHost);
                emulatorMode = true;
            } catch (UnknownHostException e) {
                Log.w("SavantDiscovery", "Unknown discovery.emulatorAddress " + emulatorHost);
            }
        }
    }

    /**
     * Runs on the handler thread when the network drops: each home still listed is reported lost,
     * but only while browsing, and then both snapshots are emptied.
     */
    private void clearAllSystems() {
        if (mIsBrowsing) {
            // Check if discovery had found a home. These should be considered lost!
            if (mHomesList != null) {
                for (SavantHome savantHome : mHomesList) {
                    handleLostHome(savantHome);
                }
            }
        }

        if (mHomesList != null) {
            mHomesList.clear();
        }

        if (mHomesByUID != null) {
            mHomesByUID.clear();
        }
    }

    /**
     * Repeated calls while browsing do nothing; each start creates a fresh thread that probes
     * every 5000 ms, because a Thread cannot be restarted.
     */
    public void startBrowse() {
        if (!mIsBrowsing) {
            mIsBrowsing = true;
            mBrowse = new BrowseThread(5000, mBrowseHandler);
            mBrowse.start();
        }
    }

    /**
     * The snapshots are emptied before browsing is marked off, and no lost events are sent for the
     * homes dropped here.
     */
    public void stopBrowse() {
        if (mHomesList != null) {
            mHomesList.clear();
        }

        if (mHomesByUID != null) {
            mHomesByUID.clear();
        }

        if (mIsBrowsing) {
            mIsBrowsing = false;

            if (mBrowse != null) {
                mBrowse.stopBrowse();
                mBrowse = null;
            }
        }
    }

    public void setProbeCycleListener(ProbeCycleListener probeListener) {
        mProbeListener = probeListener;
    }

    /**
     * Returns the live snapshot list rather than a copy; when nothing has been found yet it
     * returns an immutable empty list.
     */
    public List<SavantHome> getHomeList() {
        if (mHomesList != null) {
            return mHomesList;
        } else {
            return Collections.emptyList();
        }
    }

    public SavantHome getHomeWithUID(String hostUID) {
        if (hostUID != null) {
            if (mHomesByUID != null) {
                return mHomesByUID.get(hostUID);
            }
        }
        return null;
    }

    /**
     * Orders homes by their toString text; a null text sorts before any non-null one, and two
     * nulls count as equal.
     */
    public Comparator<SavantHome> getComparator() {
        return new Comparator<SavantHome>() {
            @Override
            public int compare(SavantHome host, SavantHome host2) {
                String host1DescriptionString = host.toString();
                String host2DescriptionString = host2.toString();

                if (host1DescriptionString != null && host2DescriptionString != null) {
                    return host1DescriptionString.compareTo(host2DescriptionString);
                } else if (host1DescriptionString != null) {
                    return 1;
                } else if (host2DescriptionString != null) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };
    }

    /**
     * Wi-Fi counts as usable only when it is enabled and the supplicant has finished associating,
     * not merely when the radio is on.
     */
    public boolean isWifiValid() {
        return (mWifi.isWifiEnabled() &&
                mWifi.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED);
    }

    /**
     * True only when the active network is an Ethernet link that reports itself connected; with no
     * active network it returns false.
     */
    public boolean isEthernetValid() {
        boolean networkOK = false;
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if (info != null) {
            NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null
                    && activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET
                    && activeNetwork.isConnected()) {
                networkOK = true;
            }
        }
        return networkOK;
    }

    /**
     * Returns null when Wi-Fi is off or no connection info is available.
     */
    public String getWifiSSID() {
        if (mWifi.isWifiEnabled()) {
            WifiInfo connectivityInfo = mWifi.getConnectionInfo();
            if (connectivityInfo != null)
                return connectivityInfo.getSSID();
        }
        return null;
    }

    /**
     * Holds the discovery object weakly, so queued messages do not keep it alive; if it has been
     * collected, messages are dropped.
     */
    private static class BrowseHandler extends Handler {
        private final WeakReference<SavantDiscovery> mDiscovery;

        public BrowseHandler(SavantDiscovery discovery) {
            mDiscovery = new WeakReference<>(discovery);
        }

        @Override
        public void handleMessage(Message msg) {
            SavantDiscovery discovery = mDiscovery.get();

            if(discovery != null) {
                // Every message carries a fresh map and a sorted list, so the snapshot is replaced
                // before the event is sent and listeners can read the current list. A message
                // whose map lacks SortedSystemList sets the list to null.
                @SuppressWarnings("unchecked") Map<String, Object> msgObj = (Map<String, Object>) msg.obj;
                discovery.mHomesByUID = (Map<String, SavantHome>) msgObj.get("SystemsByUID");
                discovery.mHomesList = (ArrayList<SavantHome>) msgObj.get("SortedSystemList");

                // The what codes are 1 for found, 2 for updated and 3 for lost; they are set in
                // addSystem and pruneProbeResults.
                if (msg.what == 1) {
                    // New host found...
                    SavantHome newHome = (SavantHome) msgObj.get("FoundSystem");
                    discovery.handleNewHome(newHome);
                }

                if (msg.what == 2) {
                    // Existing host updated
                    SavantHome updatedHome = (SavantHome) msgObj.get("UpdatedSystem");
                    discovery.handleHomeUpdate(updatedHome);

                } else if (msg.what == 3) {
                    // Hosts that did not answer the last probe cycle are lost
                    ArrayList<SavantHome> lostHomes = (ArrayList<SavantHome>) msgObj.get("LostSystems");
                    // One lost message can carry several homes, and each gets its own lost event.
                    for (SavantHome home : lostHomes) {
                        discovery.handleLostHome(home);
                    }
                }
            }
        }
    }

    private void handleNewHome(SavantHome home) {
        Log.d("SavantDiscovery", "New home found " + home + " uri=" + home.getURI());
        if (mIsBrowsing) {
            // The event codes mirror the message codes: 1 found, 2 lost, 3 updated.
            SavantBus.shared.post(new HomeDiscoveryEvent(1, home));
        }
    }

    private void handleLostHome(SavantHome home) {
        Log.d("SavantDiscovery", "Lost home " + home + " uri: " + home.getURI());
        if (mIsBrowsing) {
            SavantBus.shared.post(new HomeDiscoveryEvent(2, home));
        }
    }

    private void handleHomeUpdate(SavantHome home) {
        Log.d("SavantDiscovery", "Home updated " + home + " uri: " + home.getURI());
        if (mIsBrowsing) {
            SavantBus.shared.post(new HomeDiscoveryEvent(3, home));
        }
    }

    /**
     * All of its state is touched by three threads: the browse loop, the probe timer and callers
     * of stopBrowse.
     */
    private class BrowseThread extends Thread {
        private Timer mProbeTimer = null;
        private DatagramSocket mSocket = null;
        private int mServerPort = 9101;
        /**
         * UIDs that replied since the last prune; emptied at the end of each prune, so a host must
         * answer within every probe interval to stay known.
         */
        private Map<String, SavantHome> mProbeResults = null;
        /**
         * The browse thread's own table of known hosts; the main thread gets only clones of it.
         */
        private HashMap<String, SavantHome> mThreadSystemsByUID = null;
        /**
         * Keeps the no-network message to one log line per outage; it resets once a socket is
         * created again.
         */
        boolean mDidReportConnectivityError = false;
        private ObjectPack mPack = new ObjectPack();
        BrowseHandler mMainBrowseHandler;

        private int mProbeInterval;

        public BrowseThread(int probeInterval, BrowseHandler browseHandler) {
            mProbeInterval = probeInterval;
            mProbeTimer = new Timer();
            mMainBrowseHandler = browseHandler;
        }

        /**
         * Closing the socket first makes a blocked receive fail at once, and the interrupt then
         * ends the loop. Nulling the timer makes run skip scheduling if stop happens before run
         * reaches that point.
         */
        public synchronized void stopBrowse() {
            closeSocket();
            interrupt();
            mProbeTimer.cancel();
            mProbeTimer.purge();
            mProbeTimer = null;
        }

        @Override
        public void run() {
            mProbeResults = new HashMap<>();
            mThreadSystemsByUID = new HashMap<>();

            // Opening the socket before scheduling lets the first probe, which fires at once, find
            // a socket to send on.
            if (!isInterrupted()) {
                manageSocket();
            }

            TimerTask sendProbeTask = new TimerTask() {
                // The first firing only sends the opening probe; later firings follow a prune of
                // the previous interval, so only they count as a completed cycle.
                boolean firstTime = true;
                @Override
                public void run() {
                    sendProbe();

                    if (!firstTime) {
                        // The listener is read and called on the handler thread, so it may be set
                        // or cleared from there.
                        mBrowseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ProbeCycleListener probeListener = mProbeListener;
                                if (probeListener != null) {
                                    probeListener.onProbeCycleCompleted();
                                }
                            }
                        });
                    }
                    firstTime = false;
                }
            };

            Timer probeTimer = mProbeTimer;
            if (!isInterrupted() && probeTimer != null)
                probeTimer.schedule(sendProbeTask, 0, mProbeInterval);

            Log.d("SavantDiscovery", "Browse is starting");
            byte[] readBuffer = new byte[1000];
            // Receive blocks for at most the 5000 ms socket timeout, so the interrupt flag is
            // checked at least that often; without a network the loop waits 3000 ms between
            // checks.
            while (!isInterrupted()) {
                if (manageSocket()) {
                    readResponse(readBuffer);
                } else {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        // Keep the interrupt so the loop ends.
                        interrupt();
                    }
                }
            }
            closeSocket();
            Log.d("SavantDiscovery", "Browse is stopping");
        }

        /**
         * Returns true only when a network is usable and a socket is open. When the network goes
         * away the socket is closed and pruned with the old results, and a clearAllSystems post is
         * queued on each failed check, one about every 3 seconds while the outage lasts.
         */
        private synchronized boolean manageSocket() {
            // Check to make sure there is a valid network connection
            boolean networkOK = (isWifiValid() || isEthernetValid() || emulatorMode);
            if (!networkOK) {
                if (mSocket != null) {
                    mSocket.close();
                    mSocket = null;
                    pruneProbeResults();
                }

                if (!mDidReportConnectivityError) {
                    Log.i("SavantDiscovery", "Network connection not established. Discovery will not function until there is a valid connection is established.");
                    mDidReportConnectivityError = true;
                }

                mBrowseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        clearAllSystems();
                    }
                });
                return false;
            }

            // Socket was closed. Create a new one....
            if (mSocket == null) {
                DatagramSocket newSocket;
                try {
                    newSocket = new DatagramSocket();
                    // Broadcast must be enabled for probes to the subnet broadcast address; the
                    // timeout keeps receive from blocking shutdown.
                    newSocket.setBroadcast(true);
                    newSocket.setSoTimeout(5000);
                    mSocket = newSocket;

                    if (mDidReportConnectivityError) {
                        Log.w("SavantDiscovery", "Network device has been re-enabled. Socket properly created.");
                        mDidReportConnectivityError = false;
                    }
                } catch (SocketException e) {
                    Log.w("SavantDiscovery", "Failed to create discovery socket.\n" + e.getLocalizedMessage());
                    return false;
                }

            }

            return true;
        }

        private synchronized void closeSocket() {
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
        }

        /**
         * Called by the timer once per interval. Each call first prunes hosts that did not reply
         * in the previous interval and then sends the next probe. With no socket, the results are
         * cleared before pruning, so every known host is reported lost.
         */
        private void sendProbe() {
            if (mSocket == null) {
                synchronized ("ImALock") {
                    mProbeResults.clear();
                }
                pruneProbeResults();
                return;
            }

            pruneProbeResults();

            DatagramSocket socket = mSocket;
            Map<String, String> msg  = new HashMap<>();
            // The probe is a one-entry map with key service, packed by ObjectPack; an encoding
            // failure leaves bytes null and no probe goes out this cycle.
            msg.put("service", mServiceName);

            byte[] bytes = null;
            try {
                bytes = mPack.write(msg);
            } catch (IOException e) {
                Log.w("SavantDiscovery", "Failed to properly encode probe message.");
            }

            if (bytes != null) {
                InetAddress broadcastAddress = null;
                // In emulator mode the probe goes to the configured address, and
                // getBroadcastAddress and its Wi-Fi DHCP lookup are skipped.
                if (emulatorMode) {
                    broadcastAddress = emulatorAddress;
                } else {
                    try {
                        broadcastAddress = getBroadcastAddress();
                    } catch (IOException e) {
                        Log.w("SavantDiscovery", "Failed to obtain broadcast address. Is this device on the network?");
                    }
                }

                if (broadcastAddress != null) {
                    if (mUnreliableMulticast == true) {
                        // Send the probe to every host of the /24 subnet instead of broadcasting
                        byte[] addr = broadcastAddress.getAddress();
                        if (addr.length == 4) {
                            for (int i = 0; i < 256; i++) {
                                addr[3] = (byte) i;

                                InetAddress ia = null;
                                try {
                                    ia = InetAddress.getByAddress(addr);
                                } catch (Exception e) {}
                                if (ia != null) {
                                    DatagramPacket request = new DatagramPacket(bytes, bytes.length, ia, mServerPort);
                                    try {
                                        // The first failed send closes the socket and stops the
                                        // sweep; the run loop opens a new socket on its next pass.
                                        socket.send(request);
                                    } catch (IOException e) {
                                        Log.w("SavantDiscovery", "Failed to send probe. Will retry.");
                                        closeSocket();
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        DatagramPacket request = new DatagramPacket(bytes, bytes.length, broadcastAddress, mServerPort);
                        try {
                            socket.send(request);
                        } catch (IOException e) {
                            Log.w("SavantDiscovery", "Failed to send probe. Will retry.");
                            closeSocket();
                            return;
                        }
                    }
                }
            }
        }

        /**
         * The shared buffer is reused for every read; a reply longer than its 1000 bytes is cut to
         * that length by the datagram API.
         */
        private void readResponse(byte[] readBuffer) {
            if (mSocket == null) {
                return;
            }
            if (readBuffer == null) {
                return;
            }

            DatagramPacket result = new DatagramPacket(readBuffer, readBuffer.length);
            int resultLength = 0;
            try {
                mSocket.receive(result);
                resultLength = result.getLength();
            } catch (InterruptedIOException e) {
                // Nothing to do here...
            } catch (Exception e) {
                if (mIsBrowsing) {
                    Log.w("SavantDiscovery", "Failed to read probe response. Will retry.");
                }
                // Any other failure, including the close made by stopBrowse, drops the socket so
                // manageSocket can rebuild it while the thread keeps running.
                closeSocket();
            }

            if (resultLength > 0) {
                // Copies only the bytes received, because the buffer may still hold the tail of a
                // longer earlier reply.
                byte[] bytes = Arrays.copyOfRange(result.getData(), 0, resultLength);
                Map<String, String> msg = null;

                try {
                    msg = (Map<String, String>) mPack.readObject(bytes);
                } catch (Exception e) {
                    Log.w("SavantDiscovery", "Unable to unpack probe response. Error: "+e.getLocalizedMessage());
                }

                if (msg != null) {
                    SavantHome newHome = new SavantHome(msg);
                    InetAddress returnAddress = result.getAddress();

                    if (returnAddress != null) {
                        // The sender's address as text overrides whatever hostName the reply map
                        // set, so the home points at the machine that actually answered.
                        newHome.hostName = returnAddress.getHostAddress();
                        addSystem(newHome);
                    }
                }
            }
        }

        /**
         * Every reply with a UID marks that host as present for this cycle. A message goes to the
         * main thread only for an unseen UID (found) or for one whose new record is not equal to
         * the stored one (updated); identical replies send nothing.
         */
        private void addSystem(SavantHome host) {
            if (host == null) {
                return;
            }
            if (mThreadSystemsByUID == null) {
                return;
            }

            synchronized ("ImALock") {
                String hostUID = host.hostUID;

                if (hostUID != null) {
                    mProbeResults.put(hostUID, host);

                    SavantHome knownHost = mThreadSystemsByUID.get(hostUID);
                    if (knownHost == null) {
                        // Host we haven't seen before...
                        mThreadSystemsByUID.put(hostUID, host);
                        ArrayList<SavantHome> systemList = sortedSystemList();

                        Map<String, Object> msgObj = new HashMap<>(3);
                        msgObj.put("FoundSystem", host);

                        if (systemList != null) {
                            msgObj.put("SortedSystemList", systemList);
                        }
                        // The clone gives the main thread its own map, so later changes on this
                        // thread do not alter the snapshot it holds.
                        msgObj.put("SystemsByUID", mThreadSystemsByUID.clone());

                        Handler mainThreadHandler = mMainBrowseHandler;
                        if (mainThreadHandler != null) {
                            Message msg = mainThreadHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = msgObj;
                            mainThreadHandler.sendMessage(msg);
                        }

                    } else if (!host.equals(knownHost)) {
                        // Host has changed from what we previously knew...
                        mThreadSystemsByUID.put(hostUID, host);
                        ArrayList<SavantHome> systemList = sortedSystemList();

                        Map<String, Object> msgObj = new HashMap<>(3);
                        msgObj.put("UpdatedSystem", host);

                        if (systemList != null) {
                            msgObj.put("SortedSystemList", systemList);
                        }
                        msgObj.put("SystemsByUID", mThreadSystemsByUID.clone());

                        Handler mainThreadHandler = mMainBrowseHandler;
                        if (mainThreadHandler != null) {
                            Message msg = mainThreadHandler.obtainMessage();
                            msg.what = 2;
                            msg.obj = msgObj;
                            mainThreadHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }

        /**
         * Every known UID that is absent from this cycle's replies is removed and reported lost in
         * one message. For example, with A and B known and only A replying, B is removed and sent
         * as lost, and A stays. Iterating over a copied key set allows removal during the loop.
         */
        private void pruneProbeResults() {
            if (mThreadSystemsByUID == null) {
                return;
            }
            if (mProbeResults == null) {
                return;
            }
            synchronized ("ImALock") {
                HashSet<String> knownKeys = new HashSet<>(mThreadSystemsByUID.keySet());
                ArrayList<SavantHome> lostHomes = new ArrayList<>();
                for (String key : knownKeys) {
                    if (!mProbeResults.containsKey(key)) {
                        // Host has gone missing...
                        SavantHome lostHome = mThreadSystemsByUID.get(key);
                        lostHomes.add(lostHome);
                        mThreadSystemsByUID.remove(key);
                    }
                }

                if (lostHomes.size() > 0) {
                    ArrayList<SavantHome> systemList = sortedSystemList();

                    Map<String, Object> msgObj = new HashMap<>(3);
                    msgObj.put("LostSystems", lostHomes);
                    if (systemList != null) {
                        msgObj.put("SortedSystemList", systemList);
                    }
                    msgObj.put("SystemsByUID", mThreadSystemsByUID.clone());

                    Handler mainThreadHandler = mMainBrowseHandler;
                    if (mainThreadHandler != null) {
                        Message msg = mainThreadHandler.obtainMessage();
                        msg.what = 3;
                        msg.obj = msgObj;
                        mainThreadHandler.sendMessage(msg);
                    }
                }
                // Clearing here starts the next cycle's window, so hosts have to reply again
                // before the next prune.
                mProbeResults.clear();
            }
        }

        /**
         * Builds a new list on each call, sorted by the outer comparator, so each message owns its
         * own list.
         */
        private ArrayList<SavantHome> sortedSystemList() {
            ArrayList<SavantHome> systemList = new ArrayList<>(mThreadSystemsByUID.size());
            for (String key : mThreadSystemsByUID.keySet()) {
                SavantHome entry = mThreadSystemsByUID.get(key);
                systemList.add(entry);
            }
            Collections.sort(systemList, getComparator());
            return systemList;
        }

        /**
         * Uses the Wi-Fi DHCP lease, so the address comes from the Wi-Fi interface. The no-socket
         * check means no address is worked out while sending is impossible.
         */
        private InetAddress getBroadcastAddress() throws IOException {
            if (mSocket == null) {
                return null;
            }

            DhcpInfo dhcpInfo = mWifi.getDhcpInfo();
            int broadcast = (dhcpInfo.ipAddress & dhcpInfo.netmask) | ~dhcpInfo.netmask;
            byte[] quads = new byte[4];
            // The lowest byte becomes the first octet, so this relies on DhcpInfo storing the
            // first octet in the int's low byte.
            for (int k = 0; k < 4; k++) {
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            }
            return InetAddress.getByAddress(quads);
        }
    }
}
