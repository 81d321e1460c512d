/*
 * Contract for publishing an IntegrationRequest; any failure is reported as a checked
 * IntegrationDataProducerException, not through a return value.
 */
package com.torneno.message.integrations.producer;

import com.torneno.message.integrations.exceptions.IntegrationDataProducerException;
import com.torneno.message.integrations.model.IntegrationRequest;

public interface MessageIntegrationProducer {
    void publishIntegrationDefinition(IntegrationRequest messageRequest) throws IntegrationDataProducerException;
}
