/*
 * Times each filter check and records its outcome in the message's metrics. doFilter runs the
 * subclass filter, sets filteredIn and filterPass, and stamps the end time for dropped messages.
 * On any exception it hands the message to FailedMessageHandler and drops it. The filter time is
 * recorded in every case.
 */
package com.torneno.message.integrations.kafka.pipeline.filter;

import com.torneno.message.integrations.kafka.enums.MessageProcessStep;
import com.torneno.message.integrations.kafka.pipeline.KafkaMessageContext;
import com.torneno.message.integrations.kafka.util.FailedMessageHandler;

import org.apache.commons.lang3.time.StopWatch;

public abstract class AbstractMessageFilter<K, V> implements MessageFilter<K, V> {

  @Override
  public boolean doFilter(KafkaMessageContext<K, V> context) {
    StopWatch filterSw = StopWatch.createStarted();
    try {
      boolean filterResult = filter(context);
      updateFilterResultMessageMetrics(context, filterResult);
      return filterResult;
    } catch (Exception e) {
      FailedMessageHandler.handle(
              MessageProcessStep.FILTERING,
              context,
              e
      );
      // A failing filter drops the message after reporting it; the report sets filterPass and
      // filteredIn to false.
      return false;
    } finally {
      context.getMessageMetricHolder().setFilterTimeMs(filterSw);
    }
  }

  private static <K, V> void updateFilterResultMessageMetrics(KafkaMessageContext<K, V> context, boolean filterResult) {
    context.getMessageMetricHolder().setFilteredIn(filterResult);
    context.getMessageMetricHolder().setFilterPass(true);
    if (!filterResult) {
      // A filtered-out message goes no further in the pipeline, so its processing ends here.
      context.getMessageMetricHolder().setMessageProcessEndTime();
    }
  }

  protected abstract boolean filter(KafkaMessageContext<K, V> context);

}
