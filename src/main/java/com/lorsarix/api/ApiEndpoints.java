/*
 * Builds the API and service URLs by adding a path to a base URL. The base URL is read from a
 * system property on every call, with a local default.
 */
package com.lorsarix.api;

/**
 * Base URLs of the web API, from the system property "grooveip.api" (ending in "/").
 */
public final class ApiEndpoints {

    /**
     * Read on each call, so a change to the property applies to the next URL built.
     */
    private static String getBaseUrl() { return System.getProperty("grooveip.api", "http://localhost:8080/"); }

    public static String getApiUrl() { return getBaseUrl() + "api/"; }

    public static String getServiceUrl() { return getBaseUrl() + "service/"; }
}
