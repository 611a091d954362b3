package savant.savantmvp.model.servicesync.param;

/**
 * How the device follows the home: not at all, pinned to one screen, or following the active
 * service of the current room or of a chosen room.
 */
public enum SyncMode {
    NO_SYNCING,
    PIN_TO_SCREEN,
    SYNC_INACTIVE_CURRENT_ROOM,
    SERVICE_SYNC_WITH_CURRENT_ROOM,
    SERVICE_SYNC_WITH_SPECIFIC_ROOM
}
