package com.torneno.message.integrations.kafka.enums;

/**
 * SASL mechanisms by the name Kafka takes as sasl.mechanism, each with its JAAS login line.
 */
public enum SaslJaasConfig {
    PLAIN("org.apache.kafka.common.security.plain.PlainLoginModule");

    private final String loginModule;

    SaslJaasConfig(String loginModule) {
        this.loginModule = loginModule;
    }

    public String getJaasConfig(String user, String password) {
        return String.format("%s required username=\"%s\" password=\"%s\";", loginModule, escape(user), escape(password));
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
