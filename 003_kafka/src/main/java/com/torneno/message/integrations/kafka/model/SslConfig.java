/*
 * Carries TLS store settings and copies them into Kafka client properties under the standard
 * SslConfigs keys.
 */
package com.torneno.message.integrations.kafka.model;

import java.util.Properties;

import org.apache.kafka.common.config.SslConfigs;

/**
 * Trust store and key store settings of a TLS connection; null values are left out of the client
 * properties.
 */
public record SslConfig(String truststoreLocation, String truststorePassword, String keystoreLocation,
                        String keystorePassword, String keyPassword) {

    /**
     * Only adds entries. When a field is null, any value already under its key stays as it was;
     * when a field is set, it overwrites that key.
     */
    public void applySslProperties(Properties properties) {
        putIfNotNull(properties, SslConfigs.SSL_TRUSTSTORE_LOCATION_CONFIG, truststoreLocation);
        putIfNotNull(properties, SslConfigs.SSL_TRUSTSTORE_PASSWORD_CONFIG, truststorePassword);
        putIfNotNull(properties, SslConfigs.SSL_KEYSTORE_LOCATION_CONFIG, keystoreLocation);
        putIfNotNull(properties, SslConfigs.SSL_KEYSTORE_PASSWORD_CONFIG, keystorePassword);
        putIfNotNull(properties, SslConfigs.SSL_KEY_PASSWORD_CONFIG, keyPassword);
    }

    private static void putIfNotNull(Properties properties, String key, String value) {
        if (value != null) {
            properties.put(key, value);
        }
    }
}
