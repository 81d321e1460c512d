/*
 * Turns a failure at one message-processing step into two effects on the affected Kafka messages.
 * The throwable is stored on each message's metric holder, in a field chosen by the step, and one
 * error line is logged listing every message with its topic, headers and UTF-8 decoded key and
 * value. Both public handle overloads feed the same private metric update; the single-message form
 * first wraps its context in a one-element list. Only the metric holders of the passed contexts
 * change, and the class keeps no state of its own.
 */
package com.torneno.message.integrations.kafka.util;

import com.torneno.message.integrations.kafka.enums.MessageProcessStep;
import com.torneno.message.integrations.kafka.pipeline.KafkaMessageContext;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FailedMessageHandler {
    private static final Logger LOG = LoggerFactory.getLogger(FailedMessageHandler.class);

    private FailedMessageHandler() {
    }

    /**
     * The throwable is the last logging argument and has no placeholder, so SLF4J prints its stack
     * trace after the joined message list.
     */
    public static <V, K> void handle(MessageProcessStep failedStep,
                                     List<KafkaMessageContext<K, V>> failedMessageContexts,
                                     Throwable throwable) {
        // Metrics are updated before logging, so every message has its failure reason.
        updateMessageMetricsData(failedStep, throwable, failedMessageContexts);
        LOG.error("Failed {} the following messages: {}", failedStep, getFormattedString(failedMessageContexts), throwable);
    }

    public static <V, K> void handle(MessageProcessStep failedStep,
                                     KafkaMessageContext<K, V> kafkaMessageContext,
                                     Throwable throwable) {
        // List.of rejects a null element, so a null context throws NullPointerException before
        // anything is logged.
        updateMessageMetricsData(failedStep, throwable, List.of(kafkaMessageContext));
        LOG.error("Failed {} the following message: {}", failedStep, getFormattedString(kafkaMessageContext), throwable);
    }

    private static <V, K> void updateMessageMetricsData(final MessageProcessStep failedStep,
                                                        final Throwable throwable,
                                                        final List<KafkaMessageContext<K, V>> failedMessageContexts) {

        // Add failed reason to all the messages for the message metrics data record
        for (final KafkaMessageContext<K, V> kafkaMessageContext : failedMessageContexts) {
            // Maps the step to one failure setter; for example, DESERIALIZING_BODY stores the
            // throwable as the value-deserialization failure, not the key one.
            switch (failedStep) {
                case FILTERING -> kafkaMessageContext.getMessageMetricHolder().setFilteringFailure(throwable);
                case DESERIALIZING_KEY -> kafkaMessageContext.getMessageMetricHolder().setDeserializingKeyFailure(throwable);
                case DESERIALIZING_BODY -> kafkaMessageContext.getMessageMetricHolder().setDeserializingValueFailure(throwable);
                case PROCESSING -> kafkaMessageContext.getMessageMetricHolder().setMessageProcessingFailure(throwable);
                default -> {
                    // Other steps are only logged, no failure metric is recorded
                }
            }
        }
    }

    private static <K, V> String getFormattedString(final List<KafkaMessageContext<K, V>> kafkaMessageContext) {
        // Each context is formatted on its own and the results are joined with a comma and space,
        // so two messages give "[Topic: ...] ..., [Topic: ...] ...".
        return kafkaMessageContext.stream().map(FailedMessageHandler::getFormattedString)
            .collect(Collectors.joining(", "));
    }

    private static <K, V> String getFormattedString(final KafkaMessageContext<K, V> kafkaMessageContext) {
        // Raw key and value bytes are decoded as UTF-8 so the log shows readable text; a missing
        // key or value shows as null.
        return String.format("[Topic: %s]  [Headers: %s] [Key: %s] [Message: %s]", kafkaMessageContext.getTopic(), kafkaMessageContext.getHeaders(),
            kafkaMessageContext.getRawKey() == null ? null : StringUtils.toEncodedString(kafkaMessageContext.getRawKey(), StandardCharsets.UTF_8),
            kafkaMessageContext.getRawValue() == null ? null : StringUtils.toEncodedString(kafkaMessageContext.getRawValue(), StandardCharsets.UTF_8));
    }
}
