/*
 * Decides whether a message continues by evaluating a configured expression against its context
 * through the shared evaluator and endpoint data. Only a non-null boolean result is accepted.
 * Anything else throws, which the base filter reports as a filtering failure before dropping the
 * message.
 */
package com.torneno.message.integrations.kafka.pipeline.filter;

import com.torneno.core.expr.Expression;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.message.integrations.kafka.evaluator.MessageExecutorEndpointData;
import com.torneno.message.integrations.kafka.evaluator.MessageExecutorExpressionEvaluator;
import com.torneno.message.integrations.kafka.exceptions.ErrorMessage;
import com.torneno.message.integrations.kafka.exceptions.MessageIntegrationRuntimeException;
import com.torneno.message.integrations.kafka.pipeline.KafkaMessageContext;

public class ExpressionMessageFilter<K, V> extends AbstractMessageFilter<K, V> {

  private final MessageExecutorExpressionEvaluator expressionEvaluator;
  private final Expression expression;
  private final MessageExecutorEndpointData endpointData;

  public ExpressionMessageFilter(
          MessageExecutorExpressionEvaluator expressionEvaluator,
          Expression expression,
          MessageExecutorEndpointData endpointData) {
    this.expressionEvaluator = expressionEvaluator;
    this.expression = expression;
    this.endpointData = endpointData;
  }

  @Override
  public boolean filter(KafkaMessageContext<K, V> context) {
    Value value = expressionEvaluator.evaluateFilterExpression(endpointData, expression, context);
    // The result's type must equal Type.BOOLEAN, so a null result and a string "true" are both
    // rejected rather than converted.
    if(Value.isNull(value) || !Type.BOOLEAN.equals(value.getType())) {
      throw new MessageIntegrationRuntimeException(ErrorMessage.MSG_INTEGRATION_INVALID_FILTER_EXPRESSION);
    }
    // Reached only for a real boolean: true keeps the message in the pipeline and false drops it.
    return value.booleanValue();
  }

}
