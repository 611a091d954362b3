/*
 * Holds outgoing messages as batches in two first-in-first-out lists, priority and normal, and
 * hands them out one message at a time. Once a batch is started it is drained completely before
 * another is taken. A priority batch added mid-drain therefore waits for the active batch to
 * finish. The size count covers every queued message, including the rest of the active batch.
 */
package com.selrono.core.connection.bluetooth;

import java.util.ArrayList;
import java.util.List;

public class ARQSendQueue {
  List<List<OBEX.Message>> priorityList;
  List<List<OBEX.Message>> normalList;
  List<OBEX.Message> activeList;
  /**
   * Count of messages not yet popped; empty batches are never stored, so they never change it.
   */
  int size;

  public ARQSendQueue() {
    priorityList = new ArrayList<List<OBEX.Message>>();
    normalList = new ArrayList<List<OBEX.Message>>();
    size = 0;
  }

  public void clear() {
    priorityList.clear();
    normalList.clear();
    activeList = null;
    size = 0;
  }

  public int size() {
    return size;
  }

  public void addMessages(List<OBEX.Message> messages, boolean priority) {
    if (messages.size() > 0) {
      if (priority) {
        // The caller's list itself is stored and later emptied by popMessage, so the caller must
        // not reuse it.
        priorityList.add(messages);
      } else {
        normalList.add(messages);
      }
      size += messages.size();
    }
  }


  public void addMessage(OBEX.Message message, boolean priority) {
    List<OBEX.Message> list = new ArrayList<OBEX.Message>();
    list.add(message);
    addMessages(list, priority);
  }


  public OBEX.Message popMessage() {
    OBEX.Message message;


    if (activeList == null) {
      activeList = popMessageList(priorityList);
      if (activeList == null)
        activeList = popMessageList(normalList);
    }

    if (activeList != null) {
      message = popMessage(activeList);

      // Dropping the drained batch makes the next call look at the priority list first again.
      if (activeList.size() == 0)
        activeList = null;

      if (message != null)
        size--;

    } else {
      message = null;
    }
    return message;
  }

  private List<OBEX.Message> popMessageList(List<List<OBEX.Message>> source) {
    List<OBEX.Message> list;
    if (source.size() > 0) {
      list = source.get(0);
      source.remove(0);
    } else {
      list = null;
    }
    return list;
  }

  private OBEX.Message popMessage(List<OBEX.Message> list) {
    OBEX.Message message;
    if (list.size() > 0) {
      message = list.get(0);
      list.remove(0);
    } else {
      message = null;
    }
    return message;
  }
}
