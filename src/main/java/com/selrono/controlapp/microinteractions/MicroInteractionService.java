/*
 * Bundles a service, the micro-interaction items to show for it, its room, a title and the list of
 * services counted as active, so the whole set can be passed through a Parcel. The constructors
 * set the public fields, and writeToParcel and the Parcel constructor write and read them in one
 * fixed order.
 */
package com.selrono.controlapp.microinteractions;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import java.util.ArrayList;
import java.util.List;

public class MicroInteractionService implements Parcelable {

    public Service service;
    public List<MicroInteractionItem> commands;
    public Room room;
    public String title;
    public List<Service> activeServices;

    public MicroInteractionService(Service service, List<MicroInteractionItem> commands, Room room, String title) {
        this(service, commands, room, title, null);
    }

    public MicroInteractionService(Service service, List<MicroInteractionItem> commands, Room room, String title, List<Service> activeServices) {
        this.service = service;
        this.commands = commands;
        this.room = room;
        this.title = title;
        // A null list is replaced by a new list containing only the primary service, so
        // activeServices is never null after this constructor. A supplied list is stored by
        // reference, not copied.
        if (activeServices == null) {
            this.activeServices = new ArrayList<>();
            this.activeServices.add(service);
        } else {
            this.activeServices = activeServices;
        }
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(service, 0);
        dest.writeTypedList(commands);
        dest.writeParcelable(room, 0);
        dest.writeString(title);
        dest.writeTypedList(activeServices);
    }

    public static final Creator<MicroInteractionService> CREATOR = new Creator<MicroInteractionService>() {
        @Override
        public MicroInteractionService createFromParcel(Parcel in) {
            return new MicroInteractionService(in);
        }

        @Override
        public MicroInteractionService[] newArray(int size) {
            return new MicroInteractionService[size];
        }
    };

    /**
     * Must read service, commands, room, title and activeServices in the same order writeToParcel
     * writes them. The null-list default from the public constructor is not applied here.
     */
    protected MicroInteractionService(Parcel in) {
        this.service = in.readParcelable(Service.class.getClassLoader());
        this.commands = in.createTypedArrayList(MicroInteractionItem.CREATOR);
        this.room = in.readParcelable(Room.class.getClassLoader());
        this.title = in.readString();
        this.activeServices = in.createTypedArrayList(Service.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
