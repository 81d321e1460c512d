/*
 * Turns a ConsumerConfigRequest into java.util.Properties for a KafkaConsumer. Fixed settings from
 * MessageIntegrationConfiguration are applied first, then connection and identity values from the
 * request, then the connected system's authentication settings. The test consumption variant
 * reuses the same build and lowers max.poll.records afterwards.
 */
package com.torneno.message.integrations.kafka.consumer;

import static com.torneno.message.integrations.kafka.config.MessageIntegrationConfiguration.CLIENT_DNS_LOOKUP;
import static com.torneno.message.integrations.kafka.config.MessageIntegrationConfiguration.ENABLE_AUTO_COMMIT_CONFIG;
import static com.torneno.message.integrations.kafka.config.MessageIntegrationConfiguration.HEARTBEAT_INTERVAL_MS_CONFIG;
import static com.torneno.message.integrations.kafka.config.MessageIntegrationConfiguration.ISOLATION_LEVEL_CONFIG;
import static com.torneno.message.integrations.kafka.config.MessageIntegrationConfiguration.MAX_POLL_INTERVAL_MS_CONFIG;
import static com.torneno.message.integrations.kafka.config.MessageIntegrationConfiguration.MAX_POLL_RECORDS_CONFIG;
import static com.torneno.message.integrations.kafka.config.MessageIntegrationConfiguration.SESSION_TIMEOUT_MS_CONFIG;
import static com.torneno.message.integrations.kafka.config.MessageIntegrationConfiguration.TEST_MSG_CONS_MAX_POLL_RECORDS_CONFIG;

import com.torneno.message.integrations.kafka.model.ConsumerConfigRequest;

import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;

public final class ConsumerPropertiesBuilder {
    private ConsumerPropertiesBuilder() {
        //Private constructor because this is a utility class
    }

    /**
     * Order matters: authentication is applied last, so it sees and can replace any key set by the
     * two earlier steps. Fails with an exception if the request has no csData or authentication
     * config.
     */
    public static Properties buildProperties(ConsumerConfigRequest consumerConfigRequest) {
        Properties consumerConfig = new Properties();
        setBasicKafkaProperties(consumerConfig);
        setCustomProperties(consumerConfig, consumerConfigRequest);
        consumerConfigRequest.csData().authenticationConfig().applyProperties(consumerConfig);
        return consumerConfig;
    }

    /**
     * Builds the normal properties and then overwrites max.poll.records, so the result changes
     * from "500" to "10" while all other keys stay the same.
     */
    public static Properties buildPropertiesForTestConsumption(ConsumerConfigRequest consumerConfigRequest) {
        Properties consumerConfig = buildProperties(consumerConfigRequest);
        consumerConfig.setProperty(ConsumerConfig.MAX_POLL_RECORDS_CONFIG, TEST_MSG_CONS_MAX_POLL_RECORDS_CONFIG);
        return consumerConfig;
    }

    /**
     * Values come from constants, so every consumer built here has these same settings.
     * Auto-commit is off because offsets are committed by the parallel consumer's commit mode.
     */
    private static void setBasicKafkaProperties(Properties consumerConfig) {
        consumerConfig.setProperty(ConsumerConfig.ISOLATION_LEVEL_CONFIG, ISOLATION_LEVEL_CONFIG);
        consumerConfig.setProperty(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, ENABLE_AUTO_COMMIT_CONFIG);
        consumerConfig.setProperty(ConsumerConfig.SESSION_TIMEOUT_MS_CONFIG, SESSION_TIMEOUT_MS_CONFIG);
        consumerConfig.setProperty(ConsumerConfig.HEARTBEAT_INTERVAL_MS_CONFIG, HEARTBEAT_INTERVAL_MS_CONFIG);
        // With 300000 ms (five minutes), Kafka removes the consumer from its group if poll is not
        // called within that time.
        consumerConfig.setProperty(ConsumerConfig.MAX_POLL_INTERVAL_MS_CONFIG, MAX_POLL_INTERVAL_MS_CONFIG);
        consumerConfig.setProperty(ConsumerConfig.MAX_POLL_RECORDS_CONFIG, MAX_POLL_RECORDS_CONFIG);
        consumerConfig.setProperty(ConsumerConfig.CLIENT_DNS_LOOKUP_CONFIG, CLIENT_DNS_LOOKUP);
    }

    private static void setCustomProperties(Properties consumerConfig, ConsumerConfigRequest consumerConfigRequest) {
        consumerConfig.setProperty(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, consumerConfigRequest.csData().bootstrapServers());
        // put with a Class value is used because setProperty only takes strings. Kafka accepts
        // either a class or a class name here, and keys and values stay raw byte arrays for the
        // processor to decode.
        consumerConfig.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, ByteArrayDeserializer.class);
        consumerConfig.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, ByteArrayDeserializer.class);
        // Every consumer built from one request gets the same group id, so Kafka divides the topic
        // partitions among them.
        consumerConfig.setProperty(ConsumerConfig.GROUP_ID_CONFIG, consumerConfigRequest.groupId());
        consumerConfig.setProperty(ConsumerConfig.CLIENT_ID_CONFIG, consumerConfigRequest.clientId());
        // Used only when the group has no committed offset for a partition. The request's value
        // decides whether reading starts from the earliest or the latest record.
        consumerConfig.setProperty(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, consumerConfigRequest.offsetResetConfig());
    }

}
