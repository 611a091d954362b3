package com.selrono.config;

import com.selrono.controlapp.BuildConfig;

/**
 * Cloud settings for the build type in use. Savant.init copies them into SavantCloud, and the
 * landing screen switches the build type in dynamic builds.
 *
 * The addresses are not built in: they come from settings (Java system properties, or the
 * environment variables named in brackets), so runs and tests point the app at the cloud
 * stand-in on this machine:
 * <ul>
 *   <li>{@code cloud.restUrl} [CLOUD_REST_URL]: base REST URL, without a trailing "/";
 *       default {@link #DEFAULT_REST_URL}.</li>
 *   <li>{@code cloud.vaultUrl} [CLOUD_VAULT_URL]: fault vault URL; empty (the default) turns
 *       the vault off.</li>
 *   <li>{@code cloud.apiKey} [CLOUD_API_KEY]: API key sent with cloud requests; empty by
 *       default, so none is sent.</li>
 * </ul>
 * Every build type reads the same settings; the build type itself is kept in BUILD_TYPE.
 */
public final class DynamicCloudConfig {

    public enum CloudConfigBuildType {
        RELEASE("release"),
        BETA("beta"),
        ALPHA("alpha"),
        DEV2("dev2");

        private final String label;

        CloudConfigBuildType(String label) {
            this.label = label;
        }
    }

    private static final String REST_URL_SETTING = "cloud.restUrl";
    private static final String VAULT_URL_SETTING = "cloud.vaultUrl";
    private static final String API_KEY_SETTING = "cloud.apiKey";

    /** Where the cloud stand-in listens when started by hand without a port. */
    private static final String DEFAULT_REST_URL = "http://127.0.0.1:8470/edge";

    public static String FLAVOR;
    public static String BUILD_TYPE;
    public static String REST_URL;
    public static String REST_VAULT_URL;
    public static String REST_API_KEY;
    public static Boolean ENABLE_VAULT;

    private static CloudConfigBuildType buildConfigCloudType;

    static {
        // Savant.init reads the fields before the application sets its build type.
        setValues(CloudConfigBuildType.RELEASE);
    }

    private DynamicCloudConfig() {
    }

    /**
     * Reads the settings again, so a setting changed after start-up applies from the next call.
     */
    public static void setValues(CloudConfigBuildType buildType) {
        buildConfigCloudType = buildType;
        BUILD_TYPE = buildType.label;
        FLAVOR = BuildConfig.FLAVOR;
        REST_URL = trimSlash(setting(REST_URL_SETTING, "CLOUD_REST_URL", DEFAULT_REST_URL));
        REST_VAULT_URL = trimSlash(setting(VAULT_URL_SETTING, "CLOUD_VAULT_URL", ""));
        REST_API_KEY = setting(API_KEY_SETTING, "CLOUD_API_KEY", "");
        ENABLE_VAULT = !REST_VAULT_URL.isEmpty();
    }

    public static CloudConfigBuildType getBuildConfigCloudType() {
        return buildConfigCloudType;
    }

    private static String setting(String property, String environmentName, String fallback) {
        String value = System.getProperty(property);
        if (value == null || value.trim().isEmpty()) {
            value = System.getenv(environmentName);
        }
        return (value == null || value.trim().isEmpty()) ? fallback : value.trim();
    }

    private static String trimSlash(String url) {
        // Callers append "/" before the relative API paths.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
