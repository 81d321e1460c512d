/*
 * Builds the Kafka consumer config request for a message integration in two forms, one for its
 * live consumption and one for a test consumption. Both ask for a single consumer and carry over
 * the topics, the integration uuid, order preservation and the offset reset strategy in its string
 * form.
 */
package com.torneno.message.integrations.kafka.util;

import com.torneno.message.integrations.kafka.model.ConsumerConfigRequest;
import com.torneno.message.integrations.kafka.model.ConsumerConfigRequestBuilder;
import com.torneno.message.integrations.kafka.model.KafkaConnectedSystemData;
import com.torneno.message.integrations.kafka.model.MessageIntegrationData;

import java.util.UUID;

public final class IntegrationDataToConsumerConfigMapper {

    private IntegrationDataToConsumerConfigMapper() {
    }

    public static ConsumerConfigRequest map(final KafkaConnectedSystemData connSysData,
                                            final MessageIntegrationData integrationData) {
        // The live consumer reuses the consumer group id as its client id and gets a
        // KafkaConnectedSystemData rebuilt from only the bootstrap servers and authentication
        // config.
        return new ConsumerConfigRequestBuilder(
                new KafkaConnectedSystemData(
                        connSysData.bootstrapServers(),
                        connSysData.authenticationConfig()),
                integrationData.topics(),
                integrationData.consumerGroupId(),
                integrationData.uuid())
                .consumerCount(1)
                .clientId(integrationData.consumerGroupId())
                .preserveOrder(integrationData.preserveOrder())
                .offsetResetConfig(integrationData.offsetResetStrategy().toString())
                .build();
    }

    public static ConsumerConfigRequest mapForTestConsumption(final KafkaConnectedSystemData connSysData,
                                           final MessageIntegrationData integrationData) {
        // A fresh random UUID is added on each call, so group "orders" becomes
        // "orders_TestConsumption-<uuid>" and a test does not join the live group. The client id
        // is the name and uuid joined with no separator.
        return new ConsumerConfigRequestBuilder(
                connSysData,
                integrationData.topics(),
                integrationData.consumerGroupId() + "_TestConsumption-" + UUID.randomUUID(),
                integrationData.uuid())
                .consumerCount(1)
                .clientId(integrationData.name() + integrationData.uuid())
                .preserveOrder(integrationData.preserveOrder())
                .offsetResetConfig(integrationData.offsetResetStrategy().toString())
                .build();
    }
}
