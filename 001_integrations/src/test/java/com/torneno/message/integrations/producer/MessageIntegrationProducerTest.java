/*
 * Tests the integration-request producer against the Kafka broker of a host context built from the
 * core services, Kafka and message-integration core configurations. One context and one consumer
 * on partition 0 of the integrations topic are shared by the whole class. Tests compare the
 * partition's end offset before and after a publish to tell whether a record was sent. Each test
 * may set the feature toggle system property, and restoreToggle puts back the value seen at class
 * load so a toggle cannot leak into the next test.
 */
package com.torneno.message.integrations.producer;

import static com.torneno.message.integrations.MessageIntegrationConstants.INTEGRATIONS_TOPIC;
import static com.torneno.message.integrations.MessageIntegrationsFeatureToggleSpringConfig.MSG_PROCESSOR_FT_KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appian.kafka.KafkaInAeSpringConfig;
import com.appian.komodo.topology.KafkaTopology;
import com.appian.komodo.util.kafka.KafkaUtils;
import com.appian.komodo.util.kafka.TopicManager;
import com.torneno.message.integrations.MessageIntegrationCoreSpringConfig;
import com.torneno.message.integrations.exceptions.ErrorMessage;
import com.torneno.message.integrations.exceptions.IntegrationDataProducerException;
import com.torneno.message.integrations.exceptions.MessageExecutorRuntimeException;
import com.torneno.message.integrations.model.IntegrationRequest;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.spring.AppianCoreServicesSpringConfig;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class MessageIntegrationProducerTest {

    /**
     * The tests read and measure only partition 0 of the integrations topic.
     */
    private static final TopicPartition PARTITION = new TopicPartition(INTEGRATIONS_TOPIC, 0);
    /**
     * Read once when the class loads, before any test changes the property. Null means it was
     * unset, and restoreToggle then clears it instead of setting it.
     */
    private static final String SAVED_TOGGLE = System.getProperty(MSG_PROCESSOR_FT_KEY);

    private static AnnotationConfigApplicationContext context;
    private static KafkaConsumer<String, String> consumer;

    @BeforeAll
    static void startHost() throws Exception {
        context = hostContext();
        KafkaTopology topology = context.getBean("appianTopology", KafkaTopology.class);
        // Makes sure the topic exists before the consumer asks for end offsets of its partition.
        context.getBean(TopicManager.class).ensureAvailable(INTEGRATIONS_TOPIC, 1);
        consumer = new KafkaConsumer<>(Map.of("bootstrap.servers", KafkaUtils.getBootstrapServers(topology)),
            new StringDeserializer(), new StringDeserializer());
        // assign rather than subscribe: no consumer group is involved, so the tests choose
        // positions themselves with seek and can read end offsets directly.
        consumer.assign(List.of(PARTITION));
    }

    @AfterAll
    static void stopHost() {
        // The consumer is closed first, while the context that supplied its bootstrap servers is
        // still open.
        consumer.close();
        context.close();
    }

    @AfterEach
    void restoreToggle() {
        if (SAVED_TOGGLE == null) {
            System.clearProperty(MSG_PROCESSOR_FT_KEY);
        } else {
            System.setProperty(MSG_PROCESSOR_FT_KEY, SAVED_TOGGLE);
        }
    }

    /**
     * Shared by startHost and the unreachable-broker test, which builds a second context after
     * overriding the bootstrap servers property.
     */
    private static AnnotationConfigApplicationContext hostContext() {
        return new AnnotationConfigApplicationContext(AppianCoreServicesSpringConfig.class, KafkaInAeSpringConfig.class,
            MessageIntegrationCoreSpringConfig.class);
    }

    /**
     * endOffsets gives the offset the next record will receive. A rise of one after a publish
     * means exactly one record was appended, for example 41 before and 42 after.
     */
    private static long endOffset() {
        return consumer.endOffsets(List.of(PARTITION)).get(PARTITION);
    }

    @Test
    void publishesRequestAsJsonKeyedByUuid() throws Exception {
        System.setProperty(MSG_PROCESSOR_FT_KEY, "true");
        String uuid = UUID.randomUUID().toString();
        long before = endOffset();

        context.getBean(MessageIntegrationProducer.class)
            .publishIntegrationDefinition(new IntegrationRequest(uuid, PublishStatus.ACTIVATION_IN_PROGRESS));

        // Read as soon as the publish returns, so it holds only if the record is already on the
        // broker by then.
        assertEquals(before + 1, endOffset());
        // Rewinds to the first new offset so the poll loop starts at the published record.
        consumer.seek(PARTITION, before);
        ConsumerRecord<String, String> record = null;
        // Polls for up to 30 s in 500 ms steps and keeps the last record polled. Only one record
        // was appended past before, so that record is the published one.
        long deadline = System.currentTimeMillis() + 30_000;
        while (record == null && System.currentTimeMillis() < deadline) {
            for (ConsumerRecord<String, String> polled : consumer.poll(Duration.ofMillis(500))) {
                record = polled;
            }
        }
        // The key is the integration uuid. The value is the request as compact JSON, with
        // integrationUuid followed by status.
        assertEquals(uuid, record.key());
        assertEquals("{\"integrationUuid\":\"" + uuid + "\",\"status\":\"ACTIVATION_IN_PROGRESS\"}", record.value());
    }

    @Test
    void toggleOffByDefaultRefusesAndSendsNothing() {
        // The toggle property is left as restored here.
        long before = endOffset();
        IntegrationRequest request = new IntegrationRequest(UUID.randomUUID().toString(), PublishStatus.DRAFT);

        IntegrationDataProducerException e = assertThrows(IntegrationDataProducerException.class,
            () -> context.getBean(MessageIntegrationProducer.class).publishIntegrationDefinition(request));

        // The refusal carries the FT_DISABLED message, and the unchanged end offset shows nothing
        // reached the topic.
        assertEquals(ErrorMessage.FT_DISABLED.getMessage(), e.getMessage());
        assertEquals(before, endOffset());
    }

    @Test
    void unreachableBrokerFailsThePublish() throws Exception {
        int closedPort;
        // Binds an ephemeral port and closes it at once, leaving a port that normally has no
        // listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(MSG_PROCESSOR_FT_KEY, "true");
        // Only the new context built below is aimed at the closed port; the class's shared context
        // keeps its broker.
        System.setProperty(KafkaInAeSpringConfig.BOOTSTRAP_SERVERS_PROPERTY, "127.0.0.1:" + closedPort);
        try (AnnotationConfigApplicationContext downHost = hostContext()) {
            IntegrationRequest request = new IntegrationRequest(UUID.randomUUID().toString(), PublishStatus.ACTIVATED);

            IntegrationDataProducerException e = assertThrows(IntegrationDataProducerException.class,
                () -> downHost.getBean(MessageIntegrationProducer.class).publishIntegrationDefinition(request));

            assertEquals(ErrorMessage.INTEGRATION_DATA_PUBLISH_FAILED.getMessage(), e.getMessage());
        } finally {
            // Cleared in finally, so a failing assertion cannot leave later contexts aimed at the
            // dead port.
            System.clearProperty(KafkaInAeSpringConfig.BOOTSTRAP_SERVERS_PROPERTY);
        }
    }

    @Test
    void incompleteInputIsRefused() {
        // An empty uuid and a null status are both reported together. The message ends with both
        // field names in brackets.
        IllegalArgumentException empty = assertThrows(IllegalArgumentException.class, () -> new IntegrationRequest("", null));
        assertTrue(empty.getMessage().endsWith("[integrationUuid, status]"), empty.getMessage());

        MessageExecutorRuntimeException noServers = assertThrows(MessageExecutorRuntimeException.class,
            () -> new MessageIntegrationProducerFactory(new KafkaTopology("")));
        assertEquals(ErrorCode.MSG_INTEGRATION_PRODUCER_CREATION_FAILED, noServers.getErrorCode());
    }
}
