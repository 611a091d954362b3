/*
 * Derives display and matching data for TV providers from their names and type strings. A
 * provider's name is cut to the part before " - ", narrowed to a listed brand, and turned into an
 * icon with a generic TV icon as fallback. Service IDs are reduced to a generic ID and mapped to
 * "CABLE" or "SATELLITE". That type string selects a provider from a list, and a provider's type
 * maps to a DeviceType used to pick a component.
 */
package com.selrono.controlapp.utilities;

import android.text.TextUtils;

import com.selrono.config.components.EDMComponent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.setup.remote.devices.DeviceType;
import com.selrono.core.data.Provider;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;

import java.util.Arrays;
import java.util.List;

public final class ProviderUtils {

    private static final String TAG = "ProviderUtils";
    /**
     * Substrings searched for in the shortened provider name; the first one contained wins, so
     * list order settles overlaps.
     */
    private static final List<String> PRETTY_PROVIDER_BRANDS = Arrays.asList("AT&T", "Time Warner");

    private ProviderUtils() {}

    /**
     * Returns null for null or empty input; otherwise the trimmed text before the first " - ",
     * e.g. "Foo Cable - North" gives "Foo Cable". A separator at position 0 is ignored and the
     * full name is returned.
     */
    public static String getProviderNameAbbr(String originalName) {
        if (TextUtils.isEmpty(originalName)) {
            return null;
        }

        int index = originalName.indexOf(" - ");
        if (index > 0) {
            return originalName.substring(0, index).trim();
        }
        else {
            return originalName;
        }
    }

    /**
     * Falls back to the shortened name when no listed brand is contained in it; the result is null
     * only when the original name is null or empty.
     */
    public static String getProviderBrandName(Provider provider) {
        String brand = getProviderNameAbbr(provider.originalName);
        if (brand != null) {
            for (String brandName : PRETTY_PROVIDER_BRANDS) {
                if (brand.contains(brandName)) { return brandName; }
            }
        }
        return brand;
    }

    /**
     * A result of 0 or less from the brand lookup means there is no brand icon, so the generic TV
     * icon is used.
     */
    public static int getProviderIcon(Provider provider) {
        int icon = SavantUtils.getIconResourceForBrand(getProviderBrandName(provider));
        if (icon > 0) { return icon; }
        return R.drawable.ic_service_tv_96;
    }

    /**
     * Returns the first cable-like component whose type id converts to the same DeviceType the
     * provider's type maps to, or null if none matches.
     */
    public static EDMComponent getMatchingComponent(Provider provider) {
        for (EDMComponent componentPad : ComponentUtils.getAllCableLikeDevices()) {
            DeviceType typeId = DeviceType.fromValue(componentPad.typeId);

            if (typeId == getTypeId(provider)) {
                return componentPad;
            }
        }

        return null;
    }

    public static Provider getMatchingProvider(Service service, List<Provider> providers) {
        return resolveProvider(getProviderType(service), providers);
    }

    public static Provider getMatchingProvider(String service, List<Provider> providers) {
        return resolveProvider(getProviderType(SavantDevice.getGenericServiceIdForServiceId(service)), providers);
    }

    public static String getProviderType(Service service) {
        return getProviderType(SavantDevice.getGenericServiceIdForServiceId(service.serviceID));
    }

    /**
     * Matches the generic ID case-insensitively; any service other than TV or satellite TV yields
     * null.
     */
    public static String getProviderType(String service) {
        if ("SVC_AV_TV".equalsIgnoreCase(SavantDevice.getGenericServiceIdForServiceId(service))) {
            return "CABLE";
        }

        if ("SVC_AV_SATELLITETV".equalsIgnoreCase(SavantDevice.getGenericServiceIdForServiceId(service))) {
            return "SATELLITE";
        }

        return null;
    }

    public static DeviceType getTypeId(Provider provider) {

        if ("CABLE".equalsIgnoreCase(provider.type)) {
            return DeviceType.AVD_CABLE_TV_LABEL;
        }

        if ("SATELLITE".equalsIgnoreCase(provider.type)) {
            return DeviceType.AVD_SATELLITE_TV_LABEL;
        }

        return null;
    }

    public static Service resolveService(String serviceId, List<Service> services) {
        for (Service service : services) {
            if (serviceId.equals(service.getServiceId())) {
                return service;
            }
        }
        return null;
    }


    /**
     * Returns the first provider whose type equals the given type, ignoring case, or null when the
     * list has no match.
     */
    private static Provider resolveProvider(String type, List<Provider> providers) {
        for (Provider provider : providers) {
            if (provider.type.equalsIgnoreCase(type)) {
                return provider;
            }
        }
        return null;
    }

}
