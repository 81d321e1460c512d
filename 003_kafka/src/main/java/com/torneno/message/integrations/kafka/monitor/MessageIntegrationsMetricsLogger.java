/*
 * Records per-message pipeline metrics and consumer counts into the Prometheus collectors,
 * catching and logging exceptions from them. logMetrics walks a list of message contexts, builds
 * an integration-uuid#topic label for each and, for every stage whose pass flag was set, records
 * that stage's latency and any failure or filter outcome through logLatency and incCount. Those
 * two take the collector from the enum constant and record only when it is non-null and of the
 * expected Histogram or Counter type, warning otherwise. The consumer-count methods go straight to
 * the singleton's gauge.
 */
package com.torneno.message.integrations.kafka.monitor;

import static com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum.FILTERED_IN_MSG_COUNT;
import static com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum.FILTERED_OUT_MSG_COUNT;
import static com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum.KEY_DESERIALIZE_FAILURE;
import static com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum.KEY_DESERIALIZE_LATENCY;
import static com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum.MSG_DESERIALIZATION_FAILURE;
import static com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum.MSG_DESERIALIZE_LATENCY;
import static com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum.MSG_FILTER_FAILURE;
import static com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum.MSG_FILTER_LATENCY;
import static com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum.MSG_PROCESS_FAILURE;
import static com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum.MSG_PROCESS_LATENCY;
import static com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum.MSG_PROCESS_TIMES_SINCE_POLLED;
import static com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum.MSG_PROCESS_TIMES_SINCE_QUEUED;
import static com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum.POLLED_MSG_COUNT;
import static com.torneno.message.integrations.kafka.monitor.MessageIntegrationsPrometheusMetrics.TOTAL_LABEL;

import com.torneno.message.integrations.kafka.model.MessageMetricHolder;
import com.torneno.message.integrations.kafka.pipeline.KafkaMessageContext;

import io.prometheus.client.Collector;
import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MessageIntegrationsMetricsLogger {
  private static final Logger LOG = LoggerFactory.getLogger(MessageIntegrationsMetricsLogger.class);

  private MessageIntegrationsMetricsLogger() {
  }

  public static <K, V> void logMetrics(List<KafkaMessageContext<K, V>> messages) {
    // Each message gets its own try, so an exception for one message, such as a null metric
    // holder, is logged and the loop moves on to the next.
    for (KafkaMessageContext<K, V> message : messages) {
      try {
        logMetrics(message);
      } catch (Exception e) {
        LOG.warn("Error logging metrics", e);
      }
    }
  }

  private static <K, V> void logMetrics(KafkaMessageContext<K, V> message) {
    // Integration uuid, '#', then the topic: uuid "abc" and topic "orders" give "abc#orders", used
    // as the topic label value.
    String topicLabel = message.getMessageMetricHolder().getIntegrationUuid() + "#" + message.getTopic();
    // TOTAL_LABEL fills the second label this counter was built with.
    incCount(POLLED_MSG_COUNT, topicLabel, TOTAL_LABEL);
    MessageMetricHolder messageMetricHolder = message.getMessageMetricHolder();
    // Poll-to-finish time, recorded for every message regardless of stage flags; polled at 1000
    // and finished at 1350 records 350.
    logLatency(MSG_PROCESS_TIMES_SINCE_POLLED, messageMetricHolder.getMessageProcessEndTime() -
        messageMetricHolder.getMessagePolledTime(), topicLabel);

    // Per stage, a null pass flag records nothing, true records only the latency, and false
    // records both the latency and a failure.
    if (messageMetricHolder.isDeserializeKeyPass() != null) {
      logLatency(KEY_DESERIALIZE_LATENCY, messageMetricHolder.getKeyDeserializeTimeMs(), topicLabel);
    }
    if (isNotNullAndFalse(messageMetricHolder.isDeserializeKeyPass())) {
      incCount(KEY_DESERIALIZE_FAILURE, topicLabel);
    }
    if (messageMetricHolder.isDeserializeValuePass() != null) {
      logLatency(MSG_DESERIALIZE_LATENCY, messageMetricHolder.getValueDeserializeTimeMs(), topicLabel);
    }
    if (isNotNullAndFalse(messageMetricHolder.isDeserializeValuePass())) {
      incCount(MSG_DESERIALIZATION_FAILURE, topicLabel);
    }

    if (messageMetricHolder.isFilterPass() != null) {
      logLatency(MSG_FILTER_LATENCY, messageMetricHolder.getFilterTimeMs(), topicLabel);
    }
    // Filtered-in and filtered-out are counted only when the filter itself passed; a passed filter
    // with a null filteredIn counts as neither.
    if (isNotNullAndTrue(messageMetricHolder.isFilterPass()) && isNotNullAndTrue(messageMetricHolder.isFilteredIn())) {
      incCount(FILTERED_IN_MSG_COUNT, topicLabel, TOTAL_LABEL);
    }
    if (isNotNullAndTrue(
        messageMetricHolder.isFilterPass()) && isNotNullAndFalse(messageMetricHolder.isFilteredIn())) {
      incCount(FILTERED_OUT_MSG_COUNT, topicLabel, TOTAL_LABEL);
    }
    if (isNotNullAndFalse(messageMetricHolder.isFilterPass())) {
      incCount(MSG_FILTER_FAILURE, topicLabel);
    }

    if (messageMetricHolder.isMessageProcessPass() != null) {
      logLatency(MSG_PROCESS_LATENCY, messageMetricHolder.getMsgHandlerProcessTimeMs(), topicLabel);
    }
    if (isNotNullAndFalse(messageMetricHolder.isMessageProcessPass())) {
      incCount(MSG_PROCESS_FAILURE, topicLabel);
    }

    // Only positive values are observed; 0 or less records nothing.
    if (messageMetricHolder.getMsgProcessTimeSinceEnqueuedMs() > 0) {
      logLatency(
          MSG_PROCESS_TIMES_SINCE_QUEUED,
          messageMetricHolder.getMsgProcessTimeSinceEnqueuedMs(),
          topicLabel
      );
    }
  }

  /**
   * Stops the watch only if it is still running, so an already-stopped watch can be passed, then
   * records its elapsed milliseconds.
   */
  public static void logLatency(MessageIntegrationMetricsEnum metricsEnum, StopWatch stopWatch, String... labels) {
    if (!stopWatch.isStopped()) {
      stopWatch.stop();
    }
    long time = stopWatch.getTime(TimeUnit.MILLISECONDS);
    logLatency(metricsEnum, time, labels);
  }

  private static void logLatency(MessageIntegrationMetricsEnum metricsEnum, long time, String... labels) {
    if (metricsEnum.getCollector() == null) {
      logNullMetricCollectorWarning(metricsEnum);
      return;
    }
    try {
      // Exceptions from labels(), such as a count of label values that differs from the
      // histogram's label names, are caught and logged.
      if (metricsEnum.getCollector() instanceof Histogram) {
        ((Histogram) metricsEnum.getCollector()).labels(labels).observe(time);
        return;
      }
      logMetricCollectorTypeMismatch(metricsEnum, Histogram.class.getSimpleName(), metricsEnum.getCollector());
    } catch (Exception e) {
      LOG.warn("Logging latency metric for [{}] failed", metricsEnum, e);
    }
  }

  public static void incCount(MessageIntegrationMetricsEnum metricsEnum, String... labels) {
    if (metricsEnum.getCollector() == null) {
      logNullMetricCollectorWarning(metricsEnum);
      return;
    }
    try {
      // Same null and type checks as logLatency, but each call adds exactly 1 to the labelled
      // Counter child.
      if (metricsEnum.getCollector() instanceof Counter) {
        ((Counter) metricsEnum.getCollector()).labels(labels).inc();
      } else {
        logMetricCollectorTypeMismatch(metricsEnum, Counter.class.getSimpleName(), metricsEnum.getCollector());
      }
    } catch (Exception e) {
      LOG.warn("Incrementing count metric for [{}] failed", metricsEnum, e);
    }
  }

  private static void logMetricCollectorTypeMismatch(MessageIntegrationMetricsEnum metricsEnum, String expectedType,
      Collector.Describable actualType) {
    LOG.warn(
        "Metrics collector for metric [{}] is expected to be [{}] but received [{}]",
        metricsEnum,
        expectedType,
        actualType.getClass().getName()
    );
  }

  public static void incConsumersCount(
      Iterable<String> topicList,
      String consGroupId,
      String integrationId,
      Double numberOfConsumers
  ) {
    try {
      // A null, zero or negative count changes nothing; 2.0 consumers on topics a and b of
      // integration i adds 2 to both "i#a" and "i#b" under group consGroupId.
      if (numberOfConsumers != null && numberOfConsumers > 0) {
        // Labels go in the order topic, total, consumer group, matching the three label strings
        // the gauge was built with.
        topicList.forEach(
            topicName -> MessageIntegrationsPrometheusMetrics.getInstance().consumerCount.labels(
                integrationId + "#" + topicName,
                TOTAL_LABEL,
                consGroupId
            ).inc(numberOfConsumers)
        );
      }
    } catch (Exception e) {
      LOG.warn("Incrementing consumer count failed", e);
    }
  }

  public static void decConsumersCount(
      Iterable<String> topicList,
      String consGroupId,
      String integrationId,
      Double numberOfConsumers
  ) {
    try {
      // Same guard and labels as incConsumersCount, so a decrement with the same arguments undoes
      // an earlier increment.
      if (numberOfConsumers != null && numberOfConsumers > 0) {
        topicList.forEach(
            topicName -> MessageIntegrationsPrometheusMetrics.getInstance().consumerCount.labels(
                integrationId + "#" + topicName,
                TOTAL_LABEL,
                consGroupId
            ).dec(numberOfConsumers)
        );
      }
    } catch (Exception e) {
      LOG.warn("Decrementing consumer count failed", e);
    }
  }

  private static void logNullMetricCollectorWarning(MessageIntegrationMetricsEnum metricsEnum) {
    LOG.warn("Metrics collector for metric [{}] is null", metricsEnum);
  }

  private static boolean isNotNullAndTrue(Boolean booleanValue) {
    return booleanValue != null && booleanValue;
  }

  private static boolean isNotNullAndFalse(Boolean booleanValue) {
    return booleanValue != null && !booleanValue;
  }
}
