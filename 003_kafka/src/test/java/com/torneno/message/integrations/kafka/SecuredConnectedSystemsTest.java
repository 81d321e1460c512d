/*
 * Checks connected systems built from the SASL_PLAINTEXT, SSL and SASL_SSL templates against the
 * in-process broker's listener for each protocol. The checks cover listing topics, refusing wrong
 * credentials, and feeding both an activated executor and a test consumption run. The @BeforeAll
 * method creates one connected system per template on a shared fresh topic and keeps their uuids
 * in a LinkedHashMap in template order. Test consumption runs use a consumer group id with a
 * prefix unique to this class. The @AfterAll method polls the admin client for those groups until
 * they have no members left.
 */
package com.torneno.message.integrations.kafka;

import static com.torneno.message.integrations.kafka.KafkaTestSupport.bean;
import static com.torneno.message.integrations.kafka.KafkaTestSupport.countMetric;
import static com.torneno.message.integrations.kafka.KafkaTestSupport.integration;
import static com.torneno.message.integrations.kafka.KafkaTestSupport.testStore;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.BOOTSTRAP_SERVERS;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.KEY_PASSWORD;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.KS_LOCATION;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.KS_PASSWORD;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.SASL_MECHANISM;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.SASL_PASSWORD;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.SASL_PLAINTEXT_CS;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.SASL_SSL_CS;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.SASL_USERNAME;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.SSL_CS;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.TS_LOCATION;
import static com.torneno.message.integrations.kafka.util.KafkaConnectedSystemUtil.TS_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appian.kafka.KafkaInAeSpringConfig;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.portable.Type;
import com.torneno.encryption.InternalEncryptionService;
import com.torneno.message.integrations.exceptions.MessageExecutorRuntimeException;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.message.integrations.kafka.exceptions.IntegrationMessageProcessingException;
import com.torneno.message.integrations.kafka.services.IntegrationRequestProcessor;
import com.torneno.message.integrations.kafka.services.KafkaTopicService;
import com.torneno.message.integrations.kafka.testconsumption.TestConsumptionService;
import com.torneno.message.integrations.model.IntegrationRequest;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.message.integrations.model.RunningStatus;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.function.BooleanSupplier;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.ConsumerGroupListing;
import org.apache.kafka.common.errors.SaslAuthenticationException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Connected systems of the SASL and SSL templates against the in-process broker's matching listeners. */
class SecuredConnectedSystemsTest {
    /** The broker's default PLAIN user. */
    private static final String SASL_USER = "admin";
    /**
     * Password matching SASL_USER; the refusal test passes a different string in its place to
     * build connected systems that must fail.
     */
    private static final String SASL_USER_PASSWORD = "admin-secret";

    /** Template key to the uuid of a connected system with the right credentials. */
    private static final Map<String, String> CONNECTED_SYSTEMS = new LinkedHashMap<>();
    /** Prefix of the test consumption runs' consumer groups. */
    private static final String RUN_GROUPS = "secured-" + UUID.randomUUID();
    /**
     * Created once and shared, so every executor, run and listing in this class works on the same
     * topic.
     */
    private static String topic;

    /**
     * The service beans are looked up per test instance, and all three tests go through them
     * instead of building clients themselves.
     */
    private final KafkaTopicService topicService = bean(KafkaTopicService.class);
    private final MessageExecutorDataService executors = bean(MessageExecutorDataService.class);
    private final IntegrationRequestProcessor processor = bean(IntegrationRequestProcessor.class);

    @BeforeAll
    static void createConnectedSystems() throws Exception {
        topic = KafkaTestSupport.newTopic();
        // One connected system per template, all with the correct SASL and truststore passwords;
        // the map key names the template in assertion messages.
        for (String template : List.of(SASL_PLAINTEXT_CS, SSL_CS, SASL_SSL_CS)) {
            CONNECTED_SYSTEMS.put(template, connectedSystem(template, SASL_USER_PASSWORD, KafkaTestSupport.TRUSTSTORE_PASSWORD));
        }
    }

    /** A stopped run closes its consumer after its current 5 s poll; until then it would recreate deleted topics. */
    @AfterAll
    static void awaitStoppedRunsClosed() throws Exception {
        // The admin client uses the broker's default bootstrap servers, not a secured listener.
        try (Admin admin = Admin.create(Map.of(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, KafkaTestSupport.bootstrapServers()))) {
            // i counts polls: 75 polls at 200 ms each give the 15 s bound in the assertion
            // message.
            for (int i = 0; ; i++) {
                // If no group with the prefix exists, the described map is empty and allMatch is
                // true, so the method returns at once.
                List<String> groups = admin.listConsumerGroups().all().get().stream()
                    .map(ConsumerGroupListing::groupId).filter(group -> group.startsWith(RUN_GROUPS)).toList();
                if (admin.describeConsumerGroups(groups).all().get().values().stream().allMatch(g -> g.members().isEmpty())) {
                    return;
                }
                assertTrue(i < 75, "test consumption consumers still open after 15 s");
                Thread.sleep(200);
            }
        }
    }

    /**
     * A connected system on the broker's listener of the template's protocol, its SASL password stored encrypted;
     * the SSL template also presents the test keystore, as that listener requires a client certificate.
     */
    private static String connectedSystem(String template, String saslPassword, String truststorePassword) {
        // SSL_CS gives protocol SSL, SASL_PLAINTEXT_CS gives SASL_PLAINTEXT, and any other
        // template, here SASL_SSL_CS, gives SASL_SSL.
        boolean sasl = !template.equals(SSL_CS);
        boolean ssl = !template.equals(SASL_PLAINTEXT_CS);
        String protocol = (sasl ? "SASL_" : "") + (ssl ? "SSL" : "PLAINTEXT");
        DictionaryBuilder state = DictionaryBuilder.builder()
            .put(BOOTSTRAP_SERVERS, Type.STRING.valueOf(KafkaInAeSpringConfig.inProcessListener(protocol)));
        if (sasl) {
            // The SASL password is encrypted through the encryption service and stored with the
            // ENCRYPTED_TEXT type, unlike the store passwords, which are plain strings.
            String encrypted = bean(InternalEncryptionService.class).encryptToString(saslPassword);
            state.put(SASL_USERNAME, Type.STRING.valueOf(SASL_USER))
                .put(SASL_PASSWORD, Type.ENCRYPTED_TEXT.valueOf(encrypted))
                .put(SASL_MECHANISM, Type.STRING.valueOf("PLAIN"));
        }
        if (ssl) {
            // Both SSL protocols get the truststore; its password comes from the parameter so a
            // wrong one can be injected.
            state.put(TS_LOCATION, Type.STRING.valueOf(testStore("kafka-test.truststore.jks")))
                .put(TS_PASSWORD, Type.STRING.valueOf(truststorePassword));
        }
        if (!sasl) {
            state.put(KS_LOCATION, Type.STRING.valueOf(testStore("kafka-test.keystore.jks")))
                .put(KS_PASSWORD, Type.STRING.valueOf(KafkaTestSupport.KEYSTORE_PASSWORD))
                .put(KEY_PASSWORD, Type.STRING.valueOf(KafkaTestSupport.KEYSTORE_PASSWORD));
        }
        // Returns the uuid of the newly stored connected system, which the callers use as the map
        // value or the test subject.
        return KafkaTestSupport.connectedSystem(template, state);
    }

    private String executor(String csUuid) throws Exception {
        // An executor on the shared topic with an empty filter and a handler that returns the
        // body; the returned uuid also labels its metrics.
        return KafkaTestSupport.storeExecutor(executors, csUuid, topic, "", "msg.body");
    }

    /** Produces one message every 500 ms (the consumers read from the latest offset) until one is polled, within 30 s. */
    private static void produceUntilPolled(String what, BooleanSupplier polled) throws InterruptedException {
        // The condition is checked before each send, so nothing is produced once a poll is seen;
        // 60 sends at 500 ms give the 30 s bound.
        for (int i = 0; !polled.getAsBoolean(); i++) {
            assertTrue(i < 60, what + ": no message polled within 30 s");
            KafkaTestSupport.produce(topic, new String[]{"k", "{\"n\": 1}"});
            Thread.sleep(500);
        }
    }

    @Test
    void listsTopicsThroughEachSecuredTemplate() throws Exception {
        for (Map.Entry<String, String> cs : CONNECTED_SYSTEMS.entrySet()) {
            // Each template must list the shared topic, which proves authentication and, for SSL,
            // the truststore and keystore work.
            assertTrue(topicService.getTopicsFromKafkaCsUuid(cs.getValue()).contains(topic), cs.getKey());
        }
    }

    @Test
    void wrongSaslOrTruststorePasswordIsRefusedWithinTheBound() throws Exception {
        // Three bad systems: a wrong SASL password over plaintext and over SSL, and an SSL system
        // with a wrong truststore password.
        String wrongSasl = connectedSystem(SASL_PLAINTEXT_CS, "wrong", KafkaTestSupport.TRUSTSTORE_PASSWORD);
        String wrongSaslOverSsl = connectedSystem(SASL_SSL_CS, "wrong", KafkaTestSupport.TRUSTSTORE_PASSWORD);
        String wrongTruststore = connectedSystem(SSL_CS, SASL_USER_PASSWORD, "wrong");

        // The preemptive timeout fails the test if a bad connection hangs rather than being
        // refused.
        assertTimeoutPreemptively(Duration.ofSeconds(15), () -> {
            for (String csUuid : List.of(wrongSasl, wrongSaslOverSsl)) {
                // SASL refusals surface wrapped in an ExecutionException whose cause is the
                // client's SaslAuthenticationException.
                ExecutionException e = assertThrows(ExecutionException.class, () -> topicService.getTopicsFromKafkaCsUuid(csUuid));
                assertInstanceOf(SaslAuthenticationException.class, e.getCause());
            }
            // A truststore failure comes back instead as a MessageExecutorRuntimeException with a
            // fixed message.
            MessageExecutorRuntimeException e =
                assertThrows(MessageExecutorRuntimeException.class, () -> topicService.getTopicsFromKafkaCsUuid(wrongTruststore));
            assertEquals("Unable to connect to the broker", e.getMessage());
        });

        // activation stops at the broker check, before any consumer exists
        String executorUuid = executor(wrongSasl);
        assertThrows(IntegrationMessageProcessingException.class,
            () -> processor.process(new IntegrationRequest(executorUuid, PublishStatus.ACTIVATION_IN_PROGRESS)));
        // The stored entity records the failure: ACTIVATION_FAILED publish status and NOT_RUNNING.
        MessageExecutorEntity failed = executors.getByUuid(executorUuid);
        assertEquals(PublishStatus.ACTIVATION_FAILED, failed.getPublishStatus());
        assertEquals(RunningStatus.NOT_RUNNING, failed.getRunningStatus());
    }

    @Test
    void theSameConnectedSystemsServeAnExecutorsConsumersAndATestConsumption() throws Exception {
        TestConsumptionService testConsumption = bean(TestConsumptionService.class);
        for (Map.Entry<String, String> cs : CONNECTED_SYSTEMS.entrySet()) {
            String executorUuid = executor(cs.getValue());
            // Activation must leave the executor RUNNING before any message is produced, since its
            // consumers read from the latest offset.
            processor.process(new IntegrationRequest(executorUuid, PublishStatus.ACTIVATION_IN_PROGRESS));
            assertEquals(RunningStatus.RUNNING, executors.getByUuid(executorUuid).getRunningStatus());
            produceUntilPolled(cs.getKey() + " executor", () -> countMetric("polled_msg_count", executorUuid + "#" + topic) > 0);
            // Deactivating before the next step means each iteration leaves no executor consumer
            // running on the topic.
            processor.process(new IntegrationRequest(executorUuid, PublishStatus.DEACTIVATION_IN_PROGRESS));

            // The run uses the RUN_GROUPS group id so the @AfterAll method can find its consumer
            // group by prefix.
            String run = testConsumption.initiateConnection(integration(cs.getValue(), topic).consumerGroupId(RUN_GROUPS).build());
            produceUntilPolled(cs.getKey() + " test consumption", () -> testConsumption.getProgress(run).polledMessagesCount() > 0);
            // A run that connected and polled must report no error details.
            assertNull(testConsumption.getProgress(run).errorDetails());
            testConsumption.stopConsumption(run);
        }
    }
}
