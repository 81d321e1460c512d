/*
 * Security mode with no authentication or encryption; it only sets the protocol.
 */
package com.torneno.message.integrations.kafka.model;

import java.util.Properties;

import org.apache.kafka.clients.CommonClientConfigs;

/**
 * No authentication configuration for Kafka clients.
 */
public final class PlainTextAuthenticationConfig implements AuthenticationConfig {
    @Override
    public String getAuthType() {
        return "PLAINTEXT";
    }

    @Override
    public void applyProperties(Properties properties) {
        // Writes the literal returned by getAuthType, "PLAINTEXT", as the security protocol.
        properties.put(CommonClientConfigs.SECURITY_PROTOCOL_CONFIG, getAuthType());
    }
}
