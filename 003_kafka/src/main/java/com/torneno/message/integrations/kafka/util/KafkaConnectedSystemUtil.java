/*
 * Holds four connected-system name constants and the keys under which a Kafka connected system's
 * settings are stored in a Dictionary. Two readers turn a looked-up value into a String through
 * toString.
 */
package com.torneno.message.integrations.kafka.util;

import com.torneno.core.data.Dictionary;

public final class KafkaConnectedSystemUtil {
    public static final String PLAINTEXT_CS = "KafkaPlaintextConnectedSystem";
    public static final String SSL_CS = "KafkaSslConnectedSystem";
    public static final String SASL_PLAINTEXT_CS = "KafkaSaslPlaintextConnectedSystem";
    public static final String SASL_SSL_CS = "KafkaSaslSslConnectedSystem";
    public static final Integer CURRENT_VERSION = -1;

    public static final String BOOTSTRAP_SERVERS = "bootstrapServers";
    public static final String CS_TEMPLATE_KEY = "connectedSystemTemplateKey";

    public static final String SASL_USERNAME = "saslUsername";
    public static final String SASL_PASSWORD = "saslPassword";
    public static final String SASL_MECHANISM = "saslMechanism";

    public static final String TS_LOCATION = "truststoreLocation";
    public static final String TS_PASSWORD = "truststorePassword";
    public static final String KS_LOCATION = "keystoreLocation";
    public static final String KS_PASSWORD = "keystorePassword";
    public static final String KEY_PASSWORD = "keyPassword";

    private KafkaConnectedSystemUtil() {}

    /**
     * Throws IllegalArgumentException naming the key when the key is absent or maps to null; any
     * other object is returned through its toString.
     */
    public static String getRequiredString(Dictionary state, String key) {
        Object value = state.get(key);
        if (value == null) {
            throw new IllegalArgumentException("Missing required configuration: " + key);
        }
        return value.toString();
    }

    /**
     * The lenient form for optional settings: an absent or null value comes back as null instead
     * of throwing.
     */
    public static String getOrNull(Dictionary state, String key) {
        Object value = state.get(key);
        return value == null ? null : value.toString();
    }
}
