/*
 * Part of the home-controller stand-in (see HomeController): a door station of the home (its entry, "<name>.Entry"),
 * the device a visitor rings. Its call settings (EntryConfig: the station's SIP extension and server) are the home's
 * data (home.json). A visitor pressing the call button rings it: the station sets EntryRingTimeStamp to the time of
 * the ring (seconds) and the controller sends it to every app on the home; the ring ends (0) when the visitor leaves.
 * When another phone's app answers, that app sets OnCall to its phone's id, as this app does. The station's door opens
 * on the OpenDoor request the controller hands it.
 */
package stubs.controller;

public final class DoorStation {

    private final HomeController controller;
    private final String entry;

    private final String name;

    public DoorStation(HomeController controller, String name) {
        this.controller = controller;
        this.name = name;
        this.entry = name + ".Entry.";
    }

    /** A visitor presses the call button. */
    public void ring() {
        controller.setState(entry + "EntryRingTimeStamp", System.currentTimeMillis() / 1000);
    }

    /** The visitor leaves before anyone answers. */
    public void endRing() {
        controller.setState(entry + "EntryRingTimeStamp", 0);
    }

    /** Another phone (its app's id [phone]) answers the ring. */
    public void answeredOn(String phone) {
        controller.setState(entry + "OnCall", phone);
    }

    /** Whether the station has opened its door (an OpenDoor request reached it). */
    public boolean doorOpened() {
        return controller.home.requested(name, "OpenDoor");
    }
}
