/*
 * Maps a numeric componentType to the matching EDMComponent subclass, either by parsing JSON or by
 * building an empty instance. It also offers null-safe predicates that classify a component by
 * case-insensitive matches on its manufacturer, model or deviceClass strings.
 */
package com.selrono.config.components;

import org.json.JSONObject;

public class ComponentFactory {

    public static EDMComponent buildDevice(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        // A missing "componentType" reads as 0 and falls to the base parser. For example, 7
        // selects UEIComponent. Type 6 also takes the default branch here, whereas
        // getComponentInstance maps it to SavantComponent.
        final int type = jsonObject.optInt("componentType", 0);
        switch (type) {
            case 3:
                return SavantComponent.parseComponent(jsonObject);
            case 2:
            case 7:
                return UEIComponent.parseComponent(jsonObject);
            case 1:
                return EmergentComponent.parseComponent(jsonObject);
            case 5:
                return LightingComponent.parseComponent(jsonObject);
            default:
                return EDMComponent.parseComponent(jsonObject);
        }
    }

    /**
     * The id is stored only for types 3, 6, 1 and 5, each in that subclass's own field (uid or
     * discoveryId). Types 2, 7 and all others ignore it.
     */
    public static EDMComponent getComponentInstance(int type, String id) {
        EDMComponent component;
        switch (type) {
            case 3:
            case 6:
                component = new SavantComponent();
                ((SavantComponent)component).uid = id;
                break;

            case 2:
            case 7:
                component = new UEIComponent();
                break;

            case 1:
                component = new EmergentComponent();
                ((EmergentComponent)component).discoveryId = id;
                break;

            case 5:
                component = new LightingComponent();
                ((LightingComponent)component).uid = id;
                break;

            default:
                component = new EDMComponent();
                break;
        }

        // Set after the switch, so the instance keeps the requested type even for type 6 or an
        // unknown type.
        component.componentType = type;
        return component;
    }

    /**
     * Each predicate returns false for null and compares case-insensitively.
     */
    public static boolean isSonosDevice(EDMComponent component) {
        return component != null && "Sonos".equalsIgnoreCase(component.manufacturer);
    }

    public static boolean isSavantLamp(EDMComponent component) {
        return component != null && "LMP".equalsIgnoreCase(component.model);
    }

    /**
     * Unlike the model-based checks around it, this one matches on deviceClass.
     */
    public static boolean isSavantRemoteBase(EDMComponent component) {
        return component != null && "Remote_control".equalsIgnoreCase(component.deviceClass);
    }

    public static boolean isSavantRemoteOrBase(EDMComponent component) {
        return component != null && "SUR1000".equalsIgnoreCase(component.model);
    }

    public static boolean isSavantBlaster(EDMComponent component) {
        return component != null && "BLR1000".equalsIgnoreCase(component.model);
    }

    public static boolean isSavantWifiBridge(EDMComponent component) {
        return component != null && "SSC-W02R".equalsIgnoreCase(component.model);
    }

    public static boolean isNest(EDMComponent component) {
        return component != null && "Nest".equalsIgnoreCase(component.manufacturer);
    }
}
