/*
 * Implements SavantConnection by forwarding each call unchanged to the static Savant.control
 * object and returning its result as is, with no added checks or state.
 */
package com.selrono.platform.network;

import com.selrono.Savant;
import com.selrono.core.connection.SavantMessages;

import org.msgpack.annotation.NotNullable;

public class SavantConnectionWrapper implements SavantConnection {
    @Override
    public boolean sendMessage(@NotNullable SavantMessages.MessageBase message) {
        return Savant.control.sendMessage(message);
    }

    @Override
    public void moveTransferToNewSession(String fileID) {
        // Downloader.pause calls this just before sending its halt request, and resume later reads
        // the session ID through getTransferSessionID.
        Savant.control.moveTransferToNewSession(fileID);
    }

    @Override
    public int getTransferSessionID(String fileID) {
        return Savant.control.getTransferSessionID(fileID);
    }

    @Override
    public boolean hasPartialDownload(String fileID) {
        return Savant.control.hasPartialDownload(fileID);
    }

    @Override
    public void deletePartialDownload(String fileID) {
        Savant.control.deletePartialDownload(fileID);
    }

    @Override
    public long getPartialDownloadSize(String fileID) {
        // Downloader.resume sends this value as the start offset of its restart request.
        return Savant.control.getPartialDownloadSize(fileID);
    }
}
