/*
 * Wires the Message Executor object types, the App Designer filter option and the expression
 * functions, and pulls shared core services in through the imported core config. Each function
 * bean is built from its own service dependencies and then handed to the supplier bean, which keys
 * it by that function's ID. The save type is the only bean here that gets a security role map
 * transformer, which is built inline for the Message Executor type ID.
 */
package com.torneno.message.integrations.kafka.object;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.MessageExecutorConstants;
import com.torneno.expr.server.ServerAPIConverter;
import com.torneno.features.FeatureToggleClient;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorEntityDtoConverter;
import com.torneno.message.integrations.kafka.object.functions.GetTestConsumptionProgress;
import com.torneno.message.integrations.kafka.object.functions.GetTestConsumptionResultSummary;
import com.torneno.message.integrations.kafka.object.functions.GetTopicNames;
import com.torneno.message.integrations.kafka.object.functions.HandleMsgExecStateTransition;
import com.torneno.message.integrations.kafka.object.functions.InitiateTestConsumption;
import com.torneno.message.integrations.kafka.object.functions.MsgExecutorIsNameUniqueFunction;
import com.torneno.message.integrations.kafka.object.functions.StopTestConsumption;
import com.torneno.message.integrations.kafka.services.KafkaTopicService;
import com.torneno.message.integrations.kafka.testconsumption.TestConsumptionService;
import com.torneno.message.integrations.kafka.util.ServiceAccountUtil;
import com.torneno.message.integrations.producer.MessageIntegrationProducer;
import com.torneno.object.action.security.SecurityRoleMapTransformer;
import com.torneno.spring.AppianCoreServicesSpringConfig;
import com.torneno.suiteapi.type.TypeService;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

@Import(AppianCoreServicesSpringConfig.class)
public class MessageExecutorSpringConfig {

  /**
   * The filter option holds only the toggle client, and the flag is checked each time App Designer
   * asks whether the option is enabled.
   */
  @Bean
  public MessageExecutorObjectFilterSupport messageExecutorObjectFilterSupport(FeatureToggleClient featureToggleClient) {
    return new MessageExecutorObjectFilterSupport(featureToggleClient);
  }

  /**
   * The read type gets the type service because it needs it to build TypedValue-backed DTOs.
   */
  @Bean
  public MessageExecutorObjectType messageExecutorObjectType(MessageExecutorDataService messageExecutorDataService,
      TypeService typeService, ServerAPIConverter serverAPIConverter,
      MessageExecutorEntityDtoConverter messageExecutorEntityDtoConverter, ServiceAccountUtil serviceAccountUtil) {
    return new MessageExecutorObjectType(messageExecutorDataService, typeService, serverAPIConverter,
        messageExecutorEntityDtoConverter, serviceAccountUtil);
  }

  @Bean
  public MessageExecutorSaveObjectType messageExecutorSaveObjectType(MessageExecutorDataService messageExecutorDataService,
      ServerAPIConverter serverAPIConverter, MessageExecutorEntityDtoConverter messageExecutorEntityDtoConverter,
      MessageIntegrationProducer messageIntegrationProducer, ServiceAccountUtil serviceAccountUtil) {
    // The transformer maps role keys to roles using the entity's role table and applies to a
    // one-element array holding the Message Executor type ID.
    SecurityRoleMapTransformer securityRoleMapTransformer = new SecurityRoleMapTransformer(
        MessageExecutorEntity.MESSAGE_EXECUTOR_ROLE_KEY_TO_ROLE, new Long[] {Type.getType(MessageExecutorConstants.QNAME).getTypeId()});
    // The transformer is passed to the save type's security base along with the data service.
    return new MessageExecutorSaveObjectType(messageExecutorDataService, serverAPIConverter,
        securityRoleMapTransformer, messageExecutorEntityDtoConverter, messageIntegrationProducer, serviceAccountUtil);
  }

  /**
   * Deletion is configured with the data service alone.
   */
  @Bean
  public MessageExecutorDeleteObjectType messageExecutorDeleteObjectType(MessageExecutorDataService messageExecutorDataService) {
    return new MessageExecutorDeleteObjectType(messageExecutorDataService);
  }

  /**
   * The state transition function gets both the data service and the integration producer, which
   * the save type also publishes through.
   */
  @Bean
  public HandleMsgExecStateTransition handleMsgExecStateTransition(MessageExecutorDataService messageExecutorDataService,
      MessageIntegrationProducer messageIntegrationProducer) {
    return new HandleMsgExecStateTransition(messageExecutorDataService, messageIntegrationProducer);
  }

  @Bean
  public MsgExecutorIsNameUniqueFunction msgExecutorIsNameUniqueFunction(MessageExecutorDataService messageExecutorDataService) {
    return new MsgExecutorIsNameUniqueFunction(messageExecutorDataService);
  }

  /**
   * Topic name lookup is built on the Kafka topic service rather than on the data service.
   */
  @Bean
  public GetTopicNames getTopicNames(KafkaTopicService kafkaTopicService) {
    return new GetTopicNames(kafkaTopicService);
  }

  /**
   * The four test consumption functions each take the same injected TestConsumptionService bean.
   */
  @Bean
  public InitiateTestConsumption initiateTestConsumption(TestConsumptionService testConsumptionService,
      MessageExecutorEntityDtoConverter messageExecutorEntityDtoConverter, ServiceAccountUtil serviceAccountUtil) {
    return new InitiateTestConsumption(testConsumptionService, serviceAccountUtil);
  }

  @Bean
  public GetTestConsumptionProgress getTestConsumptionProgress(TestConsumptionService testConsumptionService) {
    return new GetTestConsumptionProgress(testConsumptionService);
  }

  @Bean
  public GetTestConsumptionResultSummary getTestConsumptionResultSummary(TestConsumptionService testConsumptionService) {
    return new GetTestConsumptionResultSummary(testConsumptionService);
  }

  @Bean
  public StopTestConsumption stopTestConsumption(TestConsumptionService testConsumptionService) {
    return new StopTestConsumption(testConsumptionService);
  }

  /**
   * Every parameter is one of the function beans defined above, so Spring creates each of them
   * before the supplier.
   */
  @Bean
  public FunctionSupplier messageExecutorFunctionSupplier(HandleMsgExecStateTransition handleMsgExecStateTransition,
      GetTopicNames getTopicNames, InitiateTestConsumption initiateTestConsumption,
      GetTestConsumptionProgress getTestConsumptionProgress,
      GetTestConsumptionResultSummary getTestConsumptionResultSummary,
      StopTestConsumption stopTestConsumption,
      MsgExecutorIsNameUniqueFunction msgExecutorIsNameUniqueFunction) {
    // Guava's builder rejects duplicate keys when it builds, so two functions sharing an FN_ID
    // would make this bean fail to create. Entries are keyed by each function class's FN_ID
    // constant.
    ImmutableMap<Id, Function> fns =
        ImmutableMap.<Id, Function>builder()
            .put(HandleMsgExecStateTransition.FN_ID, handleMsgExecStateTransition)
            .put(GetTopicNames.FN_ID, getTopicNames)
            .put(InitiateTestConsumption.FN_ID, initiateTestConsumption)
            .put(GetTestConsumptionProgress.FN_ID, getTestConsumptionProgress)
            .put(GetTestConsumptionResultSummary.FN_ID, getTestConsumptionResultSummary)
            .put(StopTestConsumption.FN_ID, stopTestConsumption)
            .put(MsgExecutorIsNameUniqueFunction.FN_ID, msgExecutorIsNameUniqueFunction)
            .build();
    // The supplier exposes these seven functions by ID; a function bean left out of this map is
    // still created but cannot be reached through this supplier.
    return new FunctionSupplier(fns);
  }
}
