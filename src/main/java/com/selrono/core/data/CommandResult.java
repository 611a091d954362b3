/*
 * Extends Command with the model, manufacturer and finished flag reported for a codeset, parsed
 * from JSON with the same opt defaults and carried as a Parcelable. Its parcel layout is the
 * Command fields followed by finished, model and manufacturer, so reading must run the Command
 * parcel constructor first.
 */
package com.selrono.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;

import org.json.JSONObject;

public class CommandResult extends Command implements Parcelable {

    public static final String MANUFACTURER = "manufacturer";
    public static final String MODEL = "model";
    public static final String FINISHED_KEY = "finished";

    public String model;
    public String manufacturer;
    public boolean finished;

    public CommandResult(String codesetId, int codesetIndex, int testKeyNumber, String ueiKeys, int totalPotentialAttempts, String model, String manufacturer, boolean finished) {
        // testID is always null for a result built here, and the JSON parse never supplies it.
        super(null, codesetId, codesetIndex, testKeyNumber, ueiKeys, totalPotentialAttempts);
        this.model = model;
        this.manufacturer = manufacturer;
        this.finished = finished;
    }

    @JsonCreator
    public static CommandResult parseCommandResult(JSONObject jsonObject) {
        // Missing keys give "" for strings, 0 for ints and false for finished.
        return new CommandResult(
                jsonObject.optString(CODESET_ID),
                jsonObject.optInt(CODESET_INDEX),
                jsonObject.optInt(TEST_KEY_NUMBER),
                jsonObject.optString(UEI_KEYS),
                jsonObject.optInt(CODESET_TOTAL),
                jsonObject.optString(MODEL),
                jsonObject.optString(MANUFACTURER),
                jsonObject.optBoolean(FINISHED_KEY));
    }

    @Override
    public String toString() {
        // Only the three subclass fields appear; the inherited Command fields are left out.
        return "CommandStatus{" +
                "model=" + model +
                ", manufacturer=" + manufacturer +
                ", finished=" + finished +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The subclass fields are appended after the Command block, and the parcel constructor
        // reads them back in this same order.
        dest.writeByte((byte) (this.finished ? 1 : 0));
        dest.writeString(this.model);
        dest.writeString(this.manufacturer);
    }

    protected CommandResult(Parcel in) {
        super(in);
        this.finished = in.readByte() != 0;
        this.model = in.readString();
        this.manufacturer = in.readString();
    }

    public static final Creator<CommandResult> CREATOR = new Creator<CommandResult>() {
        @Override
        public CommandResult createFromParcel(Parcel source) {
            return new CommandResult(source);
        }

        @Override
        public CommandResult[] newArray(int size) {
            return new CommandResult[size];
        }
    };
}
