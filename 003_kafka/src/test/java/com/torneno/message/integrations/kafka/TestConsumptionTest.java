/*
 * Exercises the test consumption service against the plaintext listener. Each run gets a filter
 * that keeps messages whose n is positive; the tests feed it messages, then read its progress and
 * result summary. Each test creates its own topic, and each run its own connected system, so runs
 * do not see each other's messages. Runs read from the latest offset, so the helper keeps
 * producing filler messages with n 0 until the first poll. Waits use a 30 s deadline polled every
 * 200 ms rather than fixed sleeps.
 */
package com.torneno.message.integrations.kafka;

import static com.torneno.message.integrations.kafka.KafkaTestSupport.bean;
import static com.torneno.message.integrations.kafka.KafkaTestSupport.integration;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.message.integrations.kafka.exceptions.TestConsumptionException;
import com.torneno.message.integrations.kafka.model.MessageTestResult;
import com.torneno.message.integrations.kafka.model.TestConsumptionResultSummary;
import com.torneno.message.integrations.kafka.testconsumption.ConsumptionProgressResponse;
import com.torneno.message.integrations.kafka.testconsumption.TestConsumptionService;
import com.torneno.message.integrations.kafka.testconsumption.TestConsumptionStatus;

import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class TestConsumptionTest {
    private final TestConsumptionService service = bean(TestConsumptionService.class);

    private String start(String topic) throws Exception {
        // A new plaintext connected system for each run; the returned id is the handle for every
        // later progress, summary and stop call.
        String csUuid = KafkaTestSupport.plaintextConnectedSystem(KafkaTestSupport.bootstrapServers());
        return service.initiateConnection(integration(csUuid, topic).filterExp("msg.body.n > 0").build());
    }

    /** Produces one message at a time until the run has polled one (its subscription reads from the latest offset). */
    private void produceUntilPolled(String id, String topic) throws InterruptedException {
        // i starts at 1, so at most 59 fillers are sent; each filler (n 0, header h=v) is filtered
        // out but still counted as polled.
        for (int i = 1; service.getProgress(id).polledMessagesCount() == 0; i++) {
            assertTrue(i < 60, "no message polled within 30 s");
            KafkaTestSupport.produce(topic, new String[]{"k", "{\"n\": 0}", "h", "v"});
            Thread.sleep(500);
        }
    }

    /**
     * Returns the last progress read even when the deadline passes, so callers assert on it and
     * the failure shows the real state.
     */
    private ConsumptionProgressResponse await(String id, Predicate<ConsumptionProgressResponse> condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        ConsumptionProgressResponse progress = service.getProgress(id);
        // The condition may ignore the progress it is given, as the first test does by querying
        // the summary instead.
        while (!condition.test(progress) && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            progress = service.getProgress(id);
        }
        return progress;
    }

    @Test
    void consumesMessagesProducedAfterTheStartUntilStopped() throws Exception {
        String topic = KafkaTestSupport.newTopic();
        String id = start(topic);

        ConsumptionProgressResponse progress = service.getProgress(id);
        assertEquals(TestConsumptionStatus.IN_PROGRESS, progress.status());
        // A fresh run has used under 5 s, and the remaining-time bounds imply a run limit of about
        // 120 s.
        assertTrue(progress.elapsedTimeInSeconds() < 5);
        assertTrue(progress.remainingTimeInSeconds() > 115 && progress.remainingTimeInSeconds() <= 120);

        produceUntilPolled(id, topic);
        // key-2 with n 7 is the one message the filter keeps; its "empty" header is produced with
        // a null value.
        KafkaTestSupport.produce(topic, new String[]{"key-2", "{\"n\": 7}", "source", "test", "empty", null});
        await(id, p -> service.getResultSummary(id).getNumOfMessagesFilteredIn() == 1);

        TestConsumptionResultSummary summary = service.getResultSummary(id);
        assertEquals(1, summary.getNumOfMessagesFilteredIn());
        // Every polled message, fillers included, has a result entry, not only the filtered-in
        // ones.
        assertEquals(summary.getNumOfPolledMessages(), summary.getConsumptionResults().size());
        List<MessageTestResult<?, ?>> results = summary.getConsumptionResults();
        MessageTestResult<?, ?> last = results.get(results.size() - 1);
        assertEquals("key-2", last.getDeserializedKey());
        // The value is decoded to a dictionary, and n is compared through its string form.
        assertEquals("7", ((ImmutableDictionary) last.getDeserializedValue()).asMap().get("n").toString());
        assertEquals("test", last.getHeaders().getValue().get("source"));
        // A header with a null value is still kept as a key.
        assertTrue(last.getHeaders().getValue().asMap().containsKey("empty"));
        assertEquals(topic, last.getTopic());
        // The last two results are consecutive offsets on partition 0, so results keep the poll
        // order.
        assertEquals(results.get(results.size() - 2).getMessageMetricHolder().getConsumerRecord().offset() + 1,
            last.getMessageMetricHolder().getConsumerRecord().offset());
        assertEquals(0, last.getMessageMetricHolder().getConsumerRecord().partition());
        assertTrue(last.getMessageMetricHolder().isMessageProcessPass());

        // Stopping a live run returns true, after which progress reports COMPLETED with no time
        // remaining.
        assertTrue(service.stopConsumption(id));
        progress = service.getProgress(id);
        assertEquals(TestConsumptionStatus.COMPLETED, progress.status());
        assertEquals(0, progress.remainingTimeInSeconds());
    }

    @Test
    void completesByItselfAfterAboutThirtyMessages() throws Exception {
        String topic = KafkaTestSupport.newTopic();
        String id = start(topic);
        produceUntilPolled(id, topic);
        // 45 messages with n 0 to 44 on top of the fillers, more than the run takes.
        String[][] burst = new String[45][];
        for (int i = 0; i < burst.length; i++) {
            burst[i] = new String[]{"k" + i, "{\"n\": " + i + "}"};
        }
        KafkaTestSupport.produce(topic, burst);

        ConsumptionProgressResponse progress = await(id, p -> p.status() == TestConsumptionStatus.COMPLETED);

        assertEquals(TestConsumptionStatus.COMPLETED, progress.status());
        // The run ends by itself after polling between 30 and 39 messages, counting fillers, well
        // before the time limit.
        assertTrue(progress.polledMessagesCount() >= 30 && progress.polledMessagesCount() < 40, "polled " + progress.polledMessagesCount());
        assertEquals(0, progress.remainingTimeInSeconds());
    }

    @Test
    void unknownConnectedSystemOrRunId() {
        // An unknown connected system fails at start with a fixed message, while unknown run ids
        // give null progress and summary rather than an exception.
        TestConsumptionException e = assertThrows(TestConsumptionException.class,
            () -> service.initiateConnection(integration("no-such-cs", "topic").build()));
        assertEquals("Connected system fetch failed", e.getMessage());
        assertNull(service.getProgress("no-such-run"));
        assertNull(service.getResultSummary("no-such-run"));
    }
}
