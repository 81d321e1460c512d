/*
 * Handles messages by evaluating one configured handler expression per message through the shared
 * evaluator. The expression result is discarded, so only side effects and thrown exceptions
 * matter.
 */
package com.torneno.message.integrations.kafka.pipeline.handler;

import com.torneno.core.expr.Expression;
import com.torneno.message.integrations.kafka.evaluator.MessageExecutorEndpointData;
import com.torneno.message.integrations.kafka.evaluator.MessageExecutorExpressionEvaluator;
import com.torneno.message.integrations.kafka.pipeline.KafkaMessageContext;

import java.util.List;

public class ExpressionMessageHandler<K, V> extends AbstractMessageHandler<K, V> {

  private final MessageExecutorExpressionEvaluator expressionEvaluator;
  private final Expression expression;
  private final MessageExecutorEndpointData endpointData;

  public ExpressionMessageHandler(
          MessageExecutorExpressionEvaluator expressionEvaluator,
          Expression expression,
          MessageExecutorEndpointData endpointData) {
    this.expressionEvaluator = expressionEvaluator;
    this.expression = expression;
    this.endpointData = endpointData;
  }

  @Override
  public void handleMessage(KafkaMessageContext<K, V> context) {
    expressionEvaluator.evaluateHandlerExpression(endpointData, expression, context);
  }

  @Override
  public void handleMessages(List<KafkaMessageContext<K, V>> contexts) {
    // Messages are evaluated in list order in one pass. An exception on one message stops the
    // rest, and the base handler then marks the whole batch as failed.
    contexts.forEach(context -> expressionEvaluator.evaluateHandlerExpression(endpointData, expression, context));
  }

}
