/*
 * Maps each metric name used by the logging helpers to one Prometheus collector held by the
 * MessageIntegrationsPrometheusMetrics singleton. Initialising this enum calls getInstance for
 * every constant, so the singleton and all its collectors exist before any constant is used.
 * MessageIntegrationsMetricsLogger only checks at run time whether a constant's collector is a
 * Histogram or a Counter, so pairing a latency constant with a Counter field here compiles and is
 * only logged as a type mismatch.
 */
package com.torneno.message.integrations.kafka.monitor;

import io.prometheus.client.Collector;

public enum MessageIntegrationMetricsEnum {
  INTEGRATION_LATENCY(MessageIntegrationsPrometheusMetrics.getInstance().integrationDataFetchTimes),
  CONN_SYS_LATENCY(MessageIntegrationsPrometheusMetrics.getInstance().kafkaConnSysGetTimes),
  MSG_DESERIALIZE_LATENCY(MessageIntegrationsPrometheusMetrics.getInstance().deserializeTimes),
  MSG_FILTER_LATENCY(MessageIntegrationsPrometheusMetrics.getInstance().filterTimes),
  MSG_PROCESS_LATENCY(MessageIntegrationsPrometheusMetrics.getInstance().msgHandlerProcessTimes),
  MSG_DESERIALIZATION_FAILURE(MessageIntegrationsPrometheusMetrics.getInstance().deserializationFailures),
  DISCOVER_VAR_EXP_LATENCY(MessageIntegrationsPrometheusMetrics.getInstance().discoveryVarInExpTimes),
  MSG_FILTER_FAILURE(MessageIntegrationsPrometheusMetrics.getInstance().filteringFailures),
  MSG_PROCESS_FAILURE(MessageIntegrationsPrometheusMetrics.getInstance().processingFailures),
  CONSUMER_CREATION_FAILURE(MessageIntegrationsPrometheusMetrics.getInstance().consumerCreationFailures),
  INTEGRATION_DATA_FETCH_FAILURE(MessageIntegrationsPrometheusMetrics.getInstance().integrationDataFetchFailures),
  KAFKA_CONN_SYS_GET_FAILURE(MessageIntegrationsPrometheusMetrics.getInstance().kafkaConnSysGetFailures),
  MSG_PROCESS_TIMES_SINCE_POLLED(MessageIntegrationsPrometheusMetrics.getInstance().msgProcessTimeSincePolled),
  FILTERED_IN_MSG_COUNT(MessageIntegrationsPrometheusMetrics.getInstance().filteredInCount),
  FILTERED_OUT_MSG_COUNT(MessageIntegrationsPrometheusMetrics.getInstance().filteredOutCount),
  KEY_DESERIALIZE_LATENCY(MessageIntegrationsPrometheusMetrics.getInstance().deserializeKeyTimes),
  KEY_DESERIALIZE_FAILURE(MessageIntegrationsPrometheusMetrics.getInstance().keyDeserializationFailures),
  CONSUMER_ACTIVATION_TIME(MessageIntegrationsPrometheusMetrics.getInstance().consumerCreationTimes),
  POLLED_MSG_COUNT(MessageIntegrationsPrometheusMetrics.getInstance().polledMsgCount),
  MSG_PROCESS_TIMES_SINCE_QUEUED(MessageIntegrationsPrometheusMetrics.getInstance().msgProcessTimeSinceEnqueued),
  ;

  /**
   * Typed as the shared Describable so one field can hold either kind; MSG_PROCESS_LATENCY holds a
   * Histogram and FILTERED_IN_MSG_COUNT a Counter.
   */
  private final Collector.Describable collector;

  MessageIntegrationMetricsEnum(Collector.Describable collector) {
    this.collector = collector;
  }

  public Collector.Describable getCollector() {
    return collector;
  }
}
