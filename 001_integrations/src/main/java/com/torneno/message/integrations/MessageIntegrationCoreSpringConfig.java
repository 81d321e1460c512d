/*
 * Spring configuration that wires the publishing path: a producer factory built from the Kafka
 * topology bean qualified as appianTopology, and a publisher that uses that factory together with
 * the feature toggle client. It imports the feature toggle configuration, so the toggle the
 * publisher checks is defined in the same context.
 */
package com.torneno.message.integrations;

import com.appian.komodo.topology.KafkaTopology;
import com.torneno.features.FeatureToggleClient;
import com.torneno.message.integrations.producer.MessageIntegrationProducer;
import com.torneno.message.integrations.producer.MessageIntegrationProducerFactory;
import com.torneno.message.integrations.producer.MessageIntegrationProducerImpl;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({MessageIntegrationsFeatureToggleSpringConfig.class})
public class MessageIntegrationCoreSpringConfig {

    private static final String APPIAN_TOPOLOGY = "appianTopology";

    // Context startup fails here if the topology yields no bootstrap servers, because the factory
    // constructor throws.
    @Bean
    public MessageIntegrationProducerFactory messageIntegrationProducerFactory(@Qualifier(APPIAN_TOPOLOGY) KafkaTopology topologySettings) {
        return new MessageIntegrationProducerFactory(topologySettings);
    }

    @Bean
    public MessageIntegrationProducer messageIntegrationProducer(MessageIntegrationProducerFactory messageIntegrationProducerFactory,
                                                                 FeatureToggleClient featureToggleClient) {
        return new MessageIntegrationProducerImpl(messageIntegrationProducerFactory, featureToggleClient);
    }

}
