/*
 * Screen entry for custom screens. It gets a fixed icon, an empty device list, the screen indices
 * passed in, and a synthetic service with ID "SVC_ENV_BOS" scoped to the room's zone. Its title
 * can be replaced by a dock alias from the UI manifest.
 */
package com.selrono.controlapp.services;

import android.content.Context;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.UIManifest;
import com.selrono.core.data.customscreens.ScreenIndex;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomScreenEntry extends ScreenEntry {

	private final Service service;
	private final List<ScreenIndex> indices;

	public CustomScreenEntry(Context context, List<ScreenIndex> indices, Room room) {
		super();

		populateName(context);
		iconResId = R.drawable.ic_service_bos_64;
		devices = new ArrayList<>();
		service = new Service();

		service.serviceID = "SVC_ENV_BOS";
		// Without a room, the service's zone is left unset.
		if (room != null) {
			service.zone = room.id;
		}

		this.indices = indices;
	}

	private void populateName(Context context) {
		// order keeps the localized string as it is. Only title is replaced, and only when the UI
		// manifest's serviceDockAliases map has that string as a key.
		order = title = context.getString(R.string.custom_screens);
		SavantData savantData = Savant.control.getData();
		if (savantData != null && savantData.getUIManifest() != null) {
			UIManifest.Settings uiSettings = savantData.getUIManifest().settings;
			if (uiSettings != null) {
				Map<String, String> map = uiSettings.serviceDockAliases;
				if (map != null && map.containsKey(title))
					title = map.get(title);
			}
		}
	}

	public List<ScreenIndex> getIndices() {
		return indices;
	}

	public Service getService() {
		return service;
	}
}
