/*
 * Shared fixtures for the Kafka module tests: a Spring context created when the class is first
 * used, plus helpers around its broker. The static block sets the SSL system properties before
 * CONTEXT is built, because static initializers run in textual order; moving CONTEXT above it
 * would start the broker without TLS listeners. Helpers create topics and connected systems under
 * random names, send and read records with plain Kafka clients, store executors through the data
 * service, and read Prometheus samples, turning absent samples into 0.
 */
package com.torneno.message.integrations.kafka;

import com.appian.komodo.topology.KafkaTopology;
import com.appian.komodo.util.kafka.KafkaUtils;
import com.appian.komodo.util.kafka.TopicManager;
import com.torneno.connectedsystems.ConnectedSystem;
import com.torneno.connectedsystems.ConnectedSystemService;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.portable.Type;
import com.torneno.message.integrations.kafka.config.MessageIntegrationsSpringConfig;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorTopicEntity;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.message.integrations.kafka.model.MessageIntegrationDataBuilder;
import com.torneno.message.integrations.model.MessageFormat;

import io.prometheus.client.CollectorRegistry;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.time.Duration;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetResetStrategy;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** One context per test JVM, loaded the way the host loads the module's configuration. */
final class KafkaTestSupport {
    /**
     * Given to the broker as the store passwords, so each must be the password its store file
     * opens with.
     */
    static final String KEYSTORE_PASSWORD = "keystore-secret";
    static final String TRUSTSTORE_PASSWORD = "truststore-secret";

    static {
        // The broker adds its SSL and SASL_SSL listeners when it starts with a keystore set.
        System.setProperty("kafka.ssl.keystore.location", testStore("kafka-test.keystore.jks"));
        System.setProperty("kafka.ssl.keystore.password", KEYSTORE_PASSWORD);
        System.setProperty("kafka.ssl.truststore.location", testStore("kafka-test.truststore.jks"));
        System.setProperty("kafka.ssl.truststore.password", TRUSTSTORE_PASSWORD);
    }

    /**
     * Declared after the static block so the SSL properties are already set when the context
     * starts.
     */
    static final AnnotationConfigApplicationContext CONTEXT =
        new AnnotationConfigApplicationContext(MessageIntegrationsSpringConfig.class);

    private KafkaTestSupport() {
    }

    /** The file path of a key or trust store in the test resources (JKS, made once with keytool). */
    static String testStore(String name) {
        // Works only when the resources are files on disk, because Path.of cannot open a URI that
        // points inside a jar.
        try {
            return Path.of(KafkaTestSupport.class.getResource("/" + name).toURI()).toString();
        } catch (URISyntaxException e) {
            // The checked exception is wrapped so the helper can be called from the static block.
            throw new IllegalStateException(e);
        }
    }

    static <T> T bean(Class<T> type) {
        return CONTEXT.getBean(type);
    }

    static String bootstrapServers() {
        // Looks the topology up by bean name and asks it for the broker's bootstrap servers.
        return KafkaUtils.getBootstrapServers(CONTEXT.getBean("appianTopology", KafkaTopology.class));
    }

    static String newTopic() throws Exception {
        // A random name gives each caller its own topic; ensureAvailable creates the topic before
        // it is returned.
        String topic = "t-" + UUID.randomUUID();
        bean(TopicManager.class).ensureAvailable(topic, 1);
        return topic;
    }

    /** Sends key/value records; a record given as {key, value, headerName, headerValue, ...}; a null header value is sent as such. */
    static void produce(String topic, String[]... records) {
        // A new producer per call. Closing it waits for pending sends, so the records are on the
        // broker when produce returns.
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(Map.of(
            ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers(),
            ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class,
            ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class))) {
            for (String[] r : records) {
                ProducerRecord<String, String> record = new ProducerRecord<>(topic, r[0], r[1]);
                // Header pairs start at index 2, and i + 1 < r.length drops a trailing name with
                // no value. For example, length 5 adds one header from indices 2 and 3 and ignores
                // index 4.
                for (int i = 2; i + 1 < r.length; i += 2) {
                    // Header values are encoded with the platform default charset.
                    record.headers().add(r[i], r[i + 1] == null ? null : r[i + 1].getBytes());
                }
                producer.send(record);
            }
        }
    }

    /** Polls the topic from its start until the count is reached, within 30 s. */
    static List<ConsumerRecord<byte[], byte[]>> poll(String topic, int count) {
        List<ConsumerRecord<byte[], byte[]>> records = new ArrayList<>();
        // A fresh group with earliest reset makes every call read the topic from its start,
        // whatever other groups have committed.
        try (KafkaConsumer<byte[], byte[]> consumer = new KafkaConsumer<>(Map.of(
            ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers(),
            ConsumerConfig.GROUP_ID_CONFIG, "g-" + UUID.randomUUID(),
            ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest",
            ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, ByteArrayDeserializer.class,
            ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, ByteArrayDeserializer.class))) {
            consumer.subscribe(List.of(topic));
            long deadline = System.currentTimeMillis() + 30_000;
            // Ends on the deadline with fewer than count records. It can also return more than
            // count, since each poll batch is added whole.
            while (records.size() < count && System.currentTimeMillis() < deadline) {
                consumer.poll(Duration.ofMillis(500)).forEach(records::add);
            }
        }
        return records;
    }

    static String connectedSystem(String templateKey, DictionaryBuilder state) {
        String uuid = UUID.randomUUID().toString();
        // The state is built at creation, so later puts on the builder do not reach the stored
        // system.
        bean(ConnectedSystemService.class).create(new ConnectedSystem(uuid, templateKey, state.build()));
        return uuid;
    }

    static String plaintextConnectedSystem(String bootstrapServers) {
        return connectedSystem("KafkaPlaintextConnectedSystem",
            DictionaryBuilder.builder().put("bootstrapServers", Type.STRING.valueOf(bootstrapServers)));
    }

    /** Integration data run by the administrator (user id 1), JSON values and STRING keys. */
    static MessageIntegrationDataBuilder integration(String csUuid, String topic) {
        // Random uuids for the data and its consumer group keep executors from sharing offsets.
        // With LATEST, a new group starts at the end of the topic.
        return new MessageIntegrationDataBuilder(UUID.randomUUID().toString())
            .name("executor")
            .connectedSystemUuid(csUuid)
            .consumerGroupId("group-" + UUID.randomUUID())
            .offsetResetStrategy(OffsetResetStrategy.LATEST)
            .messageKeyFormat(MessageFormat.STRING)
            .messageValueFormat(MessageFormat.JSON)
            .messageHeaderFormat(MessageFormat.STRING)
            .msgHandlerExp("msg.body")
            .serviceAccount(1L)
            .topics(List.of(topic));
    }

    /** Stores an executor reading the topic through the connected system, JSON values and STRING keys, run by the administrator. */
    static String storeExecutor(MessageExecutorDataService executors, String csUuid, String topic, String filterExp,
                                String handlerExp) throws Exception {
        MessageExecutorEntity executor = new MessageExecutorEntity();
        executor.setName("executor-" + UUID.randomUUID());
        executor.setConnectedSystemUuid(csUuid);
        executor.setMessageKeyFormat(MessageFormat.STRING);
        executor.setMessageValueFormat(MessageFormat.JSON);
        executor.setFilterExp(filterExp);
        executor.setMsgHandlerExp(handlerExp);
        executor.setServiceAccount(1L);
        // Copied into a HashSet because Set.of is immutable; the topic entity has a null id.
        executor.setTopicNames(new HashSet<>(Set.of(new MessageExecutorTopicEntity(null, topic))));
        // The uuid is read back from the stored entity, so it is whatever the data service
        // assigned.
        return executors.get(executors.createOrUpdate(executor)).getUuid();
    }

    /** A sample of the module's metrics, 0 when it was never recorded. */
    static double metric(String name, String labelName, String labelValue) {
        // The name is used as given, so counters need their _total suffix supplied by the caller.
        Double value = CollectorRegistry.defaultRegistry.getSampleValue("host_message_integrations_" + name,
            new String[]{labelName}, new String[]{labelValue});
        return value == null ? 0 : value;
    }

    static double countMetric(String name, String topicLabel) {
        // Appends _total and matches the fixed "total" label that the per-topic counters carry
        // alongside their uuid#topic label.
        Double value = CollectorRegistry.defaultRegistry.getSampleValue("host_message_integrations_" + name + "_total",
            new String[]{"topic", "total"}, new String[]{topicLabel, "total"});
        return value == null ? 0 : value;
    }
}
