/*
 * Publishes an IntegrationRequest as JSON to the integrations topic, keyed by its integration
 * UUID. Each publish first checks the feature toggle, then serializes the request, then gets a
 * fresh producer from the factory. It sends, flushes, waits a bounded time for the broker's
 * acknowledgement, and closes the producer. Every failure is logged and rethrown as an
 * IntegrationDataProducerException carrying one ErrorMessage.
 */
package com.torneno.message.integrations.producer;

import static com.torneno.message.integrations.MessageIntegrationConstants.INTEGRATIONS_TOPIC;
import static com.torneno.message.integrations.MessageIntegrationsFeatureToggleSpringConfig.MSG_PROCESSOR_FT_KEY;

import com.torneno.features.FeatureToggleClient;
import com.torneno.message.integrations.MessageIntegrationConstants;
import com.torneno.message.integrations.exceptions.ErrorMessage;
import com.torneno.message.integrations.exceptions.IntegrationDataProducerException;
import com.torneno.message.integrations.model.IntegrationRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageIntegrationProducerImpl implements MessageIntegrationProducer {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageIntegrationProducerImpl.class);

    private final ObjectMapper objectMapper;
    private final MessageIntegrationProducerFactory messageIntegrationProducerFactory;
    private final FeatureToggleClient featureToggleClient;


    public MessageIntegrationProducerImpl(MessageIntegrationProducerFactory messageIntegrationProducerFactory,
                                          FeatureToggleClient featureToggleClient) {
        this.messageIntegrationProducerFactory = messageIntegrationProducerFactory;
        this.featureToggleClient = featureToggleClient;
        // One mapper is created per publisher and reused for every request.
        this.objectMapper = new ObjectMapper();
    }

    @Override
    public void publishIntegrationDefinition(IntegrationRequest messageRequest) throws IntegrationDataProducerException {
        // Checked on every call before any other work, so nothing is serialized or sent while the
        // toggle is off.
        if (!featureToggleClient.isFeatureEnabled(MSG_PROCESSOR_FT_KEY)) {
            LOGGER.error("Posting integration message for UUID [{}] to [{}] topic failed", messageRequest.integrationUuid(), INTEGRATIONS_TOPIC);
            throw new IntegrationDataProducerException(ErrorMessage.FT_DISABLED);
        }

        String data;
        // Stays null until the factory returns a producer, so the catch block below closes only a
        // producer that exists.
        KafkaProducer<String, String> producer = null;
        try {
            data = objectMapper.writeValueAsString(messageRequest);
        } catch (JsonProcessingException e) {
            LOGGER.error("Parsing integration request [{}] failed", messageRequest, e);
            throw new IntegrationDataProducerException(ErrorMessage.INTEGRATION_DATA_PARSING_FAILED);
        }

        try {
            producer = messageIntegrationProducerFactory.getKafkaProducer();
            // With the UUID as key, Kafka's default partitioner sends all records for one
            // integration to the same partition.
            ProducerRecord<String, String> record = new ProducerRecord<>(INTEGRATIONS_TOPIC, messageRequest.integrationUuid(), data);
            Future<RecordMetadata> send = producer.send(record);
            // Pushes the buffered record out now, so the bounded wait below waits on the broker
            // rather than on batching; the producer's delivery timeout bounds the flush itself.
            producer.flush();
            // Waits at most 10 seconds. A timeout, a failed send or an interruption throws out of
            // get, and the catch below handles it.
            RecordMetadata metaData = send.get(MessageIntegrationConstants.PRODUCER_REQUEST_TIMEOUT, TimeUnit.SECONDS);
            LOGGER.info("Kafka Record sent for Integration UUID [{}] to partition [{}] in topic [{}] with offset [{}]",
                    messageRequest.integrationUuid(), metaData.partition(), INTEGRATIONS_TOPIC, metaData.offset());
            // Closed here on success and in the catch on failure, since each publish gets its own
            // producer.
            producer.close();
        } catch (Exception e) {
            if (producer != null) {
                producer.close();
            }
            LOGGER.error("Posting integration message [{}] to [{}] topic failed", data, INTEGRATIONS_TOPIC, e);
            throw new IntegrationDataProducerException(ErrorMessage.INTEGRATION_DATA_PUBLISH_FAILED);
        }
    }
}
