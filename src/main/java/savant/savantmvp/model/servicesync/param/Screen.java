package savant.savantmvp.model.servicesync.param;

/**
 * The screen that screen sync pins the device to or brings up on wake-up.
 */
public enum Screen {
    HOME,
    ROOM,
    SCENES,
    NOW_PLAYING_SERVICE,
    SPECIFIC_SERVICE
}
