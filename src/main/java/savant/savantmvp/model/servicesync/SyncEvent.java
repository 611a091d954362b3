/*
 * Carries one sync instruction from SyncActionModel to its observers. It holds the target screen,
 * room, service and tab, the action kind, and wake and force flags. Builder gathers values through
 * chained setters, and create copies them into a new event; fields never set stay null or false.
 * All fields are public and mutable after creation.
 */
package savant.savantmvp.model.servicesync;

import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

import savant.savantmvp.model.servicesync.param.Screen;

public class SyncEvent {
	public Screen screenToSync;
	public Room roomToSync;
	public Service serviceToSync;
	public String tabToSync;
	public SyncAction syncAction;
	public boolean isWakeUp;
	public boolean forceSync;

	/**
	 * printSyncLogs picks its log format from this value.
	 */
	public enum SyncAction {
		SERVICE_SYNC,
		PIN_TO_SCREEN
	}


	public SyncEvent(Screen screenToSync, Room roomToSync, Service serviceToSync, String tabToSync, SyncAction syncAction, boolean isWakeUp, boolean forceSync) {
		this.screenToSync = screenToSync;
		this.roomToSync = roomToSync;
		this.serviceToSync = serviceToSync;
		this.tabToSync = tabToSync;
		this.syncAction = syncAction;
		this.isWakeUp = isWakeUp;
		this.forceSync = forceSync;
	}

	public static Builder build() {
		return new Builder();
	}

	public static class Builder {
		private Screen screenToSync;
		private Room roomToSync;
		private Service serviceToSync;
		private String tabToSync;
		private SyncAction syncAction;
		private boolean isWakeUp;
		private boolean forceSync;

		/**
		 * Package-private, so code outside this package obtains builders through
		 * SyncEvent.build().
		 */
		Builder() {
		}

		public Builder screen(Screen screenToSync) {
			this.screenToSync = screenToSync;
			return this;
		}

		public Builder room(Room roomToSync) {
			this.roomToSync = roomToSync;
			return this;
		}

		public Builder service(Service serviceToSync) {
			this.serviceToSync = serviceToSync;
			return this;
		}

		public Builder tab(String tabToSync) {
			this.tabToSync = tabToSync;
			return this;
		}

		public Builder syncAction(SyncAction syncAction) {
			this.syncAction = syncAction;
			return this;
		}

		public Builder forceSync(boolean forceSync) {
			this.forceSync = forceSync;
			return this;
		}

		public Builder isWakeUp(boolean isWakeUp) {
			this.isWakeUp = isWakeUp;
			return this;
		}

		/**
		 * Each call returns a new event from the builder's current values, so one builder can
		 * produce several events.
		 */
		public SyncEvent create() {
			return new SyncEvent(screenToSync, roomToSync, serviceToSync, tabToSync, syncAction, isWakeUp, forceSync);
		}
	}

	@Override
	public String toString() {
		// JSON-style text used in sync logs; isWakeUp is not included.
		ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.JSON_STYLE);

		builder.append("screen", screenToSync)
				.append("room", roomToSync)
				.append("service", serviceToSync)
				.append("tab", tabToSync)
				.append("action", syncAction)
				.append("forceSync", forceSync);

		return builder.build();
	}
}
