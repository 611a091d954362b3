package stubs.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in (a Robolectric shadow, registered for every run in robolectric.properties): a phone's TabHost runs
 * the framework's own code, which Robolectric's stock TabHost shadow replaces by one that keeps the tabs apart from
 * the TabWidget (getTabWidget() null). This shadow adds nothing, so TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
