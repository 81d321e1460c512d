/*
 * Supplies Kafka client settings for SSL: it sets the security protocol to the string getAuthType
 * returns, then lets the wrapped SslConfig add its own SSL properties to the same Properties
 * object.
 */
package com.torneno.message.integrations.kafka.model;

import java.util.Properties;

import org.apache.kafka.clients.CommonClientConfigs;

public final class SslAuthenticationConfig implements AuthenticationConfig {

  private final SslConfig sslConfig;

  public SslAuthenticationConfig(SslConfig sslConfig) {
    this.sslConfig = sslConfig;
  }

  @Override
  public String getAuthType() {
    return "SSL";
  }

  @Override
  public void applyProperties(Properties properties) {
    properties.put(CommonClientConfigs.SECURITY_PROTOCOL_CONFIG, getAuthType());
    this.sslConfig.applySslProperties(properties);
  }
}
