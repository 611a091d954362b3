package stubs.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Host stand-in: the framework's own TabHost.TabSpec, for RealTabHost (Robolectric's stock one goes with its TabHost shadow). */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
