/*
 * Spring wiring for the Kafka message integration feature, building each service by hand from its
 * collaborators. Persistence feeds MessageExecutorDataService into
 * MessageIntegrationDataServiceImpl, which the consumer factory and the shutdown manager share.
 * The factory feeds ConsumerService, and that single ConsumerService is injected into the startup
 * initializer, the request processor and the shutdown manager. The expression evaluator feeds the
 * pipeline factory, which both the live request processor and the test consumption service use.
 * The remaining beans expose message executors as typed entity objects and provide service account
 * lookup.
 */
package com.torneno.message.integrations.kafka.config;

import com.appian.kafka.KafkaInAeSpringConfig;
import com.appian.komodo.topology.KafkaTopology;
import com.appian.komodo.util.kafka.TopicManager;
import com.torneno.cache.AppianCacheFactory;
import com.torneno.connectedsystems.ConnectedSystemService;
import com.torneno.connectedsystems.mapping.ConnectedSystemDataMapper;
import com.torneno.core.evaluationstatus.EvaluationStatusService;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.encryption.InternalEncryptionService;
import com.torneno.features.FeatureToggleClient;
import com.torneno.group.audit.UserUuidRetriever;
import com.torneno.group.audit.eventobservers.GroupAuditAdaptersSpringConfig;
import com.torneno.message.integrations.kafka.consumer.ConsumerService;
import com.torneno.message.integrations.kafka.consumer.KafkaParallelConsumerFactory;
import com.torneno.message.integrations.kafka.designobject.persistence.MessageExecutorPersistenceSpringConfig;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.message.integrations.kafka.evaluator.MessageExecutorExpressionEvaluator;
import com.torneno.message.integrations.kafka.object.MessageExecutorEntityObjectType;
import com.torneno.message.integrations.kafka.object.MessageExecutorPropertiesToDictionaryTransformer;
import com.torneno.message.integrations.kafka.pipeline.MessageProcessorPipelineFactory;
import com.torneno.message.integrations.kafka.services.IntegrationRequestProcessor;
import com.torneno.message.integrations.kafka.services.IntegrationRequestProcessorImpl;
import com.torneno.message.integrations.kafka.services.KafkaConnectedSystemService;
import com.torneno.message.integrations.kafka.services.KafkaConnectedSystemServiceImpl;
import com.torneno.message.integrations.kafka.services.KafkaTopicService;
import com.torneno.message.integrations.kafka.services.MessageIntegrationDataService;
import com.torneno.message.integrations.kafka.services.MessageIntegrationDataServiceImpl;
import com.torneno.message.integrations.kafka.shutdown.MessageIntegrationsKafkaShutdownManager;
import com.torneno.message.integrations.kafka.startup.ActiveIntegrationsInitializer;
import com.torneno.message.integrations.kafka.startup.MessageIntegrationsKafkaInitializer;
import com.torneno.message.integrations.kafka.testconsumption.TestConsumptionRequestCache;
import com.torneno.message.integrations.kafka.testconsumption.TestConsumptionService;
import com.torneno.message.integrations.kafka.testconsumption.TestConsumptionServiceImpl;
import com.torneno.message.integrations.kafka.util.ServiceAccountUtil;
import com.torneno.record.ui.DesignObjectOpaqueUrlBuilder;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.tracing.SafeTracer;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The three imported configurations add their beans to this context, so dependencies declared
 * below can be resolved from them.
 */
@Configuration
@Import({KafkaInAeSpringConfig.class, MessageExecutorPersistenceSpringConfig.class, GroupAuditAdaptersSpringConfig.class})
public class MessageIntegrationsSpringConfig {

  // Bean name used with @Qualifier to pick one particular KafkaTopology bean when more than one is
  // present.
  private static final String APPIAN_TOPOLOGY = "appianTopology";

  // The bean name messageIntegrationsTopicManager differs from the returned initializer type, so
  // any lookup by name must use the method name. The initializer gets the same ConsumerService and
  // IntegrationRequestProcessor singletons that other beans here receive.
  @Bean
  public MessageIntegrationsKafkaInitializer messageIntegrationsTopicManager(
          TopicManager topicManager,
          FeatureToggleClient featureToggleClient,
          @Qualifier(APPIAN_TOPOLOGY) KafkaTopology topologySettings,
          ConsumerService consumerService,
          IntegrationRequestProcessor integrationRequestProcessor
  ) {
    return new MessageIntegrationsKafkaInitializer(
      topicManager,
      featureToggleClient,
      topologySettings,
      consumerService,
      integrationRequestProcessor
    );
  }

  // @Bean methods give singletons by default, so every bean taking a ConsumerService shares this
  // one instance. ConsumerService also keeps its runners in a static map, so runner state is
  // shared even across instances.
  @Bean
  public ConsumerService consumerService(KafkaParallelConsumerFactory kafkaParallelConsumerFactory) {
    return new ConsumerService(kafkaParallelConsumerFactory);
  }

  // Registered under the name kafkaConsumerFactory. The data service is passed through to each
  // ConsumerRunner so that a failing runner can record an error status.
  @Bean
  public KafkaParallelConsumerFactory kafkaConsumerFactory(MessageIntegrationDataService messageIntegrationDataService) {
    return new KafkaParallelConsumerFactory(messageIntegrationDataService);
  }

  @Bean
  public MessageIntegrationDataService messageIntegrationDataService(MessageExecutorDataService messageExecutorDataService) {
    return new MessageIntegrationDataServiceImpl(messageExecutorDataService);
  }

  // Combines connected system lookup, data mapping and internal decryption into the service that
  // resolves Kafka connection data.
  @Bean
  public KafkaConnectedSystemService kafkaConnectedSystemService(ConnectedSystemService csService,
                                                                 ConnectedSystemDataMapper csDataMapper, InternalEncryptionService encryptionService) {
    return new KafkaConnectedSystemServiceImpl(csService, csDataMapper, encryptionService);
  }

  @Bean
  public KafkaTopicService kafkaTopicService(KafkaConnectedSystemService kafkaConnectedSystemService) {
    return new KafkaTopicService(kafkaConnectedSystemService);
  }

  // Bean name integrationDataProcessorService. It pulls the connected system, data, consumer and
  // pipeline services together, so it depends on most of the beans above.
  @Bean
  public IntegrationRequestProcessor
  integrationDataProcessorService(KafkaConnectedSystemService kafkaConnectedSystemService,
                                  MessageIntegrationDataService messageIntegrationDataService,
                                  ConsumerService consumerService,
                                  MessageProcessorPipelineFactory pipelineFactory) {
    return new IntegrationRequestProcessorImpl(kafkaConnectedSystemService, messageIntegrationDataService, consumerService, pipelineFactory);
  }

  // Uses the same ConsumerService as the processor above, so it can reach the runners that startup
  // registered.
  @Bean
  public MessageIntegrationsKafkaShutdownManager messageIntegrationsKafkaShutdownManager(
          ConsumerService consumerService,
          MessageIntegrationDataService messageIntegrationDataService) {
    return new MessageIntegrationsKafkaShutdownManager(consumerService, messageIntegrationDataService);
  }

  @Bean
  public MessageExecutorExpressionEvaluator messageExecutorExpressionEvaluator(SafeTracer safeTracer, EvaluationStatusService evaluationStatusService) {
    return new MessageExecutorExpressionEvaluator(safeTracer, evaluationStatusService);
  }

  // One pipeline factory serves both live consumption through the request processor and test
  // consumption.
  @Bean
  public MessageProcessorPipelineFactory pipelineFactory(MessageExecutorExpressionEvaluator evaluator, UserService userService) {
    return new MessageProcessorPipelineFactory(evaluator, userService);
  }

  @Bean
  public ActiveIntegrationsInitializer activeIntegrationsInitializer(
          IntegrationRequestProcessor integrationRequestProcessor, FeatureToggleClient featureToggleClient) {
    return new ActiveIntegrationsInitializer(integrationRequestProcessor, featureToggleClient);
  }

  // The cache comes from the static AppianCacheFactory singleton, not from an injected bean.
  @Bean
  public TestConsumptionRequestCache testConsumptionRequestCache() {
    return new TestConsumptionRequestCache(AppianCacheFactory.getInstance());
  }

  // Test consumption uses the shared pipeline factory and request cache but no ConsumerService, so
  // it stays apart from the registered live consumers.
  @Bean
  public TestConsumptionService testConsumptionService(
          KafkaConnectedSystemService kafkaConnectedSystemService,
          MessageProcessorPipelineFactory pipelineFactory, TestConsumptionRequestCache testConsumptionRequestCache) {
    return new TestConsumptionServiceImpl(kafkaConnectedSystemService, pipelineFactory, testConsumptionRequestCache);
  }

  @Bean
  public MessageExecutorPropertiesToDictionaryTransformer messageExecutorPropertiesToDictionaryTransformer(
          DesignObjectOpaqueUrlBuilder designObjectOpaqueUrlBuilder, SettingsProvider settingsProvider) {
    return new MessageExecutorPropertiesToDictionaryTransformer(designObjectOpaqueUrlBuilder, settingsProvider);
  }

  // Exposes message executor records as an entity object type, and uses the transformer above to
  // turn their properties into dictionaries.
  @Bean
  public MessageExecutorEntityObjectType messageExecutorEntityObjectType(
          MessageExecutorDataService messageExecutorDataService,
          MessageExecutorPropertiesToDictionaryTransformer messageExecutorPropertiesToDictionaryTransformer,
          TypeService typeService, UserService userService) {
    return new MessageExecutorEntityObjectType(
            messageExecutorDataService, messageExecutorPropertiesToDictionaryTransformer, typeService, userService);
  }

  @Bean
  public ServiceAccountUtil serviceAccountUtil(UserService userService, UserUuidRetriever userUuidRetriever){
    return new ServiceAccountUtil(userService, userUuidRetriever);
  }
}
