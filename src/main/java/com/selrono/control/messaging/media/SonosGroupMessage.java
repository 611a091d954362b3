/*
 * Builds a message for the command path command/sonos/setGroups, whose parameter map carries the
 * changed room, the group and whether the room was added.
 */
package com.selrono.control.messaging.media;

import com.selrono.control.messaging.SimpleMessage;

import java.util.HashMap;
import java.util.Map;

public class SonosGroupMessage extends SimpleMessage {

	public SonosGroupMessage(String changedRoom, String group, boolean isAdd){
		super();
		Map<Object, Object> dataParams = new HashMap<>();
		dataParams.put("changedRoom", changedRoom);
		dataParams.put("group", group);
		dataParams.put("added", isAdd);
		this.setParams(dataParams);
		this.setCommand("command/sonos/setGroups");
	}

}
