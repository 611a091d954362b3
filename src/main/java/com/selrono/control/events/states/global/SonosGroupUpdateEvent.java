/*
 * Global home event that builds its groups list from the Sonos groups in GlobalValues, keeping one
 * group per leader.
 */
package com.selrono.control.events.states.global;

import com.selrono.control.media.SonosGroup;
import com.selrono.core.state.StateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SonosGroupUpdateEvent extends GlobalHomeEvent {
    public List<SonosGroup> groups;

    public SonosGroupUpdateEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);

        List<SonosGroup> sonosGroups = globalValues.getSonosGroups();

        // Keyed by leader, so a later group with the same leader replaces an earlier one: A(leader
        // x), B(leader x), C(leader y) yield B and C.
        Map<String, SonosGroup> map = new HashMap<>();
        if (sonosGroups != null) {
            for (SonosGroup sonosGroup : sonosGroups) {
                map.put(sonosGroup.leader, sonosGroup);
            }
        }
        // A null source list gives an empty list, and the order follows HashMap iteration, not
        // input order.
        groups = new ArrayList<>(map.values());
    }
}
