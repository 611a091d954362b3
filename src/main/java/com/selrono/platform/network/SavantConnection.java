/*
 * Interface for sending protocol messages and managing resumable file transfers keyed by file ID,
 * so the OTA classes depend on it rather than on Savant.control.
 */
package com.selrono.platform.network;

import com.selrono.core.connection.SavantMessages;

import org.msgpack.annotation.NotNullable;

public interface SavantConnection {
    boolean sendMessage(@NotNullable SavantMessages.MessageBase message);

    void moveTransferToNewSession(String fileID);
    int getTransferSessionID(String fileID);
    boolean hasPartialDownload(String fileID);
    void deletePartialDownload(String fileID);
    long getPartialDownloadSize(String fileID);
}
