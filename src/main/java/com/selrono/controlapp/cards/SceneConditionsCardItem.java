/*
 * Card item of SCHEDULE type describing one condition of a scene. It holds a formatted schedule,
 * an away or home condition for a given nickname, or a placeholder for no condition. Factories
 * build the latter three through a private constructor that leaves unset fields at their defaults.
 * The item parcels its fields after the superclass ones.
 */
package com.selrono.controlapp.cards;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.ScheduleUtils;

public class SceneConditionsCardItem extends CardItem {

    public String title;
    public int icon;
    public boolean isActive;
    public boolean noCondition;
    public boolean isNestCondition;

    /**
     * Title is the schedule rendered by ScheduleUtils with the app's resources; icon is the
     * scheduler drawable.
     */
    public SceneConditionsCardItem(Context context, SavantScene.SceneItem schedule, boolean isActive) {
        super(CardFactory.CardType.SCHEDULE);
        this.title = ScheduleUtils.sceneScheduleToString(context.getResources(), schedule);
        this.icon = R.drawable.ic_scheduler_48;
        this.isActive = isActive;
        this.noCondition = false;
    }

    private SceneConditionsCardItem() {
        super(CardFactory.CardType.SCHEDULE);
    }

    /**
     * Placeholder with noCondition true, title null, icon 0 and isActive false.
     */
    public static SceneConditionsCardItem noConditionCardItem() {
        SceneConditionsCardItem item = new SceneConditionsCardItem();
        item.noCondition = true;
        return item;
    }

    /**
     * Title inserts the nickname into the away string; isActive stays false.
     */
    public static SceneConditionsCardItem nestAwayCardItem(Context context, String nickname) {
        SceneConditionsCardItem item = new SceneConditionsCardItem();
        item.title = context.getString(R.string.nest_scene_away_enabled, nickname);
        item.icon = R.drawable.ic_nest_scheduler_48;
        item.isNestCondition = true;
        return item;
    }

    /**
     * Same as nestAwayCardItem but built from the home string.
     */
    public static SceneConditionsCardItem nestHomeCardItem(Context context, String nickname) {
        SceneConditionsCardItem item = new SceneConditionsCardItem();
        item.title = context.getString(R.string.nest_scene_home_enabled, nickname);
        item.icon = R.drawable.ic_nest_scheduler_48;
        item.isNestCondition = true;
        return item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(title);
        dest.writeInt(icon);
        // Booleans go as single bytes; the Parcel constructor reads them in the same order and
        // treats any nonzero byte as true.
        dest.writeByte(isActive ? (byte) 1 : (byte) 0);
        dest.writeByte(noCondition ? (byte) 1 : (byte) 0);
        dest.writeByte(isNestCondition ? (byte) 1 : (byte) 0);
    }

    protected SceneConditionsCardItem(Parcel in) {
        super(in);

        title = in.readString();
        icon = in.readInt();
        isActive = in.readByte() != 0;
        noCondition = in.readByte() != 0;
        isNestCondition = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SceneConditionsCardItem> CREATOR = new Parcelable.Creator<SceneConditionsCardItem>() {
        @Override
        public SceneConditionsCardItem createFromParcel(Parcel source) {
            return new SceneConditionsCardItem(source);
        }

        @Override
        public SceneConditionsCardItem[] newArray(int size) {
            return new SceneConditionsCardItem[size];
        }
    };
}
