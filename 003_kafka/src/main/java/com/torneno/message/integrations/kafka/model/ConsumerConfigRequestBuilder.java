/*
 * Collects the inputs for a ConsumerConfigRequest: the four constructor arguments are fixed, the
 * rest come from optional setters that return the builder for chaining, and build copies every
 * field into the record in its component order.
 */
package com.torneno.message.integrations.kafka.model;

import java.util.List;

/**
 * Builder Object for {@link ConsumerConfigRequest}
 */
public class ConsumerConfigRequestBuilder {
    private final KafkaConnectedSystemData csData;
    private final List<String> topicList;
    private final String groupId;
    private final String mpdId;
    private String clientId;
    private String offsetResetConfig;
    private boolean preserveOrder;
    private int consumerCount;

    public ConsumerConfigRequestBuilder(KafkaConnectedSystemData csData,
                                        List<String> topicList,
                                        String groupId,
                                        String mpdId) {
        // A consumer count of 1 is the default when consumerCount is never called; clientId and
        // offsetResetConfig stay null and preserveOrder stays false.
        this.consumerCount = 1;
        this.csData = csData;
        this.topicList = topicList;
        this.groupId = groupId;
        this.mpdId = mpdId;
    }

    public ConsumerConfigRequestBuilder consumerCount(int consumerCount) {
        this.consumerCount = consumerCount;
        return this;
    }

    public ConsumerConfigRequestBuilder clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public ConsumerConfigRequestBuilder offsetResetConfig(String offsetResetConfig) {
        this.offsetResetConfig = offsetResetConfig;
        return this;
    }

    public ConsumerConfigRequestBuilder preserveOrder(boolean preserveOrder) {
        this.preserveOrder = preserveOrder;
        return this;
    }

    /**
     * Performs no checks, so a null topic list or a zero count passes through unchanged.
     */
    public ConsumerConfigRequest build() {
        return new ConsumerConfigRequest(csData, mpdId, topicList, groupId, clientId, offsetResetConfig, preserveOrder,
            consumerCount);
    }
}
