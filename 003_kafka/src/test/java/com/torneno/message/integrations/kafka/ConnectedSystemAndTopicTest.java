/*
 * Tests the Kafka connected-system service, which turns a stored connected system into bootstrap
 * servers plus an authentication config, and the topic service, which lists a broker's topics.
 * Connected systems are created with random uuids in the shared KafkaTestSupport context. Because
 * each uuid is fresh, a failure counter of exactly 1 means one failure from this call. state
 * builds each system's dictionary with bootstrapServers always set to host:9092.
 */
package com.torneno.message.integrations.kafka;

import static com.torneno.message.integrations.kafka.KafkaTestSupport.bean;
import static com.torneno.message.integrations.kafka.KafkaTestSupport.connectedSystem;
import static com.torneno.message.integrations.kafka.KafkaTestSupport.metric;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.portable.Type;
import com.torneno.encryption.InternalEncryptionService;
import com.torneno.message.integrations.exceptions.MessageExecutorRuntimeException;
import com.torneno.message.integrations.kafka.exceptions.IntegrationMessageProcessingException;
import com.torneno.message.integrations.kafka.model.KafkaConnectedSystemData;
import com.torneno.message.integrations.kafka.services.KafkaConnectedSystemService;
import com.torneno.message.integrations.kafka.services.KafkaTopicService;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.junit.jupiter.api.Test;

class ConnectedSystemAndTopicTest {
    private final KafkaConnectedSystemService service = bean(KafkaConnectedSystemService.class);

    /**
     * Arguments come in key, value pairs, so the count must be even; each value is stored as
     * STRING. The returned builder still accepts puts, as the SASL case does for an encrypted
     * password.
     */
    private static DictionaryBuilder state(String... keyValues) {
        DictionaryBuilder state = DictionaryBuilder.builder().put("bootstrapServers", Type.STRING.valueOf("host:9092"));
        for (int i = 0; i < keyValues.length; i += 2) {
            state.put(keyValues[i], Type.STRING.valueOf(keyValues[i + 1]));
        }
        return state;
    }

    /**
     * Resolves a freshly created connected system and applies its auth config to empty properties.
     * Each template must set security.protocol to the same name as its auth type, for example SSL.
     */
    private Properties resolve(String templateKey, DictionaryBuilder state, String authType) {
        KafkaConnectedSystemData data = service.get(connectedSystem(templateKey, state));
        assertEquals("host:9092", data.bootstrapServers());
        assertEquals(authType, data.authenticationConfig().getAuthType());
        Properties properties = new Properties();
        data.authenticationConfig().applyProperties(properties);
        assertEquals(authType, properties.get("security.protocol"));
        return properties;
    }

    @Test
    void resolvesEachTemplateKeyToItsAuthenticationConfig() {
        // Plaintext adds only security.protocol, hence size 1.
        assertEquals(1, resolve("KafkaPlaintextConnectedSystem", state(), "PLAINTEXT").size());

        Properties ssl = resolve("KafkaSslConnectedSystem",
            state("truststoreLocation", "/ts.jks", "truststorePassword", "tsp", "keystoreLocation", "/ks.jks"), "SSL");
        // Properties compares equal to a Map with the same entries. The unset key store and key
        // passwords add no key, so only these four entries appear.
        assertEquals(Map.of("security.protocol", "SSL", "ssl.truststore.location", "/ts.jks",
            "ssl.truststore.password", "tsp", "ssl.keystore.location", "/ks.jks"), ssl);

        // The password is stored as encrypted text, and the JAAS line below must hold the
        // decrypted value.
        String encrypted = bean(InternalEncryptionService.class).encryptToString("s3cret");
        Properties sasl = resolve("KafkaSaslPlaintextConnectedSystem",
            state("saslUsername", "alice", "saslMechanism", "PLAIN").put("saslPassword", Type.ENCRYPTED_TEXT.valueOf(encrypted)),
            "SASL_PLAINTEXT");
        assertEquals("PLAIN", sasl.get("sasl.mechanism"));
        // The line is the login module class, "required", the quoted username and password, and a
        // closing semicolon.
        assertEquals("org.apache.kafka.common.security.plain.PlainLoginModule required username=\"alice\" password=\"s3cret\";",
            sasl.get("sasl.jaas.config"));

        Properties saslSsl = resolve("KafkaSaslSslConnectedSystem", state("saslUsername", "bob", "saslPassword", "plain",
            "saslMechanism", "PLAIN", "truststoreLocation", "/ts.jks", "truststorePassword", "tsp"), "SASL_SSL");
        // Here the password is a plain STRING and reaches the JAAS line unchanged.
        assertTrue(saslSsl.get("sasl.jaas.config").toString().contains("password=\"plain\""));
        assertEquals("/ts.jks", saslSsl.get("ssl.truststore.location"));
        // No key password was given, so its key is absent.
        assertFalse(saslSsl.containsKey("ssl.key.password"));
    }

    @Test
    void unresolvableConnectedSystemsGiveConnSysNotFoundAndCountAFetchFailure() {
        // Three failing shapes besides an unknown uuid: an unrecognized template key, an SSL
        // system with only a truststore location, and a SASL mechanism that SaslJaasConfig has no
        // constant for.
        String unknownKey = connectedSystem("KafkaOtherConnectedSystem", state());
        String missingField = connectedSystem("KafkaSslConnectedSystem", state("truststoreLocation", "/ts.jks"));
        String unknownMechanism = connectedSystem("KafkaSaslPlaintextConnectedSystem",
            state("saslUsername", "a", "saslPassword", "p", "saslMechanism", "SCRAM-SHA-256"));
        for (String uuid : new String[]{"no-such-uuid", unknownKey, missingField, unknownMechanism}) {
            // Every case gives the same message and counts one fetch failure labelled with its
            // uuid.
            IntegrationMessageProcessingException e = assertThrows(IntegrationMessageProcessingException.class, () -> service.get(uuid));
            assertEquals("Connected system data for the given uuid is not found", e.getMessage());
            assertEquals(1, metric("connected_system_fetch_failure_total", "connected_system_uuid", uuid));
        }
        // An empty uuid still throws but is not counted, so its sample stays absent and reads 0.
        assertThrows(IntegrationMessageProcessingException.class, () -> service.get(""));
        assertEquals(0, metric("connected_system_fetch_failure_total", "connected_system_uuid", ""));
    }

    @Test
    void listsTheBrokersTopicsAndFailsWhenThereAreNone() throws Exception {
        KafkaTopicService topicService = bean(KafkaTopicService.class);
        String csUuid = KafkaTestSupport.plaintextConnectedSystem(KafkaTestSupport.bootstrapServers());
        try (Admin admin = Admin.create(Map.of(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, KafkaTestSupport.bootstrapServers()))) {
            // consumers of other tests may still be closing and re-create their topics for a few seconds
            long deadline = System.currentTimeMillis() + 30_000;
            // Deletes every topic until three listings in a row come back empty, or 30 s pass. A
            // topic reappearing resets the streak to 0, and each pass sleeps 500 ms.
            for (int emptyChecks = 0; emptyChecks < 3 && System.currentTimeMillis() < deadline; Thread.sleep(500)) {
                Set<String> topics = admin.listTopics().names().get();
                emptyChecks = topics.isEmpty() ? emptyChecks + 1 : 0;
                admin.deleteTopics(topics).all().get();
            }
        }
        // With no topics on the broker, the service throws with the same plain and localized
        // message.
        MessageExecutorRuntimeException e =
            assertThrows(MessageExecutorRuntimeException.class, () -> topicService.getTopicsFromKafkaCsUuid(csUuid));
        assertEquals("No topic found", e.getMessage());
        assertEquals("No topic found", e.getLocalizedMessage());

        // One new topic is enough for the listing to succeed again.
        String topic = KafkaTestSupport.newTopic();
        assertTrue(topicService.getTopicsFromKafkaCsUuid(csUuid).contains(topic));
    }
}
