/*
 * Immutable settings for one message integration whose compact constructor checks the required
 * fields and throws one IllegalArgumentException naming every missing one.
 */
package com.torneno.message.integrations.kafka.model;

import com.torneno.message.integrations.model.MessageFormat;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.consumer.OffsetResetStrategy;
import org.springframework.util.CollectionUtils;

/**
 * Data structure to hold message integration data from Appian.
 */
public record MessageIntegrationData(String uuid, String name, String connectedSystemUuid,
                                     String consumerGroupId, OffsetResetStrategy offsetResetStrategy, MessageFormat messageKeyFormat,
                                     MessageFormat messageValueFormat, MessageFormat messageHeaderFormat, String filterExp,
                                     boolean preserveOrder, boolean batchingEnabled, boolean isMsgBodyUsedInFilterExp, String publishStatus, String runningStatus,
                                     String messageHandlerExp, Long serviceAccount, List<String> topics, int maxBatchSize) {

    /**
     * name, filterExp, publishStatus and runningStatus are never checked and may be null; the
     * booleans and maxBatchSize have no check, so a maxBatchSize of 0 is accepted.
     */
    public MessageIntegrationData {
        List<String> blankFields = new ArrayList<>();
        // Strings count as missing only when null or empty; whitespace passes.
        if (StringUtils.isEmpty(uuid)) {
            blankFields.add("uuid");
        }
        if (StringUtils.isEmpty(connectedSystemUuid)) {
            blankFields.add("connectedSystemUuid");
        }
        if (StringUtils.isEmpty(consumerGroupId)) {
            blankFields.add("consumerGroupId");
        }
        if (offsetResetStrategy == null) {
            blankFields.add("offsetResetStrategy");
        }
        if (messageKeyFormat == null) {
            blankFields.add("messageKeyFormat");
        }
        if (messageValueFormat == null) {
            blankFields.add("messageValueFormat");
        }
        if (messageHeaderFormat == null) {
            blankFields.add("messageHeaderFormat");
        }
        if (StringUtils.isEmpty(messageHandlerExp)) {
            blankFields.add("messageHandlerExp");
        }
        if (serviceAccount == null) {
            blankFields.add("serviceAccount");
        }
        // CollectionUtils.isEmpty treats both a null list and an empty list as missing, so at
        // least one topic entry is required; the entries themselves are not inspected.
        if (CollectionUtils.isEmpty(topics)) {
            blankFields.add("topics");
        }

        // Names appear in check order; for example a blank uuid and a null serviceAccount give
        // "Empty field(s)=[uuid, serviceAccount]".
        if (!blankFields.isEmpty()) {
            throw new IllegalArgumentException(
                "Required field(s) are empty. Empty field(s)=" + blankFields
            );
        }

    }
}
