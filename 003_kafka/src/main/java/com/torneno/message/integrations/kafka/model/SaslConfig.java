/*
 * SASL settings shared by both SASL security modes, written into Kafka client properties.
 */
package com.torneno.message.integrations.kafka.model;

import java.util.Properties;

import org.apache.kafka.common.config.SaslConfigs;

public record SaslConfig(String saslMechanism, String jaasConfig, String callbackHandlerClass) {
    public void applySaslProperties(Properties properties) {
        properties.put(SaslConfigs.SASL_MECHANISM, saslMechanism);
        properties.put(SaslConfigs.SASL_JAAS_CONFIG, jaasConfig);
        // Properties rejects null values, so this key is skipped when absent, while a null
        // mechanism or JAAS text throws above.
        if (callbackHandlerClass != null) {
            properties.put(SaslConfigs.SASL_CLIENT_CALLBACK_HANDLER_CLASS, callbackHandlerClass);
        }
    }
}
