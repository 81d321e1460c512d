/*
 * SASL over an unencrypted connection: sets protocol SASL_PLAINTEXT, then delegates the mechanism
 * and JAAS settings to its SaslConfig.
 */
package com.torneno.message.integrations.kafka.model;

import java.util.Properties;

import org.apache.kafka.clients.CommonClientConfigs;

/**
 * SASL_PLAINTEXT authentication configuration for Kafka clients.
 */
public final class SaslPlainAuthenticationConfig implements AuthenticationConfig {

    private final SaslConfig saslConfig;

    public SaslPlainAuthenticationConfig(SaslConfig saslConfig) {
        this.saslConfig = saslConfig;
    }

    @Override
    public String getAuthType() {
        return "SASL_PLAINTEXT";
    }

    @Override
    public void applyProperties(Properties properties) {
        properties.put(CommonClientConfigs.SECURITY_PROTOCOL_CONFIG, getAuthType());
        // Requires a non-null SaslConfig; a null passed to the constructor fails here with
        // NullPointerException, after the protocol key is already written.
        saslConfig.applySaslProperties(properties);
    }
}
