/*
 * Builds one Spring context per test JVM from the designer, Kafka and core configurations and
 * gives the tests static helpers around it. The helpers look up beans and the executor data store,
 * switch the message processor toggle through a system property, and create topics and plaintext
 * connected systems on the context's broker. They also build designer DTOs, save executors,
 * evaluate functions, run a call as another user, and produce to or read from Kafka. The context
 * and the system properties are shared by every test in the JVM, so callers reset what they
 * change.
 */
package com.torneno.message.integrations.kafka.object;

import com.appian.komodo.topology.KafkaTopology;
import com.appian.komodo.util.kafka.KafkaUtils;
import com.appian.komodo.util.kafka.TopicManager;
import com.torneno.connectedsystems.ConnectedSystem;
import com.torneno.connectedsystems.ConnectedSystemService;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.message.integrations.MessageIntegrationCoreSpringConfig;
import com.torneno.message.integrations.MessageIntegrationsFeatureToggleSpringConfig;
import com.torneno.message.integrations.kafka.config.MessageIntegrationsSpringConfig;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.message.integrations.model.MessageFormat;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.service.UserService;
import com.torneno.services.ServiceContext;
import com.torneno.type.cdt.value.MessageExecutorDto;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** One context per test JVM: the designer configuration beside the 003/004 and 001 ones, as the host joins them. */
final class ObjectTestSupport {
    static {
        // Static initialisers run in source order, so this property is set before CONTEXT is
        // created below.
        System.setProperty("torneno.users", "admin,designer,viewer");
    }

    /**
     * Created when the class is first used and never closed, so every test in the JVM shares its
     * beans and data.
     */
    static final AnnotationConfigApplicationContext CONTEXT = new AnnotationConfigApplicationContext(
        MessageExecutorSpringConfig.class, MessageIntegrationsSpringConfig.class, MessageIntegrationCoreSpringConfig.class);
    /**
     * Top-level script context used by eval for every function call.
     */
    private static final AppianScriptContext SCRIPT_CONTEXT =
        AppianScriptContextBuilder.init().serviceContext(new ServiceContext()).buildTop();
    /**
     * Topic that publishedStatuses reads the published executor requests from.
     */
    static final String INTEGRATIONS_TOPIC = "message.integrations";

    private ObjectTestSupport() {
    }

    static <T> T bean(Class<T> type) {
        return CONTEXT.getBean(type);
    }

    static MessageExecutorDataService store() {
        return bean(MessageExecutorDataService.class);
    }

    /** Turns the message processor toggle on or off through its system property. */
    static void toggle(boolean on) {
        // Writes "true" or "false"; the value stays for the rest of the JVM until changed again.
        System.setProperty(MessageIntegrationsFeatureToggleSpringConfig.MSG_PROCESSOR_FT_KEY, String.valueOf(on));
    }

    static String bootstrapServers() {
        return KafkaUtils.getBootstrapServers(CONTEXT.getBean("appianTopology", KafkaTopology.class));
    }

    static String newTopic() throws Exception {
        // A random name gives each call a topic no other test uses; it gets one partition.
        String topic = "t-" + UUID.randomUUID();
        bean(TopicManager.class).ensureAvailable(topic, 1);
        return topic;
    }

    static String plaintextConnectedSystem(String servers) {
        String uuid = UUID.randomUUID().toString();
        // Registers a plaintext connected system whose only setting is the bootstrapServers text;
        // the random uuid is returned for lookups.
        bean(ConnectedSystemService.class).create(new ConnectedSystem(uuid, "KafkaPlaintextConnectedSystem",
            DictionaryBuilder.builder().put("bootstrapServers", Type.STRING.valueOf(servers)).build()));
        return uuid;
    }

    /** A designer DTO: text keys, JSON values, run as the administrator. */
    static MessageExecutorDto dto(String name, String csUuid, String topic) {
        MessageExecutorDto dto = new MessageExecutorDto();
        dto.setName(name);
        dto.setCsUuid(csUuid);
        dto.setTopicName(topic);
        // The format values are cast to int to fit the DTO's fields.
        dto.setMsgKeyFormat((int) MessageFormat.STRING.getValue());
        dto.setMsgValueFormat((int) MessageFormat.JSON.getValue());
        // Default filter; the read test expects exactly this expression back from the entity.
        dto.setFilterExpression("msg.body.n > 0");
        dto.setMsgHandlerExpression("msg.body");
        dto.setServiceAccountName("admin");
        return dto;
    }

    /** Saves a new executor from the designer; returns its uuid. */
    static String saveExecutor(String name, String topic) throws Exception {
        // The connected system uuid is "cs-" plus the name, and the saved object's Integer value
        // is widened to look up the stored uuid.
        Value<?> ref = bean(MessageExecutorSaveObjectType.class).save(dto(name, "cs-" + name, topic)).getSavedObject();
        return store().get(((Integer) ref.getValue()).longValue()).getUuid();
    }

    static Value eval(Function function, Value... args) throws ScriptException {
        // Evaluates with an EvalPath of nulls in the shared script context.
        return function.eval(new EvalPath(null, null), args, SCRIPT_CONTEXT);
    }

    static Value<String> text(String s) {
        return Type.STRING.valueOf(s);
    }

    static <T> T as(String username, Callable<T> call) throws Exception {
        // Replaces the current security context with one for the named user and keeps the previous
        // one.
        SecurityContext previous =
            SecurityContextProvider.set(new SecurityContext(bean(UserService.class).getUserRef(username)));
        try {
            return call.call();
        } finally {
            // Restored in finally, so the caller's user comes back even when the call throws; the
            // exception still reaches assertThrows.
            SecurityContextProvider.set(previous);
        }
    }

    static void produce(String topic, String key, String value) {
        // A producer per call; closing it at the end of the try block waits for the sent record to
        // complete.
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(Map.of(
            ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers(),
            ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class,
            ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class))) {
            producer.send(new ProducerRecord<>(topic, key, value));
        }
    }

    /** The statuses of the requests published for the executor, read from the start of the integrations topic within 20 s. */
    static List<String> publishedStatuses(String uuid, int expected) throws Exception {
        List<String> statuses = new ArrayList<>();
        ObjectMapper json = new ObjectMapper();
        // A random group id with earliest offset reset makes each call read the topic from the
        // start, including records from earlier tests, which the key filter below sorts out.
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(Map.of(
            ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers(),
            ConsumerConfig.GROUP_ID_CONFIG, "g-" + UUID.randomUUID(),
            ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest",
            ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class,
            ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class))) {
            consumer.subscribe(List.of(INTEGRATIONS_TOPIC));
            long deadline = System.currentTimeMillis() + 20_000;
            // Stops once the expected count is reached or after 20 s. One poll can add several
            // records, so the list can hold fewer or more than expected.
            while (statuses.size() < expected && System.currentTimeMillis() < deadline) {
                for (ConsumerRecord<String, String> r : consumer.poll(Duration.ofMillis(500))) {
                    // Only records keyed by this executor's uuid count; their JSON value's
                    // "status" field is kept as text.
                    if (uuid.equals(r.key())) {
                        statuses.add(json.readTree(r.value()).get("status").asText());
                    }
                }
            }
        }
        return statuses;
    }
}
