/*
 * Sealed contract for the Kafka security modes: each implementation names its protocol and writes
 * its client settings into a caller-supplied Properties object.
 */
package com.torneno.message.integrations.kafka.model;

import java.util.Properties;

/**
 * Client authentication configuration for Kafka clients.
 */
public sealed interface AuthenticationConfig permits PlainTextAuthenticationConfig, SaslPlainAuthenticationConfig,
    SaslSslAuthenticationConfig, SslAuthenticationConfig {

    String getAuthType();

    void applyProperties(Properties properties);
}
