/*
 * Contract for test consumption: start a run and get its UUID, then use that UUID to query
 * progress, fetch the result summary or request a stop.
 */
package com.torneno.message.integrations.kafka.testconsumption;

import com.torneno.message.integrations.kafka.exceptions.TestConsumptionException;
import com.torneno.message.integrations.kafka.model.MessageIntegrationData;
import com.torneno.message.integrations.kafka.model.TestConsumptionResultSummary;

public interface TestConsumptionService {
  String initiateConnection(MessageIntegrationData requestData)
      throws TestConsumptionException;

  ConsumptionProgressResponse getProgress(String testConsumptionUuid);

  TestConsumptionResultSummary getResultSummary(String testConsumptionUuid);

  boolean stopConsumption(String testConsumptionUuid);
}
