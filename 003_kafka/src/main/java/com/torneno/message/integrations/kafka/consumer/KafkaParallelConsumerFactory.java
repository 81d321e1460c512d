/*
 * Builds one ConsumerRunner per call. Each call creates a fresh KafkaConsumer from the request's
 * properties and wraps it in a Confluent parallel stream processor with fixed concurrency,
 * batching and commit settings. The chosen ordering follows the request's preserveOrder flag. The
 * shared data service goes to every runner so it can record a consumer error.
 */
package com.torneno.message.integrations.kafka.consumer;

import static com.torneno.message.integrations.kafka.config.MessageIntegrationConfiguration.MAX_CONCURRENCY;
import static com.torneno.message.integrations.kafka.config.MessageIntegrationConfiguration.PARALLEL_CONSUMER_BATCH_SIZE;
import static io.confluent.parallelconsumer.ParallelConsumerOptions.CommitMode.PERIODIC_CONSUMER_SYNC;
import static io.confluent.parallelconsumer.ParallelConsumerOptions.ProcessingOrder.KEY;
import static io.confluent.parallelconsumer.ParallelConsumerOptions.ProcessingOrder.UNORDERED;

import com.torneno.message.integrations.kafka.model.ConsumerConfigRequest;
import com.torneno.message.integrations.kafka.processor.MessageProcessor;
import com.torneno.message.integrations.kafka.services.MessageIntegrationDataService;

import io.confluent.parallelconsumer.ParallelConsumerOptions;
import io.confluent.parallelconsumer.ParallelStreamProcessor;

import java.util.Properties;

import org.apache.kafka.clients.consumer.KafkaConsumer;

public class KafkaParallelConsumerFactory {

    private final MessageIntegrationDataService messageIntegrationDataService;


    public KafkaParallelConsumerFactory(MessageIntegrationDataService messageIntegrationDataService) {
        this.messageIntegrationDataService = messageIntegrationDataService;
    }

    public ConsumerRunner createConsumer(ConsumerConfigRequest consumerConfigRequest, MessageProcessor processor) {

        // New Properties and a new KafkaConsumer on each call, so every runner owns its own client
        // in the shared consumer group.
        final Properties consumerConfig = ConsumerPropertiesBuilder.buildProperties(consumerConfigRequest);

        KafkaConsumer<byte[], byte[]> kafkaConsumer = new KafkaConsumer<>(consumerConfig);

        final ParallelConsumerOptions<byte[], byte[]> options = ParallelConsumerOptions.<byte[], byte[]>builder()
                .consumer(kafkaConsumer)
                .ordering(consumerConfigRequest.preserveOrder() ? KEY : UNORDERED)
                .maxConcurrency(MAX_CONCURRENCY)
                .commitMode(PERIODIC_CONSUMER_SYNC)
                .batchSize(PARALLEL_CONSUMER_BATCH_SIZE)
                .build();

        // Only builds the processor. Nothing is read until ConsumerRunner.run subscribes and
        // polls.
        final ParallelStreamProcessor<byte[], byte[]> parallelConsumer =
                ParallelStreamProcessor.createEosStreamProcessor(options);

        return new ConsumerRunner(parallelConsumer, processor, messageIntegrationDataService, consumerConfigRequest);
    }

}
