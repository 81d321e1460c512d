package com.torneno.message.integrations.kafka.model;

import java.util.Properties;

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
    // The protocol is taken from getAuthType so the two always agree; sslConfig then adds its own
    // SSL settings to the same properties.
    properties.put("security.protocol", getAuthType());
    this.sslConfig.applySslProperties(properties);
  }
}
