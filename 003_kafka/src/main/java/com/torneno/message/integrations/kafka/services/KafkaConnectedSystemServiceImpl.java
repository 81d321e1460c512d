/*
 * Turns a connected system uuid into the bootstrap servers and authentication settings needed to
 * reach a Kafka broker. get loads the current version of the connected system with admin rights,
 * maps it to data, and reads two dictionaries: the configuration descriptor, whose template key
 * names the authentication type, and its nested state, which holds the connection fields. The
 * authentication type selects one of four config variants, each built from the state by the SSL
 * and SASL helpers. The SASL password is decrypted when it is stored as encrypted text. Any
 * failure during this work is counted and reported as CONN_SYS_NOT_FOUND.
 */
package com.torneno.message.integrations.kafka.services;

import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.BOOTSTRAP_SERVERS;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.CS_TEMPLATE_KEY;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.KEY_PASSWORD;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.KS_LOCATION;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.KS_PASSWORD;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.PLAINTEXT_CS;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.SASL_MECHANISM;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.SASL_PASSWORD;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.SASL_PLAINTEXT_CS;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.SASL_SSL_CS;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.SASL_USERNAME;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.SSL_CS;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.TS_LOCATION;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.TS_PASSWORD;

import com.torneno.connectedsystems.ConnectedSystem;
import com.torneno.connectedsystems.ConnectedSystemService;
import com.torneno.connectedsystems.data.ConnectedSystemData;
import com.torneno.connectedsystems.mapping.ConnectedSystemDataMapper;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.encryption.InternalEncryptionService;
import com.torneno.message.integrations.kafka.enums.SaslJaasConfig;
import com.torneno.message.integrations.kafka.exceptions.ErrorMessage;
import com.torneno.message.integrations.kafka.exceptions.IntegrationMessageProcessingException;
import com.torneno.message.integrations.kafka.model.AuthenticationConfig;
import com.torneno.message.integrations.kafka.model.KafkaConnectedSystemData;
import com.torneno.message.integrations.kafka.model.PlainTextAuthenticationConfig;
import com.torneno.message.integrations.kafka.model.SaslConfig;
import com.torneno.message.integrations.kafka.model.SaslPlainAuthenticationConfig;
import com.torneno.message.integrations.kafka.model.SaslSslAuthenticationConfig;
import com.torneno.message.integrations.kafka.model.SslAuthenticationConfig;
import com.torneno.message.integrations.kafka.model.SslConfig;
import com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum;
import com.torneno.message.integrations.kafka.monitor.MessageIntegrationsMetricsLogger;
import com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil;
import com.torneno.security.auth.SpringSecurityContextHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaConnectedSystemServiceImpl implements KafkaConnectedSystemService {
  private static final Logger LOGGER = LoggerFactory.getLogger(KafkaConnectedSystemServiceImpl.class);

  private final ConnectedSystemService csService;
  private final ConnectedSystemDataMapper csDataMapper;
  private final InternalEncryptionService encryptionService;

  public KafkaConnectedSystemServiceImpl(ConnectedSystemService csService, ConnectedSystemDataMapper csDataMapper, InternalEncryptionService encryptionService) {
    this.csService = csService;
    this.csDataMapper = csDataMapper;
    this.encryptionService = encryptionService;
  }

  @Override
  public KafkaConnectedSystemData get(String connSysUuid) {

    // A blank uuid is rejected before the timer starts, so it records neither latency nor the
    // KAFKA_CONN_SYS_GET_FAILURE counter.
    if (StringUtils.isEmpty(connSysUuid)) {
      LOGGER.error("Connected system uuid is empty or null");
      throw new IntegrationMessageProcessingException(ErrorMessage.CONN_SYS_NOT_FOUND);
    }

    StopWatch timer = StopWatch.createStarted();
    try {
      // fetch connected system object from DB
      ConnectedSystem connectedSystem = SpringSecurityContextHelper.runAsAdmin(
          () -> csService.getVersion(connSysUuid, KafkaConnectedSystemUtil.CURRENT_VERSION)
      );

      ConnectedSystemData connectedSystemData = csDataMapper.from(connectedSystem).ontoNew();
      // These casts assume that the descriptor value and its "state" entry are dictionaries; a
      // ClassCastException falls into the catch below and surfaces as CONN_SYS_NOT_FOUND.
      Dictionary configDescriptor = (Dictionary) connectedSystemData.getConfigurationDescriptor().getValue();
      Dictionary state = (Dictionary) configDescriptor.getValue("state").getValue();

      // prepare KafkaConnectedSystemData object to process data
      // extract Auth type from template Key to use for creating KafkaConnectedSystemData object
      String authType = KafkaConnectedSystemUtil.getRequiredString(configDescriptor, CS_TEMPLATE_KEY);

      // AuthType is used to create object with different Auth fields
      AuthenticationConfig authConfig = prepareAuthConfigFrom(authType, state);

      KafkaConnectedSystemData kafkaConnectedSystemData = new KafkaConnectedSystemData(
          KafkaConnectedSystemUtil.getRequiredString(state, BOOTSTRAP_SERVERS),
          authConfig
      );

      // The timer is stopped only on this success path, so CONN_SYS_LATENCY reflects successful
      // lookups. Only the bootstrap servers are logged, not the auth config built from
      // credentials.
      timer.stop();
      MessageIntegrationsMetricsLogger.logLatency(MessageIntegrationMetricsEnum.CONN_SYS_LATENCY, timer);
      LOGGER.info("Retrieved Kafka connected system data [{}] for connected system uuid [{}]",
          kafkaConnectedSystemData.bootstrapServers(), connSysUuid);
      return kafkaConnectedSystemData;
    } catch (Exception ex) {
      MessageIntegrationsMetricsLogger.incCount(MessageIntegrationMetricsEnum.KAFKA_CONN_SYS_GET_FAILURE, connSysUuid);
      LOGGER.error("Connected system data not found for uuid [{}]", connSysUuid, ex);
      throw new IntegrationMessageProcessingException(ErrorMessage.CONN_SYS_NOT_FOUND);
    }
  }

  private AuthenticationConfig prepareAuthConfigFrom(String authType, Dictionary state) {
    // SASL_SSL_CS is the only type that needs both helpers, and PLAINTEXT_CS reads nothing from
    // state. Any other template key throws IllegalArgumentException, which get turns into
    // CONN_SYS_NOT_FOUND.
    return switch (authType) {
      case PLAINTEXT_CS -> new PlainTextAuthenticationConfig();
      case SSL_CS -> new SslAuthenticationConfig(prepareSSLConfigFrom(state));
      case SASL_PLAINTEXT_CS -> new SaslPlainAuthenticationConfig(prepareSASLConfigFrom(state));
      case SASL_SSL_CS ->
          new SaslSslAuthenticationConfig(prepareSASLConfigFrom(state), prepareSSLConfigFrom(state));
      default -> throw new IllegalArgumentException("Unknown Authentication type");
    };
  }

  public SaslConfig prepareSASLConfigFrom(Dictionary state) {
    String userName = KafkaConnectedSystemUtil.getRequiredString(state, SASL_USERNAME);
    // The password is read as a raw Value rather than through getRequiredString, so that it can be
    // decrypted when stored as encrypted text.
    String password = decryptText(state.getValue(SASL_PASSWORD));
    String saslMechanism = KafkaConnectedSystemUtil.getRequiredString(state, SASL_MECHANISM);

    // Prepare the JAAS config based on mechanism
    String jaasConfig = SaslJaasConfig.valueOf(saslMechanism).getJaasConfig(userName, password);

    return new SaslConfig(
        saslMechanism,
        jaasConfig,
        null
    );
  }

  public SslConfig prepareSSLConfigFrom(Dictionary state) {

    // The truststore location and password are fetched with getRequiredString, while the three
    // keystore fields below are read with getOrNull instead.
    String truststoreLocation = KafkaConnectedSystemUtil.getRequiredString(state, TS_LOCATION);
    String truststorePassword = KafkaConnectedSystemUtil.getRequiredString(state, TS_PASSWORD);

    String keystoreLocation = KafkaConnectedSystemUtil.getOrNull(state, KS_LOCATION);
    String keystorePassword = KafkaConnectedSystemUtil.getOrNull(state, KS_PASSWORD);
    String keyPassword = KafkaConnectedSystemUtil.getOrNull(state, KEY_PASSWORD);

    return new SslConfig(
        truststoreLocation,
        truststorePassword,
        keystoreLocation,
        keystorePassword,
        keyPassword
    );
  }

  private String decryptText(final Value value) {
    // Decryption happens only for an ENCRYPTED_TEXT value holding a non-empty string; a plain
    // value, or an encrypted one that is empty, is returned through toString unchanged.
    if (value.getType().isType(Type.ENCRYPTED_TEXT)) {
      final String valueAsString = (String)value.getValue();
      if (!Strings.isNullOrEmpty(valueAsString)) {
        return encryptionService.decryptFromString(valueAsString);
      }
    }
    return value.getValue().toString();
  }
}
