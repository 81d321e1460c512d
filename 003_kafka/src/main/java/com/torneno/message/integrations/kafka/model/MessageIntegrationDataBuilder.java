/*
 * Fluent builder for MessageIntegrationData: each setter stores one value and returns the builder,
 * and build hands all fields to the record, whose constructor does the validation, so a missing
 * required value surfaces only at build time as IllegalArgumentException.
 */
package com.torneno.message.integrations.kafka.model;

import com.torneno.message.integrations.kafka.util.ExpressionVariableDiscoveryUtil;
import com.torneno.message.integrations.model.MessageFormat;

import java.util.List;

import org.apache.kafka.clients.consumer.OffsetResetStrategy;

/**
 * Builder class for {@link MessageIntegrationData}.
 */
public final class MessageIntegrationDataBuilder {
    /**
     * Fields are package-private, and unset ones keep Java defaults: null for references, false
     * for booleans, 0 for maxBatchSize.
     */
    String uuid, name, connectedSystemUuid, consumerGroupId;
    OffsetResetStrategy offsetResetStrategy;
    MessageFormat messageKeyFormat, messageValueFormat, messageHeaderFormat;
    String filterExp;
    boolean preserveOrder, batchingEnabled;
    int maxBatchSize;
    String msgHandlerExp, publishStatus, runningStatus;
    Long serviceAccount;
    List<String> topics;
    /**
     * Derived, not set directly: only filterExp writes it, so it stays false when filterExp is
     * never called.
     */
    boolean isMsgBodyUsedInFilterExp;

    /**
     * Public constructor
     * Requires a uuid param.
     *
     * @param uuid uuid of the message integration
     */
    public MessageIntegrationDataBuilder(String uuid) {
        // Only uuid is taken up front; nothing here checks it, the record constructor does.
        this.uuid = uuid;
    }

    public MessageIntegrationDataBuilder name(String name) {
        this.name = name;
        return this;
    }

    public MessageIntegrationDataBuilder connectedSystemUuid(String connectedSystemUuid) {
        this.connectedSystemUuid = connectedSystemUuid;
        return this;
    }

    public MessageIntegrationDataBuilder consumerGroupId(String consumerGroupId) {
        this.consumerGroupId = consumerGroupId;
        return this;
    }

    public MessageIntegrationDataBuilder offsetResetStrategy(OffsetResetStrategy offsetResetStrategy) {
        this.offsetResetStrategy = offsetResetStrategy;
        return this;
    }

    public MessageIntegrationDataBuilder messageKeyFormat(MessageFormat messageKeyFormat) {
        this.messageKeyFormat = messageKeyFormat;
        return this;
    }

    public MessageIntegrationDataBuilder messageValueFormat(MessageFormat messageValueFormat) {
        this.messageValueFormat = messageValueFormat;
        return this;
    }

    public MessageIntegrationDataBuilder messageHeaderFormat(MessageFormat messageHeaderFormat) {
        this.messageHeaderFormat = messageHeaderFormat;
        return this;
    }

    /**
     * Recomputes the flag from this very expression on each call, so calling filterExp again
     * replaces both the text and the flag; passing null still runs the utility with null.
     */
    public MessageIntegrationDataBuilder filterExp(String filterExp) {
        this.filterExp = filterExp;
        this.isMsgBodyUsedInFilterExp = ExpressionVariableDiscoveryUtil.isMsgBodyUsedInFilterExp(filterExp);
        return this;
    }

    public MessageIntegrationDataBuilder preserveOrder(boolean preserveOrder) {
        this.preserveOrder = preserveOrder;
        return this;
    }

    public MessageIntegrationDataBuilder batchingEnabled(boolean batchingEnabled) {
        this.batchingEnabled = batchingEnabled;
        return this;
    }

    public MessageIntegrationDataBuilder maxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
        return this;
    }

    /**
     * Stored as msgHandlerExp here but passed to the record's messageHandlerExp component.
     */
    public MessageIntegrationDataBuilder msgHandlerExp(String msgHandlerExp) {
        this.msgHandlerExp = msgHandlerExp;
        return this;
    }

    public MessageIntegrationDataBuilder publishStatus(String publishStatus) {
        this.publishStatus = publishStatus;
        return this;
    }

    public MessageIntegrationDataBuilder runningStatus(String runningStatus) {
        this.runningStatus = runningStatus;
        return this;
    }

    public MessageIntegrationDataBuilder serviceAccount(Long serviceAccount) {
        this.serviceAccount = serviceAccount;
        return this;
    }

    /**
     * Stored by reference with no copy here or in the record, so later changes to the caller's
     * list are seen by the built record.
     */
    public MessageIntegrationDataBuilder topics(List<String> topics) {
        this.topics = topics;
        return this;
    }

    /**
     * Arguments follow the record's component order, not this class's field order; swapping two
     * same-typed arguments, such as publishStatus and runningStatus, would compile but mix values.
     * A bare new MessageIntegrationDataBuilder("u1").build() throws, listing every required field
     * but uuid.
     */
    public MessageIntegrationData build() {
        return new MessageIntegrationData(uuid, name, connectedSystemUuid, consumerGroupId, offsetResetStrategy, messageKeyFormat,
            messageValueFormat, messageHeaderFormat, filterExp, preserveOrder, batchingEnabled, isMsgBodyUsedInFilterExp,
            publishStatus, runningStatus, msgHandlerExp, serviceAccount, topics, maxBatchSize);
    }
}
