/*
 * Builds Kafka producers from the topology's bootstrap servers. The constructor resolves the
 * servers and fixes the producer settings once. Each call to getKafkaProducer then creates a new
 * producer with string key and value serializers from those settings, so callers own each producer
 * they get and must close it.
 */
package com.torneno.message.integrations.producer;

import com.appian.komodo.topology.KafkaTopology;
import com.appian.komodo.util.kafka.KafkaUtils;
import com.torneno.message.integrations.MessageIntegrationConstants;
import com.torneno.message.integrations.exceptions.ErrorMessage;
import com.torneno.message.integrations.exceptions.MessageExecutorRuntimeException;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageIntegrationProducerFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageIntegrationProducerFactory.class);
    private final Properties producerProperties;

    public MessageIntegrationProducerFactory(KafkaTopology appianTopology) {
        String bootstrapServers = KafkaUtils.getBootstrapServers(appianTopology);
        // An empty or missing server list fails construction at once, so no factory exists without
        // servers.
        if (StringUtils.isEmpty(bootstrapServers)) {
            LOGGER.error("Message Integration Producer creation failed. BootstrapServers property is empty or not found.");
            throw new MessageExecutorRuntimeException(ErrorMessage.INTEGRATION_PRODUCER_CREATION_FAILED);
        }

        this.producerProperties = new Properties();
        this.producerProperties.setProperty("bootstrap.servers", bootstrapServers);
        // With acks=all, a send completes only after all in-sync replicas have the record.
        this.producerProperties.setProperty("acks", "all");
        this.producerProperties.setProperty("client.id", "message.integrations-producer");
        // Sending, flushing and closing wait no longer than a publish may take, also while the
        // broker is slow or unreachable.
        String publishTimeoutMs = String.valueOf(TimeUnit.SECONDS.toMillis(MessageIntegrationConstants.PRODUCER_REQUEST_TIMEOUT));
        // With PRODUCER_REQUEST_TIMEOUT at 10, each of these three settings becomes 10000 ms.
        this.producerProperties.setProperty("max.block.ms", publishTimeoutMs);
        this.producerProperties.setProperty("request.timeout.ms", publishTimeoutMs);
        this.producerProperties.setProperty("delivery.timeout.ms", publishTimeoutMs);
    }
    
    /**
     * Returns a fresh producer on every call; nothing is cached or closed here.
     */
    public KafkaProducer<String, String> getKafkaProducer() {
        return new KafkaProducer<>(producerProperties, new StringSerializer(), new StringSerializer());
    }
    
}
