package com.torneno.message.integrations.kafka.model;

import java.util.List;

/**
 * Data structure to encapsulate a consumer configuration request.
 */
public record ConsumerConfigRequest(KafkaConnectedSystemData csData,
                                    String mpdId,
                                    List<String> topicList,
                                    String groupId,
                                    String clientId,
                                    String offsetResetConfig,
                                    boolean preserveOrder,
                                    int consumerCount) {
}
