/*
 * SASL over SSL: writes protocol SASL_SSL, then the SASL settings, then whatever its SslConfig
 * applies, all into the caller's Properties.
 */
package com.torneno.message.integrations.kafka.model;

import java.util.Properties;

import org.apache.kafka.clients.CommonClientConfigs;

/**
 * SASL_SSL authentication configuration for Kafka clients.
 */
public final class SaslSslAuthenticationConfig implements AuthenticationConfig {

    private final SaslConfig saslConfig;
    private final SslConfig sslConfig;

    public SaslSslAuthenticationConfig(SaslConfig saslConfig, SslConfig sslConfig) {
        this.saslConfig = saslConfig;
        this.sslConfig = sslConfig;
    }

    @Override
    public String getAuthType() {
        return "SASL_SSL";
    }

    @Override
    public void applyProperties(Properties properties) {
        // Each put replaces any earlier value for the same key, so on a clash the later SslConfig
        // step wins.
        properties.put(CommonClientConfigs.SECURITY_PROTOCOL_CONFIG, getAuthType());
        saslConfig.applySaslProperties(properties);
        sslConfig.applySslProperties(properties);
    }
}
