/*
 * Creates a Kafka consumer of byte arrays for test consumption of an integration. The integration
 * data is mapped to a test consumer config request, turned into properties and passed to the
 * KafkaConsumer constructor.
 */
package com.torneno.message.integrations.kafka.util;

import com.torneno.message.integrations.kafka.consumer.ConsumerPropertiesBuilder;
import com.torneno.message.integrations.kafka.exceptions.ErrorMessage;
import com.torneno.message.integrations.kafka.exceptions.TestConsumptionException;
import com.torneno.message.integrations.kafka.model.ConsumerConfigRequest;
import com.torneno.message.integrations.kafka.model.KafkaConnectedSystemData;
import com.torneno.message.integrations.kafka.model.MessageIntegrationData;

import java.util.Properties;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TestConsumptionConsumerUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(TestConsumptionConsumerUtil.class);

    private TestConsumptionConsumerUtil() {
    }

    public static KafkaConsumer<byte[], byte[]> getConsumer(KafkaConnectedSystemData kafkaConnectedSystemData,
                                                          MessageIntegrationData integrationData) throws TestConsumptionException {
        // Any exception in these three steps is logged with the integration data and rethrown as a
        // TestConsumptionException that carries the consumer-creation error and the original
        // message.
        try {
            final ConsumerConfigRequest consumerConfigRequest =
                    IntegrationDataToConsumerConfigMapper.mapForTestConsumption(kafkaConnectedSystemData, integrationData);
            final Properties properties = ConsumerPropertiesBuilder.buildPropertiesForTestConsumption(consumerConfigRequest);
            // The returned consumer is not closed here, so the caller must close it.
            return new KafkaConsumer<>(properties);
        } catch (Exception e) {
            LOGGER.error("Exception creating consumer creation for integration data [{}]", integrationData, e);
            throw new TestConsumptionException(ErrorMessage.TEST_CONSUMPTION_CONSUMER_CREATION_FAILED,
                    e.getMessage());
        }
    }


}
