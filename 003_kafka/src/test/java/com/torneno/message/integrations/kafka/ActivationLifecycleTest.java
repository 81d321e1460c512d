/*
 * Runs its tests in declared order against a context built like the host's. The tests share the
 * KafkaTestSupport broker, one topic and one plaintext connected system. Each scenario stores
 * executors and publishes requests through the producer. It then polls the stored publish and
 * running status, the ConsumerService consumer map and Prometheus samples until they settle,
 * because the internal consumer handles requests asynchronously. Order matters: test 4 closes and
 * rebuilds the shared context, and test 5 runs the shutdown cleanup, after which the consumer map
 * is empty.
 */
package com.torneno.message.integrations.kafka;

import static com.torneno.message.integrations.MessageIntegrationsFeatureToggleSpringConfig.MSG_PROCESSOR_FT_KEY;
import static com.torneno.message.integrations.kafka.KafkaTestSupport.countMetric;
import static com.torneno.message.integrations.kafka.startup.MessageIntegrationsKafkaInitializer.INTEGRATIONS_TOPIC_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.message.integrations.MessageIntegrationCoreSpringConfig;
import com.torneno.message.integrations.kafka.config.MessageIntegrationsSpringConfig;
import com.torneno.message.integrations.kafka.consumer.ConsumerRunner;
import com.torneno.message.integrations.kafka.consumer.ConsumerService;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.message.integrations.kafka.services.MessageIntegrationDataService;
import com.torneno.message.integrations.kafka.shutdown.MessageIntegrationsKafkaShutdownManager;
import com.torneno.message.integrations.model.IntegrationRequest;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.message.integrations.model.RunningStatus;
import com.torneno.message.integrations.producer.MessageIntegrationProducer;

import io.prometheus.client.CollectorRegistry;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Activation through the internal topic, as the host joins the core and Kafka configurations with the
 * toggle on: start-up, activation, deactivation, restart of what was active and shutdown.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ActivationLifecycleTest {
    /**
     * Taken from the KafkaTestSupport context's ConsumerService. The assertions rely on contexts
     * built here registering their runners in this same map, keyed by executor uuid, or by
     * INTEGRATIONS_TOPIC_ID for the internal consumer.
     */
    private static final Map<String, List<ConsumerRunner>> CONSUMERS = KafkaTestSupport.bean(ConsumerService.class).getConsumerThreads();
    private static String topic;
    private static String csUuid;
    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void startWithTheToggleOn() throws Exception {
        topic = KafkaTestSupport.newTopic();
        csUuid = KafkaTestSupport.plaintextConnectedSystem(KafkaTestSupport.bootstrapServers());
        // Set before start, because the internal topic and consumer are created only when the
        // toggle is on.
        System.setProperty(MSG_PROCESSOR_FT_KEY, "true");
        context = start();
        // Blocks until requests are being read, so the first publish of a test is not sent before
        // the consumer has its partition.
        awaitInternalConsumer();
    }

    @AfterAll
    static void stop() throws Exception {
        cleanUp();
        context.close();
        // Cleared only after the context is closed.
        System.clearProperty(MSG_PROCESSOR_FT_KEY);
    }

    private static AnnotationConfigApplicationContext start() {
        return new AnnotationConfigApplicationContext(MessageIntegrationCoreSpringConfig.class, MessageIntegrationsSpringConfig.class);
    }

    /** The internal consumer reads from the latest offset once it has its partition: an unreadable request is sent until it is counted. */
    private static void awaitInternalConsumer() throws InterruptedException {
        // A random key, so a count under it can only come from this probe.
        String probe = "probe-" + UUID.randomUUID();
        await("the internal consumer", () -> {
            // Each retry sends another unreadable record with the same key. The failure counter is
            // labelled with the record key, so any one of them being counted proves the consumer
            // is reading.
            KafkaTestSupport.produce("message.integrations", new String[]{probe, "not a request"});
            return failures("listener_creation_failure", "integration_uuid", probe) > 0;
        });
    }

    /** What the JVM shutdown hook runs. */
    private static void cleanUp() throws Exception {
        // Private on the manager, so it is reached by reflection. Renaming it makes this fail with
        // NoSuchMethodException.
        Method cleanUp = MessageIntegrationsKafkaShutdownManager.class.getDeclaredMethod("cleanUp");
        cleanUp.setAccessible(true);
        cleanUp.invoke(context.getBean(MessageIntegrationsKafkaShutdownManager.class));
    }

    private static MessageExecutorDataService executors() {
        return context.getBean(MessageExecutorDataService.class);
    }

    /** A stored executor with a filter on the amount, run by the administrator. */
    private static String executor(String connectedSystemUuid) throws Exception {
        // Keeps records whose amount is above 10 and doubles it. The second test relies on 12
        // passing and 5 being filtered out.
        return KafkaTestSupport.storeExecutor(executors(), connectedSystemUuid, topic, "msg.body.amount > 10", "msg.body.amount * 2");
    }

    private static void publish(String uuid, PublishStatus status) throws Exception {
        context.getBean(MessageIntegrationProducer.class).publishIntegrationDefinition(new IntegrationRequest(uuid, status));
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Checks first, then sleeps 500 ms between checks. The assertion fails on the 61st check
        // (i == 60), after 60 sleeps, about 30 s.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 60, what + " not reached within 30 s");
            Thread.sleep(500);
        }
    }

    private static void awaitStatus(String uuid, PublishStatus publishStatus, RunningStatus runningStatus) throws InterruptedException {
        await(uuid + " " + publishStatus, () -> {
            // Re-reads the stored entity on every check; both statuses must match at the same
            // time.
            MessageExecutorEntity stored = executors().getByUuid(uuid);
            return stored.getPublishStatus() == publishStatus && stored.getRunningStatus() == runningStatus;
        });
    }

    private static double gauge(String uuid) {
        // The gauge is labelled with uuid#topic, a fixed "total", and the consumer group id as
        // stored for the executor. An absent sample counts as 0.
        Double value = CollectorRegistry.defaultRegistry.getSampleValue("host_message_integrations_consumers_count",
            new String[]{"topic", "total", "cons_group_id"},
            new String[]{uuid + "#" + topic, "total", executors().getByUuid(uuid).getConsumerGroupId()});
        return value == null ? 0 : value;
    }

    /**
     * Failure counters carry a single label, such as integration_uuid; an absent sample counts as
     * 0.
     */
    private static double failures(String name, String labelName, String uuid) {
        Double value = CollectorRegistry.defaultRegistry.getSampleValue("host_message_integrations_" + name + "_total",
            new String[]{labelName}, new String[]{uuid});
        return value == null ? 0 : value;
    }

    @Test
    @Order(1)
    void startUpCreatesTheInternalTopicAndConsumerOnlyWithTheToggleOn() throws Exception {
        try (Admin admin = Admin.create(Map.of(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, KafkaTestSupport.bootstrapServers()))) {
            // The internal topic must exist on the broker after start-up.
            assertTrue(admin.listTopics().names().get().contains("message.integrations"));
        }
        List<ConsumerRunner> internal = CONSUMERS.get(INTEGRATIONS_TOPIC_ID);
        // The internal runner reads only the message.integrations topic.
        assertEquals(List.of("message.integrations"), internal.get(0).getTopicList());

        // With the toggle off, a second context must leave the internal runner list in place.
        // assertSame checks identity, not equal contents.
        System.setProperty(MSG_PROCESSOR_FT_KEY, "false");
        try (AnnotationConfigApplicationContext off = start()) {
            assertSame(internal, CONSUMERS.get(INTEGRATIONS_TOPIC_ID));
        } finally {
            // Set back to true even when the assertion fails, so later tests still start with the
            // toggle on.
            System.setProperty(MSG_PROCESSOR_FT_KEY, "true");
        }
    }

    @Test
    @Order(2)
    void activationAndDeactivationRequestsStartAndStopTheExecutorsConsumer() throws Exception {
        String uuid = executor(csUuid);
        publish(uuid, PublishStatus.ACTIVATION_IN_PROGRESS);
        awaitStatus(uuid, PublishStatus.ACTIVATED, RunningStatus.RUNNING);
        // Exactly one consumer is counted, and the data service resolves the uuid to the stored
        // executor's name.
        assertEquals(1, gauge(uuid));
        assertEquals(executors().getByUuid(uuid).getName(), context.getBean(MessageIntegrationDataService.class).get(uuid).name());

        String label = uuid + "#" + topic;
        // Retries until both counters move, since the first pair may be sent before the new
        // consumer reads the topic. Each pair holds one record above and one below the filter
        // threshold.
        await("filtered messages", () -> {
            KafkaTestSupport.produce(topic, new String[]{"k", "{\"amount\": 12}"}, new String[]{"k", "{\"amount\": 5}"});
            return countMetric("filtered_in_count", label) > 0 && countMetric("filtered_out_count", label) > 0;
        });
        // A non-zero count in the processing-time histogram shows the handler ran on at least one
        // record.
        assertTrue(CollectorRegistry.defaultRegistry.getSampleValue("host_message_integrations_process_time_ms_count",
            new String[]{"topic"}, new String[]{label}) > 0, "the handler ran");

        publish(uuid, PublishStatus.DEACTIVATION_IN_PROGRESS);
        awaitStatus(uuid, PublishStatus.DEACTIVATED, RunningStatus.NOT_RUNNING);
        // After deactivation the gauge is 0 and the uuid has left the map.
        assertEquals(0, gauge(uuid));
        assertFalse(CONSUMERS.containsKey(uuid));
        // A record sent after deactivation must not raise the polled count within 3 s.
        double polled = countMetric("polled_msg_count", label);
        KafkaTestSupport.produce(topic, new String[]{"k", "{\"amount\": 20}"});
        Thread.sleep(3_000);
        assertEquals(polled, countMetric("polled_msg_count", label));
    }

    @Test
    @Order(3)
    void failedActivationsAreStoredAndUnreadableRequestsCountedAndSkipped() throws Exception {
        // An executor whose connected system does not exist, and a uuid with no stored executor at
        // all.
        String unknownCs = executor("no-such-connected-system");
        String unknownUuid = UUID.randomUUID().toString();
        // Sent before both requests. The later requests being handled shows the unreadable one was
        // skipped, not fatal.
        KafkaTestSupport.produce("message.integrations", new String[]{"garbled", "not a request"});
        publish(unknownUuid, PublishStatus.ACTIVATION_IN_PROGRESS);
        publish(unknownCs, PublishStatus.ACTIVATION_IN_PROGRESS);

        // A missing connected system is stored as ACTIVATION_FAILED and gets no consumer.
        awaitStatus(unknownCs, PublishStatus.ACTIVATION_FAILED, RunningStatus.NOT_RUNNING);
        // The unknown uuid counts one data-fetch failure. The garbled record counts one listener
        // failure under its key.
        await("the unknown uuid counted", () -> failures("integration_data_fetch_failure", "integration_uuid", unknownUuid) == 1);
        await("the unreadable request counted", () -> failures("listener_creation_failure", "integration_uuid", "garbled") == 1);
        assertFalse(CONSUMERS.containsKey(unknownCs));
    }

    @Test
    @Order(4)
    void aRestartCreatesConsumersForTheActiveExecutorsAndMarksTheFailedOnes() throws Exception {
        String active = executor(csUuid);
        String broken = executor("no-such-connected-system");
        // Marked ACTIVATED directly in storage without a request, so only the restart path can
        // start them.
        executors().updatePublishStatus(active, PublishStatus.ACTIVATED);
        executors().updatePublishStatus(broken, PublishStatus.ACTIVATED);
        List<ConsumerRunner> internal = CONSUMERS.get(INTEGRATIONS_TOPIC_ID);

        // The field is reassigned, so the later test and stop() use the rebuilt context.
        context.close();
        context = start();
        // Waits for the new internal consumer before checking what start-up did.
        awaitInternalConsumer();

        assertEquals(RunningStatus.RUNNING, executors().getByUuid(active).getRunningStatus());
        assertEquals(1, CONSUMERS.get(active).size());
        MessageExecutorEntity failed = executors().getByUuid(broken);
        // At restart, an executor whose connected system cannot be resolved is marked
        // CONSUMER_ERROR, not ACTIVATION_FAILED.
        assertEquals(PublishStatus.CONSUMER_ERROR, failed.getPublishStatus());
        assertEquals(RunningStatus.NOT_RUNNING, failed.getRunningStatus());
        // The restart registered a new internal runner list in place of the old one.
        assertNotSame(internal, CONSUMERS.get(INTEGRATIONS_TOPIC_ID));
    }

    @Test
    @Order(5)
    void shutdownClosesEveryConsumerAndStoresNotRunning() throws Exception {
        String uuid = executor(csUuid);
        publish(uuid, PublishStatus.ACTIVATION_IN_PROGRESS);
        awaitStatus(uuid, PublishStatus.ACTIVATED, RunningStatus.RUNNING);

        // Runs the shutdown cleanup directly while the executor is running.
        cleanUp();

        // Every consumer is gone and the gauge reads 0.
        assertTrue(CONSUMERS.isEmpty());
        assertEquals(0, gauge(uuid));
        MessageExecutorEntity stored = executors().getByUuid(uuid);
        // The publish status stays ACTIVATED and only the running status drops, so the restart
        // path shown in the previous test would start the executor again.
        assertEquals(PublishStatus.ACTIVATED, stored.getPublishStatus());
        assertEquals(RunningStatus.NOT_RUNNING, stored.getRunningStatus());
    }
}
