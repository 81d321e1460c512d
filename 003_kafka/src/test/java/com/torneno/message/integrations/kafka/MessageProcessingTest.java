/*
 * Runs the message processor pipeline directly over three records and checks the per-message
 * results and the metrics for each integration. The setup produces the records to a fresh topic
 * once and polls them back, and every test reuses them. Each test builds integration data with a
 * filter and/or handler expression, gets a pipeline from the factory bean and runs it. It then
 * reads either the returned metric holders or the shared metric counters. Those counters are
 * labelled with the integration's uuid and the topic joined by '#'.
 */
package com.torneno.message.integrations.kafka;

import static com.torneno.message.integrations.kafka.KafkaTestSupport.countMetric;
import static com.torneno.message.integrations.kafka.KafkaTestSupport.integration;
import static com.torneno.message.integrations.kafka.KafkaTestSupport.metric;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.message.integrations.kafka.model.MessageIntegrationData;
import com.torneno.message.integrations.kafka.model.MessageMetricHolder;
import com.torneno.message.integrations.kafka.pipeline.KafkaMessageContext;
import com.torneno.message.integrations.kafka.pipeline.MessageProcessorPipelineFactory;

import java.util.List;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MessageProcessingTest {
    private static String topic;
    private static List<ConsumerRecord<byte[], byte[]>> records;

    @BeforeAll
    static void produceAndPoll() throws Exception {
        topic = KafkaTestSupport.newTopic();
        // The records are k1 (amount 12, has a check field, header source=test), k2 (amount 5, no
        // check, header source=other), and a keyless record whose value "oops" is not JSON and so
        // fails value decoding.
        KafkaTestSupport.produce(topic,
            new String[]{"k1", "{\"amount\": 12, \"check\": \"x\"}", "source", "test"},
            new String[]{"k2", "{\"amount\": 5}", "source", "other"},
            new String[]{null, "oops"});
        // Asserting exactly three guards every test's counts, which assume all three records
        // arrive in this order.
        records = KafkaTestSupport.poll(topic, 3);
        assertEquals(3, records.size());
    }

    /**
     * Returns each message's metric holder in record order, or null when the pipeline returns no
     * contexts, as the first test expects when testConsumption is false.
     */
    private static List<MessageMetricHolder> run(MessageIntegrationData data, boolean testConsumption) {
        List<KafkaMessageContext<Object, Object>> contexts = KafkaTestSupport.bean(MessageProcessorPipelineFactory.class)
            .createPipeline(data).process(records.stream(), testConsumption);
        return contexts == null ? null : contexts.stream().map(KafkaMessageContext::getMessageMetricHolder).toList();
    }

    @Test
    void filtersHandlesAndRecordsMetricsPerIntegrationAndTopic() {
        // The filter keeps k1 (12 > 10) and drops k2 (5), and the handler runs only on k1.
        MessageIntegrationData data = integration("cs", topic).filterExp("msg.body.amount > 10").msgHandlerExp("msg.body.amount * 2").build();
        // The filter reads msg.body, so every value is decoded before filtering, and the non-JSON
        // record fails there instead of reaching the filter.
        assertTrue(data.isMsgBodyUsedInFilterExp());

        assertNull(run(data, false));

        String label = data.uuid() + "#" + topic;
        // Of 3 polled, 1 is filtered in, 1 is filtered out and 1 fails decoding, so only one
        // handler run is timed, while time-from-poll is recorded for all 3.
        assertEquals(3, countMetric("polled_msg_count", label));
        assertEquals(1, countMetric("filtered_in_count", label));
        assertEquals(1, countMetric("filtered_out_count", label));
        assertEquals(1, metric("deserialization_failure_total", "topic", label));
        assertEquals(0, metric("filtering_failure_total", "topic", label));
        assertEquals(0, metric("processing_failure_total", "topic", label));
        assertEquals(1, metric("process_time_ms_count", "topic", label));
        assertEquals(3, metric("message_process_time_from_polled_ms_count", "topic", label));
    }

    @Test
    void keyAndHeadersAreBoundAndBodyIsDecodedOnlyForKeptMessagesUnlessTheFilterReadsIt() {
        MessageIntegrationData data = integration("cs", topic)
            .filterExp("msg.properties.key == 'k1' && msg.properties.headers.source == 'test'").build();
        // Only key and headers are read, so decoding the body can wait until a message is kept.
        assertFalse(data.isMsgBodyUsedInFilterExp());

        run(data, false);

        String label = data.uuid() + "#" + topic;
        assertEquals(1, countMetric("filtered_in_count", label));
        // k2 fails the header check and the keyless record fails the key check, giving 2 filtered
        // out.
        assertEquals(2, countMetric("filtered_out_count", label));
        // the bad JSON value was filtered out by its key before its body was read
        assertEquals(0, metric("deserialization_failure_total", "topic", label));
        assertEquals(1, metric("process_time_ms_count", "topic", label));
    }

    @Test
    void emptyFilterKeepsEveryReadableMessage() {
        MessageIntegrationData data = integration("cs", topic).filterExp("").build();
        // An empty filter does not count as reading the body, so no filtering step needs decoded
        // values.
        assertFalse(data.isMsgBodyUsedInFilterExp());

        List<MessageMetricHolder> metrics = run(data, true);

        // With testConsumption true the contexts come back, and both JSON records pass processing
        // because nothing filters them.
        assertEquals(List.of(true, true), metrics.subList(0, 2).stream().map(MessageMetricHolder::isMessageProcessPass).toList());
        assertFalse(metrics.get(2).isDeserializeValuePass());
        // The undecodable record never reaches processing, so its process result stays null rather
        // than false.
        assertNull(metrics.get(2).isMessageProcessPass());
        // With no filter expression the filtered-in flag is left null instead of true.
        assertNull(metrics.get(0).isFilteredIn());
    }

    @Test
    void filterWithoutBooleanResultFailsEachMessage() {
        // The expression yields a number, so each message evaluated fails filtering with a fixed
        // message and is not handed to the handler.
        MessageIntegrationData data = integration("cs", topic).filterExp("msg.body.amount").build();

        List<MessageMetricHolder> metrics = run(data, true);

        for (MessageMetricHolder m : metrics.subList(0, 2)) {
            assertFalse(m.isFilterPass());
            assertFalse(m.isFilteredIn());
            assertEquals("Invalid filter expression, expression should return a boolean value", m.getFilterFailureMsg());
            assertNull(m.isMessageProcessPass());
        }
        // Two, not three, because the non-JSON record fails decoding before its filter is
        // evaluated.
        assertEquals(2, metric("filtering_failure_total", "topic", data.uuid() + "#" + topic));
    }

    @Test
    void failingHandlerFailsItsMessageOrTheWholeBatch() {
        // only the first message has a "check" field
        MessageIntegrationData single = integration("cs", topic).msgHandlerExp("msg.body.check.length()").build();
        // Without batching each message is handled alone, so k1 passes and only k2, which lacks
        // check, fails.
        List<MessageMetricHolder> metrics = run(single, true);
        assertTrue(metrics.get(0).isMessageProcessPass());
        assertFalse(metrics.get(1).isMessageProcessPass());
        assertEquals("Failed to evaluate the expression", metrics.get(1).getMessageProcessFailureMsg());

        // With batching one failing message fails the whole batch, so k1 is marked failed too and
        // the failure counter reaches 2.
        MessageIntegrationData batch = integration("cs", topic).msgHandlerExp("msg.body.check.length()").batchingEnabled(true).build();
        metrics = run(batch, true);
        assertFalse(metrics.get(0).isMessageProcessPass());
        assertFalse(metrics.get(1).isMessageProcessPass());
        assertEquals(2, metric("processing_failure_total", "topic", batch.uuid() + "#" + topic));
    }
}
