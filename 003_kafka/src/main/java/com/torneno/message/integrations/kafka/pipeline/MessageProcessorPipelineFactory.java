/*
 * Builds a MessageProcessorPipeline from one integration's settings. It resolves the service
 * account's username, picks a filter that is a no-op when no filter expression is set and
 * expression-based otherwise, and selects key and value deserializers from the configured formats.
 * It also wraps the handler expression in an ExpressionMessageHandler. The filter and handler
 * share one evaluator, each with endpoint data tagged by integration uuid, expression type and
 * that username.
 */
package com.torneno.message.integrations.kafka.pipeline;

import com.torneno.core.expr.Expression;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.message.integrations.kafka.enums.ExpressionType;
import com.torneno.message.integrations.kafka.evaluator.MessageExecutorEndpointData;
import com.torneno.message.integrations.kafka.evaluator.MessageExecutorExpressionEvaluator;
import com.torneno.message.integrations.kafka.model.MessageIntegrationData;
import com.torneno.message.integrations.kafka.pipeline.deserializer.JsonDeserializer;
import com.torneno.message.integrations.kafka.pipeline.deserializer.KafkaDeserializerWrapper;
import com.torneno.message.integrations.kafka.pipeline.deserializer.MessageDeserializer;
import com.torneno.message.integrations.kafka.pipeline.filter.ExpressionMessageFilter;
import com.torneno.message.integrations.kafka.pipeline.filter.MessageFilter;
import com.torneno.message.integrations.kafka.pipeline.filter.NoOpMessageFilter;
import com.torneno.message.integrations.kafka.pipeline.handler.ExpressionMessageHandler;
import com.torneno.message.integrations.model.MessageFormat;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.user.service.UserService;

import org.apache.kafka.common.serialization.StringDeserializer;
import org.jetbrains.annotations.NotNull;

/**
 * Factory to create the pipeline
 */
public class MessageProcessorPipelineFactory {

  private final MessageExecutorExpressionEvaluator evaluator;
  private final UserService userService;

  public MessageProcessorPipelineFactory(MessageExecutorExpressionEvaluator evaluator, UserService userService) {
    this.evaluator = evaluator;
    this.userService = userService;
  }

  public <K, V> MessageProcessorPipeline<K, V> createPipeline(MessageIntegrationData data) {
    // Turns the service account id into a username inside runAsAdmin; that name goes into both the
    // filter and handler endpoint data.
    String userName = SpringSecurityContextHelper.runAsAdmin(() -> userService.getUsernameFromId(data.serviceAccount()));
    // Parses the handler expression from stored form once, when the pipeline is built, so every
    // processed batch reuses the same parsed expression.
    return MessageProcessorPipeline.<K, V>builder()
        //add filters
        .filter(prepareFilterFrom(data, userName))
        //add deserializers
        .keyDeserializer(selectDeserializer(data.messageKeyFormat()))
        .valueDeserializer(selectDeserializer(data.messageValueFormat()))
        //add handler
        .handler(new ExpressionMessageHandler<>(evaluator, Expression.fromStoredForm(data.messageHandlerExp()),
            getEndpointData(data.uuid(), ExpressionType.HANDLER, userName)))
        .integrationData(data)
        .build();
  }

  @NotNull
  private <K, V> MessageFilter<K, V> prepareFilterFrom(MessageIntegrationData data, String userName) {
    // A null or empty filter expression gives a NoOpMessageFilter and nothing is parsed. Otherwise
    // the expression is parsed once and evaluated with FILTER endpoint data.
    return Strings.isNullOrEmpty(data.filterExp()) ? new NoOpMessageFilter<>() :
        new ExpressionMessageFilter<>(evaluator, Expression.fromStoredForm(data.filterExp()),
            getEndpointData(data.uuid(), ExpressionType.FILTER, userName));
  }

  @NotNull
  private static MessageExecutorEndpointData getEndpointData(String integrationUuid, ExpressionType expressionType, String userName) {
    return new MessageExecutorEndpointData(integrationUuid, expressionType, userName);
  }

  @SuppressWarnings("unchecked")
  private static <T> MessageDeserializer<T> selectDeserializer(MessageFormat format) {
    // Covers each MessageFormat constant with no default branch, so a new format fails to compile
    // until it is handled here, and a null format throws NullPointerException.
    return switch (format) {
      // The cast is unchecked, so nothing here ensures T matches the K or V the caller chose. A
      // STRING format needs a String type parameter, or the mismatch shows up only where the value
      // is used.
      case STRING -> (MessageDeserializer<T>) new KafkaDeserializerWrapper<>(new StringDeserializer(), Type.STRING);
      case JSON -> (MessageDeserializer<T>) new JsonDeserializer();
    };
  }

}
