/*
 * Base for component records loaded from a database: id, zone, device, type and model fields plus
 * an optional list of ComponentAction. toBundle() and the Bundle constructor form a matched pair
 * keyed by the *_KEY constants. writeToParcel sends that one Bundle, so a subclass can add keys
 * without dealing with field order in the Parcel.
 */
package com.selrono.core.data.components;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Parcels as one Bundle. A subclass overrides toBundle(), adds a Bundle constructor that reads its
 * extra keys, and supplies a CREATOR that passes in.readBundle(classLoader) to that constructor.
 */
public abstract class SavantSQLComponent implements Parcelable
{
	public static final String ID_KEY = "id";
	public static final String CONNECTOR_ID_KEY = "connectorID";
	public static final String ZONE_KEY = "zone";
	public static final String ZONE_TYPE_KEY = "zoneType";
	public static final String TYPE_ID_KEY = "typeID";
	public static final String DEVICE_TYPE_KEY = "deviceType";
	public static final String COMPONENT_KEY = "component";
	public static final String LOGICAL_COMPONENT_KEY = "logicalComponent";
	public static final String COMPONENT_ID_KEY = "componentID";
	public static final String COMPONENT_UID_KEY = "uid";
	public static final String COMPONENT_TYPE_KEY = "componentType";
	public static final String MODEL_KEY = "model";
	public static final String MANUFACTURER_KEY = "manufacturer";
	public static final String HAS_ACTION_KEY = "hasActions";
	public static final String INTERNAL_ID_KEY = "internalID";
	public static final String ACTIONS_KEY = "actions";

	/**
	 * Values for componentType; a Bundle without that key reads back 0, which is TYPE_UNKNOWN.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_EMERGENT = 1;
	public static final int TYPE_UEI = 2;
	public static final int TYPE_SAVANT = 3;
	public static final int TYPE_PROFILE = 4;
	public static final int TYPE_LIGHTING = 5;
	public static final int TYPE_AUDIO_SETTING = 6;

	public int id;          // The component db id
	public String zone;         // The zone identifier of the component
	public int zoneType;
	public String typeId;
	public String deviceType;
	public String component;
	public String logicalComponent;
	public String componentId;
	public String componentUid;
	public int componentType;   // One of the TYPE_ constants
	public String model;
	public String manufacturer;
	public boolean hasActions;
	public List<ComponentAction> actions;

	/** Public constructors */
	public SavantSQLComponent() {}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append(ID_KEY, id)
				.append(ZONE_KEY, zone)
				.append(ZONE_TYPE_KEY, zoneType)
				.append(TYPE_ID_KEY, typeId)
				.append(DEVICE_TYPE_KEY, deviceType)
				.append(COMPONENT_KEY, component)
				.append(LOGICAL_COMPONENT_KEY, logicalComponent)
				.append(COMPONENT_ID_KEY, componentId)
				.append(COMPONENT_UID_KEY, componentUid)
				.append(COMPONENT_TYPE_KEY, componentType)
				.append(MODEL_KEY, model)
				.append(MANUFACTURER_KEY, manufacturer)
				.append(HAS_ACTION_KEY, hasActions)
				.append("# of Actions", actions != null ? actions.size() : 0)
				.toString();
	}

	/**
	 * Null strings and a null action list are skipped rather than written. Primitives are always
	 * written. Because getString returns null for a missing key, a null field survives the round
	 * trip as null.
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt(ID_KEY, id);
		if (zone != null) bundle.putString(ZONE_KEY, zone);
		bundle.putInt(ZONE_TYPE_KEY, zoneType);
		if (typeId != null) bundle.putString(TYPE_ID_KEY, typeId);
		if (deviceType != null) bundle.putString(DEVICE_TYPE_KEY, deviceType);
		if (component != null) bundle.putString(COMPONENT_KEY, component);
		if (logicalComponent != null) bundle.putString(LOGICAL_COMPONENT_KEY, logicalComponent);
		if (componentId != null) bundle.putString(COMPONENT_ID_KEY, componentId);
		if (componentUid != null) bundle.putString(COMPONENT_UID_KEY, componentUid);
		bundle.putInt(COMPONENT_TYPE_KEY, componentType);
		if (model != null) bundle.putString(MODEL_KEY, model);
		if (manufacturer != null) bundle.putString(MANUFACTURER_KEY, manufacturer);
		bundle.putBoolean(HAS_ACTION_KEY, hasActions);
		// The list must be an ArrayList at runtime for this cast. Each action is then parceled by
		// ComponentAction.writeToParcel, which drops the action's component identity fields.
		if (actions != null) bundle.putParcelableArrayList(ACTIONS_KEY, (ArrayList<? extends Parcelable>) actions);
		return bundle;
	}

	/** Parcelable constructors and methods */
	protected SavantSQLComponent(Bundle bundle) {
		// The literal "id" equals ID_KEY, so this reads the value toBundle stored.
		id = bundle.getInt("id");
		zone = bundle.getString(ZONE_KEY);
		zoneType = bundle.getInt(ZONE_TYPE_KEY);
		typeId = bundle.getString(TYPE_ID_KEY);
		deviceType = bundle.getString(DEVICE_TYPE_KEY);
		component = bundle.getString(COMPONENT_KEY);
		logicalComponent = bundle.getString(LOGICAL_COMPONENT_KEY);
		componentId = bundle.getString(COMPONENT_ID_KEY);
		componentUid = bundle.getString(COMPONENT_UID_KEY);
		componentType = bundle.getInt(COMPONENT_TYPE_KEY);
		model = bundle.getString(MODEL_KEY);
		manufacturer = bundle.getString(MANUFACTURER_KEY);
		hasActions = bundle.getBoolean(HAS_ACTION_KEY);
		// Rebuilding ComponentAction entries needs the Bundle's class loader, which is why each
		// subclass CREATOR passes one to readBundle.
		actions = bundle.getParcelableArrayList(ACTIONS_KEY);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A subclass's toBundle() override runs here through dynamic dispatch, so its extra keys
		// travel in the same Bundle.
		dest.writeBundle(toBundle());
	}
}
