/*
 * Drives the lifecycle of Kafka consumers for message integrations and records each outcome as a
 * publish status and a running status. Single requests arrive through process, which sends
 * activation and deactivation requests to separate handlers. processActiveIntegrations instead
 * reloads every active integration and activates each one in turn. Both activation paths share
 * activateIntegrationConsumers, which resolves the connected system, probes the broker, builds the
 * consumer config and a processing pipeline, then creates and starts consumers before marking the
 * integration ACTIVATED and RUNNING. Failures become a failed status in the integration data
 * service, and single requests also rethrow them so the caller sees them.
 */
package com.torneno.message.integrations.kafka.services;

import com.torneno.message.integrations.kafka.consumer.ConsumerService;
import com.torneno.message.integrations.kafka.exceptions.ErrorMessage;
import com.torneno.message.integrations.kafka.exceptions.IntegrationMessageProcessingException;
import com.torneno.message.integrations.kafka.model.ConsumerConfigRequest;
import com.torneno.message.integrations.kafka.model.KafkaConnectedSystemData;
import com.torneno.message.integrations.kafka.model.MessageIntegrationData;
import com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum;
import com.torneno.message.integrations.kafka.monitor.MessageIntegrationsMetricsLogger;
import com.torneno.message.integrations.kafka.pipeline.MessageProcessorPipelineFactory;
import com.torneno.message.integrations.kafka.processor.ExternalMessageProcessor;
import com.torneno.message.integrations.kafka.util.IntegrationDataToConsumerConfigMapper;
import com.torneno.message.integrations.model.IntegrationRequest;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.message.integrations.model.RunningStatus;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntegrationRequestProcessorImpl implements IntegrationRequestProcessor {
  private static final Logger LOGGER = LoggerFactory.getLogger(IntegrationRequestProcessorImpl.class);
  private final KafkaConnectedSystemService connectedSystemService;
  private final MessageIntegrationDataService messageIntegrationDataService;
  private final ConsumerService consumerService;
  private final MessageProcessorPipelineFactory pipelineFactory;

  public IntegrationRequestProcessorImpl(
      KafkaConnectedSystemService connectedSystemService,
      MessageIntegrationDataService integrationDataService,
      ConsumerService consumerService,
      MessageProcessorPipelineFactory pipelineFactory) {
    this.connectedSystemService = connectedSystemService;
    this.messageIntegrationDataService = integrationDataService;
    this.consumerService = consumerService;
    this.pipelineFactory = pipelineFactory;
  }

  @Override
  public void process(IntegrationRequest integrationRequest) {
    LOGGER.info("Processing integration request [{}]", integrationRequest);

    // Only the two in-progress statuses are handled; a request with any other status is logged and
    // otherwise ignored.
    if(integrationRequest.status() == PublishStatus.ACTIVATION_IN_PROGRESS) {
      processActivationMessage(integrationRequest);
    } else if (integrationRequest.status() == PublishStatus.DEACTIVATION_IN_PROGRESS) {
      processDeactivationMessage(integrationRequest);
    }
  }

  @Override
  public void processActiveIntegrations() {
    List<MessageIntegrationData> activeIntegrations;
    // A failed lookup is logged and ends the run without changing any integration's status, since
    // there is no list to iterate.
    try {
      //fetching all active integration data from db
      activeIntegrations = this.messageIntegrationDataService.getAllActive();
    } catch (Exception ex) {
      LOGGER.error("Exception fetching active integrations", ex);
      return;
    }

    if(activeIntegrations.isEmpty()) {
      LOGGER.info("No active message integration found");
      return;
    }

    LOGGER.info("count of active message integrations found [{}]", activeIntegrations.size());

    for(MessageIntegrationData integrationData: activeIntegrations) {
      // Each integration is activated in its own try block, so a broken broker or config marks
      // only that integration as CONSUMER_ERROR and the loop moves on to the rest. Unlike a single
      // activation request, nothing is rethrown here and no activation latency is recorded.
      try {
        activateIntegrationConsumers(integrationData);

      } catch (Exception ex) {
        LOGGER.error("Exception creating consumers for active integration [{}]", integrationData, ex);
        // If any error on Consumer creation we will update the publish status to CONSUMER_ERROR on MessageExecutorEntity
        this.messageIntegrationDataService
            .updatePublishAndRunningStatus(integrationData.uuid(), PublishStatus.CONSUMER_ERROR, RunningStatus.NOT_RUNNING);
      }
    }
  }

  private void processActivationMessage(IntegrationRequest integrationRequest) {
    // Started before the data lookup, so the logged CONSUMER_ACTIVATION_TIME covers the fetch, the
    // broker probe and consumer start-up; the finally block records it on both success and
    // failure.
    StopWatch sw = StopWatch.createStarted();

    try {
      MessageIntegrationData messageIntegrationData = this.getMessageIntegrationData(integrationRequest);
      activateIntegrationConsumers(messageIntegrationData);

    } catch (Exception ex) {
      // Catches every failure, including INTEGRATION_DATA_NOT_FOUND from the lookup. Each one ends
      // as ACTIVATION_FAILED and NOT_RUNNING and is rethrown wrapped as
      // EXECUTOR_ACTIVATION_FAILED, with the cause attached.
      LOGGER.error("Processing integration activation request [{}] failed", integrationRequest, ex);

      // send status to message executor for updating the database
      this.messageIntegrationDataService.updatePublishAndRunningStatus(integrationRequest.integrationUuid(), PublishStatus.ACTIVATION_FAILED, RunningStatus.NOT_RUNNING);

      throw new IntegrationMessageProcessingException(ErrorMessage.EXECUTOR_ACTIVATION_FAILED, ex);

    } finally {
      // record time for finding the consumer and create/start consumers
      MessageIntegrationsMetricsLogger.logLatency(MessageIntegrationMetricsEnum.CONSUMER_ACTIVATION_TIME, sw, integrationRequest.integrationUuid());
    }
  }

  /**
   * The steps run in a fixed order. The broker probe comes before consumer creation, so an
   * unreachable broker or one with no topics fails before any consumer exists, and
   * ACTIVATED/RUNNING is written only after startConsumers returns. Any exception escapes to the
   * caller, which chooses the failure status.
   */
  private void activateIntegrationConsumers(MessageIntegrationData messageIntegrationData) throws ExecutionException, InterruptedException, TimeoutException {
    // Get connection details from CS
    KafkaConnectedSystemData kafkaConnectedSystemData = connectedSystemService.get(messageIntegrationData.connectedSystemUuid());

    // Check if broker is reachable
    checkIfBrokerIsReachable(kafkaConnectedSystemData);

    // create consumer configuration to be used for starting a consumer
    ConsumerConfigRequest consumerConfigRequest =
        IntegrationDataToConsumerConfigMapper.map(kafkaConnectedSystemData, messageIntegrationData);

    // set the message processing pipeline to be used by the external consumer
    ExternalMessageProcessor messageProcessor = new ExternalMessageProcessor(pipelineFactory, messageIntegrationData);

    // create and start the consumers for integration data
    consumerService.createConsumers(consumerConfigRequest, messageProcessor);
    consumerService.startConsumers(messageIntegrationData.uuid());

    // store running status in db
    this.messageIntegrationDataService
        .updatePublishAndRunningStatus(messageIntegrationData.uuid(), PublishStatus.ACTIVATED, RunningStatus.RUNNING);

    LOGGER.info("Consumers successfully created for integration uuid [{}]", messageIntegrationData.uuid());
  }

  /**
   * Throws exception if broker isn't reachable or there are no topics
   *
   * @param kafkaConnectedSystemData: used to connect to bootstrap server
   * @throws ExecutionException,InterruptedException,TimeoutException
   */
  private void checkIfBrokerIsReachable(KafkaConnectedSystemData kafkaConnectedSystemData)
      throws ExecutionException, InterruptedException, TimeoutException {
    // The returned topic set is discarded; only the exceptions for an unreachable broker, a
    // timeout or an empty topic list matter here.
    KafkaTopicService.getTopicsFromKafkaConnectedSystem(kafkaConnectedSystemData);
  }

  private MessageIntegrationData getMessageIntegrationData(IntegrationRequest integrationRequest) {
    // Get Integration configuration data from DB as MessageIntegrationData
    StopWatch timer = StopWatch.createStarted();
    MessageIntegrationData messageIntegrationData = this.messageIntegrationDataService.get(integrationRequest.integrationUuid());
    // A missing record bumps INTEGRATION_DATA_FETCH_FAILURE and throws. The timer is stopped only
    // after this check, so INTEGRATION_LATENCY is logged only for successful lookups.
    if (messageIntegrationData == null) {
      MessageIntegrationsMetricsLogger.incCount(MessageIntegrationMetricsEnum.INTEGRATION_DATA_FETCH_FAILURE, integrationRequest.integrationUuid());
      LOGGER.error("message integration data not found for integration uuid [{}]", integrationRequest.integrationUuid());
      throw new IntegrationMessageProcessingException(ErrorMessage.INTEGRATION_DATA_NOT_FOUND);
    }
    timer.stop();
    MessageIntegrationsMetricsLogger.logLatency(MessageIntegrationMetricsEnum.INTEGRATION_LATENCY, timer);
    LOGGER.info("Retrieved message integration data [{}] for integration uuid [{}]", messageIntegrationData, integrationRequest.integrationUuid());

    return messageIntegrationData;
  }

  private void processDeactivationMessage(IntegrationRequest integrationRequest) {
    try {
      // Closing comes before the status write, so DEACTIVATED/NOT_RUNNING is stored only after the
      // close call returns without error.
      consumerService.closeExistingConsumersIfAvailable(integrationRequest.integrationUuid());

      this.messageIntegrationDataService
          .updatePublishAndRunningStatus(integrationRequest.integrationUuid(), PublishStatus.DEACTIVATED, RunningStatus.NOT_RUNNING);

      LOGGER.info("Consumers deactivated for integration uuid [{}]", integrationRequest.integrationUuid());

    } catch (Exception ex) {
      // On failure the integration is recorded as DEACTIVATION_FAILED but still RUNNING, because
      // its consumers may not have been closed. The original exception is rethrown unwrapped,
      // unlike on the activation path.
      LOGGER.error("Processing integration de-activation request [{}] failed", integrationRequest, ex);

      this.messageIntegrationDataService
          .updatePublishAndRunningStatus(integrationRequest.integrationUuid(), PublishStatus.DEACTIVATION_FAILED, RunningStatus.RUNNING);

      throw ex;
    }
  }
}
