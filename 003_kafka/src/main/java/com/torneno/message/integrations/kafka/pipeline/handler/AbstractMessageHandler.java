/*
 * Runs the subclass handler either once over a whole batch or once per message, and writes the
 * outcome into each message's metrics. On success each message gets processPass and an end time.
 * On any exception the affected messages go to FailedMessageHandler under PROCESSING, and no
 * exception escapes. The elapsed handler time is recorded in a finally block either way.
 */
package com.torneno.message.integrations.kafka.pipeline.handler;

import com.torneno.message.integrations.kafka.enums.MessageProcessStep;
import com.torneno.message.integrations.kafka.pipeline.KafkaMessageContext;
import com.torneno.message.integrations.kafka.util.FailedMessageHandler;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;

public abstract class AbstractMessageHandler<K, V> implements MessageHandler<K, V> {

  @Override
  public void handle(List<KafkaMessageContext<K, V>> contexts, boolean isBatchProcessing) {
    // In batch mode one failure marks the whole list as failed, because all messages share one try
    // block. Per-message mode isolates failures, so one bad message does not affect the others.
    if (isBatchProcessing) {
      handleMessagesWithLogging(contexts);
    } else {
      for (KafkaMessageContext<K, V> context : contexts) {
        handleMessageWithLogging(context);
      }
    }
  }

  private void handleMessagesWithLogging(List<KafkaMessageContext<K, V>> contexts) {
    StopWatch processingSw = StopWatch.createStarted();
    try {
      handleMessages(contexts);
      updateSuccessStatusToMessageMetrics(contexts);
    } catch (Exception e) {
      FailedMessageHandler.handle(
              MessageProcessStep.PROCESSING,
              contexts,
              e
      );
    } finally {
      // Every message in a batch receives the same elapsed time, the duration of the whole batch
      // call rather than its own share.
      setProcessEndTimes(contexts, processingSw);
    }
  }

  private void handleMessageWithLogging(KafkaMessageContext<K, V> context) {
    StopWatch processingSw = StopWatch.createStarted();
    try {
      handleMessage(context);
      updateSuccessStatusToMessageMetrics(List.of(context));
    } catch (Exception e) {
      FailedMessageHandler.handle(
              MessageProcessStep.PROCESSING,
              context,
              e
      );
    } finally {
      setProcessEndTimes(List.of(context), processingSw);
    }
  }

  /**
   * Marks each message as successfully processed and records its completion time in its message metrics.
   */
  private void updateSuccessStatusToMessageMetrics(List<KafkaMessageContext<K, V>> contexts) {
    for (KafkaMessageContext<K, V> context : contexts) {
      context.getMessageMetricHolder().setMessageProcessPass(true);
      context.getMessageMetricHolder().setMessageProcessEndTime();
    }
  }

  private void setProcessEndTimes(List<KafkaMessageContext<K, V>> contexts, StopWatch processingSw) {
    // The guard avoids stopping a watch that is already stopped, which StopWatch rejects with an
    // exception.
    if (!processingSw.isStopped()) {
      processingSw.stop();
    }
    contexts.forEach(context ->
            context.getMessageMetricHolder().setMsgHandlerProcessTimeMs(processingSw.getTime(TimeUnit.MILLISECONDS)));
  }

  protected abstract void handleMessage(KafkaMessageContext<K, V> context);

  protected abstract void handleMessages(List<KafkaMessageContext<K, V>> contexts);

}
