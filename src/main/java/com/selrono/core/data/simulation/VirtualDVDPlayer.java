/*
 * Simulates a DVD player's playback clock and reports it as state updates through a
 * SavantStateSimulator. play starts a self-reposting runnable on the main looper that, once per
 * interval, sends elapsed, remaining and total time and then advances elapsed time, stopping
 * itself once elapsed reaches total. pause cancels that chain, while stop also resets the clock
 * and reports the reset time. setStateSimulator and setComponentName must be called before play or
 * stop, because every update goes through the simulator and its state names are built from the
 * component name.
 */
package com.selrono.core.data.simulation;

import android.os.Handler;
import android.os.Looper;

import com.selrono.core.connection.SavantMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VirtualDVDPlayer {

    private static final int CHAPTER_MIN = 1;
    private static final int CHAPTER_MAX = 13;
    private static final int DISK_MIN = 1;
    private static final int DISK_MAX = 13;
    private String componentName;
    private SavantStateSimulator simulator;
    private boolean playing;
    /**
     * Seconds per tick: the timer reposts itself every interval * 1000 ms and advances elapsed
     * time by interval seconds, so the simulated clock keeps pace with real time for any value.
     */
    int interval = 1;
    // Chapter and disk are kept as ints,
    // but handed out as strings.
    int currentDiskNumber;
    int currentChapterNumber;
    SimpleTime elapsedTime;
    /**
     * Starts at zero rather than total minus elapsed, so the first tick after construction reports
     * a remaining time of 0:0:0; it is recomputed only after elapsed time advances, or set to the
     * full total by reset.
     */
    SimpleTime remainingTime;
    SimpleTime totalTime;

    public VirtualDVDPlayer() {
        currentDiskNumber = 1;
        currentChapterNumber = 1;
        elapsedTime = new SimpleTime(0,3,45);
        remainingTime = new SimpleTime();
        totalTime = new SimpleTime(1,20,37);
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setStateSimulator(SavantStateSimulator simulator) {
        this.simulator = simulator;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public void setDefaultStates(Map<Object, Object> map) {
    }

    public String getCurrentChapterNumber() {
        return Integer.toString(currentChapterNumber);
    }

    public String getCurrentDiskNumber() {
        return Integer.toString(currentDiskNumber);
    }

    public String getCurrentElapsedHours() {
        return Integer.toString(elapsedTime.getHours());
    }

    public String getCurrentElapsedMinutes() {
        return Integer.toString(elapsedTime.getMinutes());
    }

    public String getCurrentElapsedSeconds() {
        return Integer.toString(elapsedTime.getSeconds());
    }

    /**
     * The first tick runs at once and reports the current time before advancing. Each call posts
     * a single chain of ticks; a call while already playing does nothing. Pause and stop remove
     * every pending post of playingTimer.
     */
    public void play() {
        if (playing) {
            return;
        }
        playing = true;
        mHandler.post(playingTimer);
    }

    public void stop() {
        // Reset comes first so the update sent next reports elapsed 0:0:0 and remaining equal to
        // total.
        reset();
        sendTimeUpdates();
        mHandler.removeCallbacks(playingTimer);
        playing = false;
    }

    public void pause() {
        mHandler.removeCallbacks(playingTimer);
        // Leaves elapsed and remaining untouched and sends nothing, so a later play resumes from
        // the same time and reports it on its immediate first tick.
        playing = false;
    }

    public void reset() {
        elapsedTime = new SimpleTime();
        remainingTime = new SimpleTime(totalTime);
    }

    public void skipUp() {
        currentChapterNumber = (currentChapterNumber >= CHAPTER_MAX) ? CHAPTER_MIN : (currentChapterNumber + 1);
    }

    public void skipDown() {
        currentChapterNumber = (currentChapterNumber <= CHAPTER_MIN) ? CHAPTER_MAX : (currentChapterNumber - 1);
    }

    public void diskUp() {
        currentDiskNumber = (currentDiskNumber >= DISK_MAX) ? DISK_MIN : (currentDiskNumber + 1);
    }

    public void diskDown() {
        currentDiskNumber = (currentDiskNumber <= DISK_MIN) ? DISK_MAX : (currentDiskNumber - 1);
    }

    private Runnable playingTimer = new Runnable() {
        @Override
        public void run() {
            sendTimeUpdates();
            // Schedule the next tick first so that stop() at the end of playback can cancel it
            mHandler.postDelayed(playingTimer, (interval * 1000));
            incrementCurrentTimeBy(interval);
        }
    };

    private void incrementCurrentTimeBy(int seconds) {
        elapsedTime.incrementBy(seconds);
        // Strict comparison: when elapsed reaches total exactly, playback stops instead of
        // reporting zero remaining. With the constructor values, the first tick moves elapsed from
        // 0:03:45 to 226 s; total is 4837 s, so remaining becomes 4611 s, that is 1:16:51. Once
        // elapsed hits 4837 s, stop resets elapsed to 0.
        if (totalTime.totalSeconds() > elapsedTime.totalSeconds()) {
            remainingTime = totalTime.timeDiff(elapsedTime);
        } else {
            stop();
        }
    }

    /**
     * Sends three separate batches, so with a feedback delay they are posted as three handler
     * messages rather than one.
     */
    private void sendTimeUpdates() {
        sendCurrentTimeUpdate();
        sendRemainingTimeUpdate();
        sendTotalTimeUpdate();
    }

    private void sendCurrentTimeUpdate() {
        List<SavantMessages.StateUpdate> stateUpdateList = new ArrayList<>();
        SavantMessages.StateUpdate hourUpdate = new SavantMessages.StateUpdate();
        // If componentName was never set, string concatenation yields state names beginning with
        // "null".
        hourUpdate.state = componentName + ".CurrentElapsedHour";
        // Values are unpadded decimal strings, for example "3" rather than "03".
        hourUpdate.value = getCurrentElapsedHours();
        stateUpdateList.add(hourUpdate);

        SavantMessages.StateUpdate minuteUpdate = new SavantMessages.StateUpdate();
        minuteUpdate.state = componentName + ".CurrentElapsedMinute";
        minuteUpdate.value = getCurrentElapsedMinutes();
        stateUpdateList.add(minuteUpdate);

        SavantMessages.StateUpdate secondUpdate = new SavantMessages.StateUpdate();
        secondUpdate.state = componentName + ".CurrentElapsedSecond";
        secondUpdate.value = getCurrentElapsedSeconds();
        stateUpdateList.add(secondUpdate);

        simulator.sendStateUpdates(stateUpdateList);
    }

    private void sendRemainingTimeUpdate() {
        List<SavantMessages.StateUpdate> stateUpdateList = new ArrayList<>();
        SavantMessages.StateUpdate hourUpdate = new SavantMessages.StateUpdate();
        hourUpdate.state = componentName + ".RemainingHour";
        hourUpdate.value = Integer.toString(remainingTime.getHours());
        stateUpdateList.add(hourUpdate);

        SavantMessages.StateUpdate minuteUpdate = new SavantMessages.StateUpdate();
        minuteUpdate.state = componentName + ".RemainingMinute";
        minuteUpdate.value = Integer.toString(remainingTime.getMinutes());
        stateUpdateList.add(minuteUpdate);

        SavantMessages.StateUpdate secondUpdate = new SavantMessages.StateUpdate();
        secondUpdate.state = componentName + ".RemainingSecond";
        secondUpdate.value = Integer.toString(remainingTime.getSeconds());
        stateUpdateList.add(secondUpdate);

        simulator.sendStateUpdates(stateUpdateList);
    }

    private void sendTotalTimeUpdate() {
        List<SavantMessages.StateUpdate> stateUpdateList = new ArrayList<>();
        SavantMessages.StateUpdate hourUpdate = new SavantMessages.StateUpdate();
        hourUpdate.state = componentName + ".TotalHour";
        hourUpdate.value = Integer.toString(totalTime.getHours());
        stateUpdateList.add(hourUpdate);

        SavantMessages.StateUpdate minuteUpdate = new SavantMessages.StateUpdate();
        minuteUpdate.state = componentName + ".TotalMinute";
        minuteUpdate.value = Integer.toString(totalTime.getMinutes());
        stateUpdateList.add(minuteUpdate);

        SavantMessages.StateUpdate secondUpdate = new SavantMessages.StateUpdate();
        secondUpdate.state = componentName + ".TotalSecond";
        secondUpdate.value = Integer.toString(totalTime.getSeconds());
        stateUpdateList.add(secondUpdate);

        simulator.sendStateUpdates(stateUpdateList);
    }

    /**
     * Created in the constructor on the main looper, so ticks and the updates they send always run
     * on the main thread.
     */
    protected Handler mHandler;

    /**
     * A non-static inner class, so each instance belongs to a VirtualDVDPlayer. Fields are not
     * normalised on construction: SimpleTime(0, 90, 0) keeps minutes at 90 while totalSeconds()
     * still gives 5400, and a later incrementBy or setTimeByTotalSeconds rewrites it as 1:30:xx.
     */
    public class SimpleTime {
        int hours;
        int minutes;
        int seconds;
        private final String timeFormat;

        public SimpleTime() {
            timeFormat = "%02d:%02d:%02d";
            hours = minutes = seconds = 0;
        }

        public SimpleTime(int hours, int minutes, int seconds) {
            timeFormat = "%02d:%02d:%02d";
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }

        public SimpleTime(SimpleTime otherTime) {
            timeFormat = "%02d:%02d:%02d";
            hours = otherTime.getHours();
            minutes = otherTime.getMinutes();
            seconds = otherTime.getSeconds();
        }

        public SimpleTime(int seconds) {
            this();
            setTimeByTotalSeconds(seconds);
        }

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getSeconds() {
            return seconds;
        }

        public void setHours(int hours) {
            this.hours = hours;
        }

        public void setMinutes(int minutes) {
            this.minutes = minutes;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public void setTimeByTotalSeconds(int time) {
            // Integer division splits a second count, e.g. 4611 gives 1 hour, (4611 - 3600) / 60 =
            // 16 minutes and 51 seconds. Division truncates toward zero, so a negative count gives
            // negative parts: -61 gives 0, -1, -1.
            hours = time / 3600;
            minutes = (time - hours * 3600) / 60;
            seconds = time - hours * 3600 - minutes * 60;
        }

        public void incrementBy(int seconds) {
            int totalSeconds = totalSeconds() + seconds;
            // Clamps at zero, so stepping back past the start leaves 0:0:0 rather than negative
            // fields.
            if (totalSeconds >= 0) {
                setTimeByTotalSeconds(totalSeconds);
            } else {
                setTimeByTotalSeconds(0);
            }
        }

        public int totalSeconds() {
            return (hours * 3600) + (minutes * 60) + seconds;
        }

        public int timeSumInSec(SimpleTime otherTime) {
            return totalSeconds() + otherTime.totalSeconds();
        }

        public int timeDiffInSec(SimpleTime otherTime) {
            // Negative when otherTime is longer, and timeDiff then builds a SimpleTime with
            // negative fields; incrementCurrentTimeBy calls timeDiff only while total exceeds
            // elapsed, so remainingTime stays positive there.
            return totalSeconds() - otherTime.totalSeconds();
        }

        public SimpleTime timeSum(SimpleTime otherTime) {
            return new SimpleTime(timeSumInSec(otherTime));
        }

        public SimpleTime timeDiff(SimpleTime otherTime) {
            return new SimpleTime(timeDiffInSec(otherTime));
        }

        @Override
        public String toString() {
            // Zero-pads each field to two digits, e.g. 1:16:51 becomes "01:16:51"; hours of 100 or
            // more print with more digits.
            return String.format(timeFormat, hours,minutes,seconds);
        }
    }

}
