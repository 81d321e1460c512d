/*
 * Converts a stored message executor entity into the MessageIntegrationData model by passing its
 * fields through the builder, with three changes. The header format is fixed, the offset reset
 * strategy is translated to the Kafka client enum, and a missing max batch size becomes 1. Topic
 * entities are reduced to their topic names.
 */
package com.torneno.message.integrations.kafka.util;

import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorTopicEntity;
import com.torneno.message.integrations.kafka.model.MessageIntegrationData;
import com.torneno.message.integrations.kafka.model.MessageIntegrationDataBuilder;
import com.torneno.message.integrations.model.MessageFormat;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MessageExecutorEntityToIntegrationDataMapper {

    private MessageExecutorEntityToIntegrationDataMapper() {
    }

    /**
     * A null entity gives null rather than an exception, so callers must handle a null result.
     */
    public static MessageIntegrationData map(final MessageExecutorEntity entity) {
        if (entity == null) {
            return null;
        }

        // The builder is keyed by the entity uuid. For maxBatchSize, a null from the entity gives
        // 1, while any set value, zero included, passes through unchanged.
        return new MessageIntegrationDataBuilder(entity.getUuid())
                .name(entity.getName())
                .batchingEnabled(entity.getBatchingEnabled())
                .connectedSystemUuid(entity.getConnectedSystemUuid())
                .consumerGroupId(entity.getConsumerGroupId())
                .filterExp(entity.getFilterExp())
                .messageKeyFormat(entity.getMessageKeyFormat())
                .messageValueFormat(entity.getMessageValueFormat())
                // Header format is always STRING
                .messageHeaderFormat(MessageFormat.STRING)
                .serviceAccount(entity.getServiceAccount())
                .msgHandlerExp(entity.getMsgHandlerExp())
                .offsetResetStrategy(mapOffsetResetStrategy(entity.getOffsetResetStrategy()))
                .preserveOrder(entity.getPreserveOrder())
                .topics(getTopicList(entity))
                .maxBatchSize(entity.getMaxBatchSize() == null ? 1:entity.getMaxBatchSize())
                .build();
    }

    @NotNull
    private static List<String> getTopicList(MessageExecutorEntity entity) {
        if (entity == null) {
            return Collections.emptyList();
        }
        // Topic names keep the entity's order, and Stream.toList returns an unmodifiable list.
        return entity.getTopicNames().stream()
                .map(MessageExecutorTopicEntity::getTopicName)
                .toList();
    }

    private static org.apache.kafka.clients.consumer.OffsetResetStrategy mapOffsetResetStrategy(
            final com.torneno.message.integrations.model.OffsetResetStrategy offsetResetStrategy) {
        // Maps one to one onto the Kafka client enum, with NO_OFFSET going to NONE; a null
        // strategy makes the switch throw NullPointerException.
        return switch (offsetResetStrategy) {
            case NO_OFFSET -> org.apache.kafka.clients.consumer.OffsetResetStrategy.NONE;
            case EARLIEST -> org.apache.kafka.clients.consumer.OffsetResetStrategy.EARLIEST;
            case LATEST -> org.apache.kafka.clients.consumer.OffsetResetStrategy.LATEST;
        };
    }
}
