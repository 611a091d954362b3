/*
 * Sends OBEX messages on a dedicated handler thread and keeps messages that expect a response in a
 * windowed pipeline. Messages needing a response go into commandQueue, and serviceCommands starts
 * up to windowSize of them as Transmitters. Each is stamped with a sequence number and, when
 * retransmit is supported, written again every second until cancelled. onResponseReceived
 * acknowledges only the head of txQueue and then refills the window. Every write runs under a
 * 20-second timer on mainHandler that reports through errorListener if the write has not returned.
 */
package com.selrono.core.connection.bluetooth;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ARQSender extends OBEXSender {
  private ARQSendQueue commandQueue;
  private List<Transmitter> txQueue;
  /**
   * Copy of commandQueue.size(), refreshed under the lock after each add or pop, so
   * commandQueueSize() can read it without locking.
   */
  private int cmdQueueSize;
  private HandlerThread sendThread;
  private Handler sendHandler;
  private Handler mainHandler;
  private int windowSize;
  private Runnable timeoutRunnable;

  public ARQSender(OBEX obex,
                   OutputStream outputStream,
                   Handler mainHandler,
                   int windowSize) {
    this.obex = obex;
    this.outputStream = outputStream;
    this.mainHandler = mainHandler;
    // With a window of 0 the loop in serviceCommands would never start a command, so values below
    // 1 become 1.
    this.windowSize = windowSize > 0 ? windowSize : 1;
    this.sendThread = new HandlerThread("OBEX Sender Thread");
    this.sendThread.start();
    // Every send, acknowledgement and retransmit is posted here, so they run one at a time on the
    // send thread.
    this.sendHandler = new Handler(this.sendThread.getLooper());

    commandQueue = new ARQSendQueue();
    txQueue = new ArrayList<Transmitter>();
  }

  private boolean messageRequiresResponse(final OBEX.Message message) {
    boolean requiresResponse;
    if (isRetransmitSupported()) {
        // With retransmit on, every message that is not itself a response goes through the
        // acknowledged pipeline.
        requiresResponse = !message.isResponse();
    } else {
      int type = message.getType();
      // Without retransmit support only these message types expect a response
      requiresResponse = (type == 0 ||
                          type == 2 ||
                          type == 3);
    }
    return requiresResponse;
  }

  @Override
  protected void writeMessage(OBEX.Message message) {
    // The timer is armed before the write and cancelled right after it, so it fires only if the
    // write stays blocked for 20 seconds.
    startSendTimer(message);
    super.writeMessage(message);
    cancelSendTimer();
  }


  @Override
  public void sendMessage(final OBEX.Message message, final boolean priority) {
    if (messageRequiresResponse(message)) {
      sendHandler.post(new Runnable() {
        @Override
        public void run() {
          addCommand(message, priority);
          serviceCommands();
        }
      });
    } else {
      // Messages needing no response skip the queue and the window and are written at once on the
      // send thread.
      sendHandler.post(new Runnable() {
        @Override
        public void run() {
          writeMessage(message);
        }
      });
    }
  }

  @Override
  public void sendCommands(final List<OBEX.Message> messages, final boolean priority) {
    sendHandler.post(new Runnable() {
      @Override
      public void run() {
        addCommands(messages, priority);
        serviceCommands();
      }
    });
  }

  protected void serviceCommands() {
    synchronized ("commandLock") {
      // Starts commands until the window is full or no command is queued. Later adds and
      // responses call this again.
      while (txQueue.size() < windowSize) {

        OBEX.Message message = popCommand();
        if (message != null) {
          // Numbers are assigned when a command starts, not when it is queued, so they follow the
          // order commands leave the queue.
          obex.addSequenceNumber(message);
          Transmitter transmitter = new Transmitter(message);
          txQueue.add(transmitter);
          transmitter.transmit();
        } else {
          break;
        }
      }
    }
  }

  /**
   * Stops the retransmit timers of in-flight commands and drops queued ones; a response that
   * arrives later finds txQueue empty and changes nothing.
   */
  public void clearCommands() {
    synchronized ("commandLock") {
      commandQueue.clear();
      cmdQueueSize = 0;
      for (Transmitter transmitter : txQueue) {
        transmitter.cancel();
      }
      txQueue.clear();
    }
  }


  @Override
  public void onResponseReceived(final int type, final int sequenceNumber) {
    sendHandler.post(new Runnable() {
      @Override
      public void run() {
        synchronized ("commandLock") {
          // Only the oldest in-flight command can be acknowledged; a response matching a later one
          // is ignored and that command stays in flight.
          if (txQueue.size() > 0) {
            Transmitter transmitter = txQueue.get(0);
            // A type 34 response acknowledges a pending type 0 message regardless of sequence
            if (type == 34) {
              if (transmitter.getType() == 0) {
                transmitter.cancel();
                txQueue.remove(0);
              }
            } else if (sequenceNumber == transmitter.getSequenceNumber() || sequenceNumber == -1) {
              transmitter.cancel();
              txQueue.remove(0);
            }
          }
        }
        // Refills any window slot the acknowledgement freed; it also runs when nothing was
        // removed.
        serviceCommands();
      }
    });
  }

  @Override
  public int commandQueueSize() {
    return cmdQueueSize;
  }

  @Override
  public void close() {
    clearCommands();
    if (sendHandler != null) {
      // Pending sends and retransmits are dropped before the thread is told to quit.
      sendHandler.removeCallbacksAndMessages(null);
    }
    if (sendThread != null) {
      sendThread.quit();
    }
  }

  @Override
  public void setRetransmitSupported(boolean enable) {
    super.setRetransmitSupported(enable);
    // Turning retransmit off stops every pending retransmit, but the transmitters stay in txQueue
    // and hold window slots until acknowledged or cleared.
    if (!enable) {
      synchronized ("commandLock") {
        for (Transmitter transmitter : txQueue) {
          transmitter.cancel();
        }
      }
    }
  }

  private void startSendTimer(final OBEX.Message message) {
    cancelSendTimer();  // Make sure it's not running!
    timeoutRunnable = new Runnable() {
      @Override
      public void run() {
        timeoutRunnable = null;
        if (errorListener != null) {
          String err = "Timed out trying to send message: " + message;
          errorListener.onError(err);
        }
      }
    };
    // Posted to mainHandler because the send thread is blocked in the write, so a timer on
    // sendHandler could not run until the write returned.
    mainHandler.postDelayed(timeoutRunnable, 20000L);
  }

  private void cancelSendTimer() {
    if (timeoutRunnable != null) {
      mainHandler.removeCallbacks(timeoutRunnable);
      timeoutRunnable = null;
    }
  }

  private void addCommand(OBEX.Message message, boolean priority) {
    synchronized ("commandLock") {
      commandQueue.addMessage(message, priority);
      cmdQueueSize = commandQueue.size();
    }
  }

  private void addCommands(List<OBEX.Message> messages, boolean priority) {
    synchronized ("commandLock") {
      commandQueue.addMessages(messages, priority);
      cmdQueueSize = commandQueue.size();
    }
  }

  private OBEX.Message popCommand() {
    synchronized ("commandLock") {
      OBEX.Message message = commandQueue.popMessage();
      cmdQueueSize = commandQueue.size();
      return message;
    }
  }


  /**
   * Owns one in-flight command and its retransmit timer; cancel only stops the timer, and removing
   * the transmitter from txQueue is left to the caller.
   */
  class Transmitter {
    private Runnable retransmit;
    private OBEX.Message message;

    public Transmitter(OBEX.Message message) {
      this.message = message;
    }

    public void cancel() {
      cancelRetransmit();
    }

    /**
     * Runs on the send thread, for the first send and for every retransmit, and reschedules
     * itself, so the command is rewritten once a second until cancelled.
     */
    public void transmit() {
      writeMessage(message);
      if (isRetransmitSupported()) {
        scheduleRetransmit();
      }
    }

    public int getSequenceNumber() {
      return message.getSequenceNumber();
    }

    public int getType() {
      return message.getType();
    }

    private void scheduleRetransmit() {
      cancelRetransmit();  // It won't hurt to add defense
      retransmit = new Runnable() {
        @Override
        public void run() {
          // Cleared first so that the cancel inside scheduleRetransmit does not try to remove the
          // runnable that is currently running.
          retransmit = null;
          transmit();
        }
      };
      sendHandler.postDelayed(retransmit, 1000L);
    }

    private void cancelRetransmit() {
      if (retransmit != null) {
        sendHandler.removeCallbacks(retransmit);
        retransmit = null;
      }
    }
  }
}
