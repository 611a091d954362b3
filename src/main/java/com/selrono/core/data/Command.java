/*
 * Models one test step of a codeset test, builds it from JSON, and lets it cross Android process
 * boundaries as a Parcelable. parseCommand reads each field with optString or optInt, so a missing
 * key yields "" or 0 rather than an error, and parseCommandsForCodeset applies it across an array
 * and overwrites each codesetId with the one supplied. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them, and CommandResult relies on that when it appends
 * its own fields after these.
 */
package com.selrono.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.LinkedList;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class Command implements Parcelable {

    public static final String TEST_ID = "testId";
    public static final String CODESET_ID = "codesetId";
    public static final String CODESET_INDEX = "codesetIndex";
    public static final String TEST_KEY_NUMBER = "testKeyNumber";
    public static final String TEST_KEYS = "testKeys";
    public static final String TEST_KEY = "testKey";
    public static final String UEI_KEYS = "ueiKeys";
    public static final String CODESET_TOTAL = "totalPotentialAttempts";
    public static final String TEST_KEY_DELAY = "msDelay";

    public String testID;
    public String codesetId;
    public int codesetIndex;
    public int testKeyNumber;
    public int totalPotentialAttempts;
    public String ueiKeys;
    /**
     * Not read from JSON; it starts false and travels only through the parcel and toString.
     */
    public boolean isSuccess;

    public Command(String mTestID, String mCodesetId, int mCodesetIndex, int mTestKeyNumber, String mUeiKeys, int mTotalPotentialAttempts) {
        testID = mTestID;
        codesetId = mCodesetId;
        codesetIndex = mCodesetIndex;
        testKeyNumber = mTestKeyNumber;
        ueiKeys = mUeiKeys;
        totalPotentialAttempts = mTotalPotentialAttempts;
    }

    /**
     * Leaves testID and ueiKeys null and the other int fields 0.
     */
    public Command(int testKeyNumber, String codesetId) {
        this.codesetId = codesetId;
        this.testKeyNumber = testKeyNumber;
    }

    @JsonCreator
    public static Command parseCommand(JSONObject jsonObject) {
        return new Command(
                jsonObject.optString(TEST_ID),
                jsonObject.optString(CODESET_ID),
                jsonObject.optInt(CODESET_INDEX),
                jsonObject.optInt(TEST_KEY_NUMBER),
                jsonObject.optString(UEI_KEYS),
                jsonObject.optInt(CODESET_TOTAL));
    }

    public static LinkedList<Command> parseCommandsForCodeset(JSONArray jsonArray, String codeSetId) {
        LinkedList<Command> commandList = new LinkedList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not a JSON object gives null here, and parseCommand then
                // throws NullPointerException on it.
                Command tmpCommand = Command.parseCommand(jsonArray.optJSONObject(i));
                // The codesetId read from JSON is replaced, so every command in the list carries
                // the caller's codeset id.
                tmpCommand.codesetId = codeSetId;
                commandList.add(tmpCommand);
            }
        }

        return commandList;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("testID", testID)
                .append("codesetId", codesetId)
                .append("codesetIndex", codesetIndex)
                .append("testKeyNumber", testKeyNumber)
                .append("totalPotentialAttempts", totalPotentialAttempts)
                .append("ueiKeys", ueiKeys)
                .append("isSuccess", isSuccess)
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.testID);
        dest.writeString(this.codesetId);
        dest.writeInt(this.codesetIndex);
        dest.writeInt(this.testKeyNumber);
        dest.writeInt(this.totalPotentialAttempts);
        dest.writeString(this.ueiKeys);
        // The boolean is written as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.isSuccess ? (byte) 1 : (byte) 0);
    }

    /**
     * Must read in the order writeToParcel writes: testID, codesetId, codesetIndex, testKeyNumber,
     * totalPotentialAttempts, ueiKeys, isSuccess.
     */
    protected Command(Parcel in) {
        this.testID = in.readString();
        this.codesetId = in.readString();
        this.codesetIndex = in.readInt();
        this.testKeyNumber = in.readInt();
        this.totalPotentialAttempts = in.readInt();
        this.ueiKeys = in.readString();
        this.isSuccess = in.readByte() != 0;
    }

    public static final Creator<Command> CREATOR = new Creator<Command>() {
        @Override
        public Command createFromParcel(Parcel source) {
            return new Command(source);
        }

        @Override
        public Command[] newArray(int size) {
            return new Command[size];
        }
    };
}
