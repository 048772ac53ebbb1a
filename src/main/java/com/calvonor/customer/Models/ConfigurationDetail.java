/*
 * Carries one numeric setting. There is no setter or constructor, so configValue must be filled by
 * a deserialiser.
 */
package com.calvonor.customer.Models;

/**
 * One value of the server configuration, keyed by its name in the map GET /config returns.
 */
public class ConfigurationDetail {
    private double configValue;

    public double getConfigValue() {
        return configValue;
    }
}
