/*
 * Defines a single shared set of Prometheus histograms, counters and one gauge for the message
 * integrations subsystem, built through helpers inherited from ServiceMetricsCollector, with
 * SUBSYSTEM passed to its constructor. The one instance is created in a static field and reached
 * through getInstance, while MessageIntegrationMetricsEnum and MessageIntegrationsMetricsLogger
 * read its package-private fields directly. Latency histograms share one bucket array, failure
 * counters go through getErrorCounter, and per-topic collectors receive integration-uuid#topic
 * values from the logger.
 */
package com.torneno.message.integrations.kafka.monitor;

import com.torneno.monitoring.prometheus.common.ServiceMetricsCollector;

import io.prometheus.client.Counter;
import io.prometheus.client.Gauge;
import io.prometheus.client.Histogram;

public final class MessageIntegrationsPrometheusMetrics extends ServiceMetricsCollector {

  /**
   * The subsystem name used with this set of metrics.
   */
  public static final String SUBSYSTEM = "message_integrations";
  private static final String TOPIC_LABEL = "topic";
  private static final String CONS_GROUP_ID_LABEL = "cons_group_id";
  private static final String INTEGRATION_UUID = "integration_uuid";
  private static final String CONN_SYS_UUID = "connected_system_uuid";

  /**
   * Shared bucket bounds in ascending order from 10 to 10000, passed to every histogram below; the
   * metric names mark the observed values as milliseconds.
   */
  private static final double[] LATENCY_BUCKETS = new double[] {
      10.0, 50.0, 100.0, 250.0, 500.0, 1000.0, 3000.0, 5000.0, 10000.0
  };
  /**
   * Used both as a label string when building the count collectors and the gauge, and as the value
   * the logger passes in that label's position.
   */
  public static final String TOTAL_LABEL = "total";

  /**
   * Must stay below LATENCY_BUCKETS: constructing the instance runs every field initializer below,
   * and a bucket array not yet assigned would reach the histograms as null. The String constants
   * are compile-time constants, so their position does not matter.
   */
  private static final MessageIntegrationsPrometheusMetrics INSTANCE = new MessageIntegrationsPrometheusMetrics();

  final Histogram integrationDataFetchTimes = buildHistogram(
      "integration_data_get_latency_ms",
      "Time spent retrieving the message integration data",
      LATENCY_BUCKETS
  );

  final Histogram kafkaConnSysGetTimes = buildHistogram(
      "kafka_conn_sys_get_latency_ms",
      "Time spent retrieving the kafka connected system data",
      LATENCY_BUCKETS
  );

  final Histogram filterTimes = buildHistogram(
      "filter_time_ms",
      "Time spent filtering the message",
      LATENCY_BUCKETS,
      TOPIC_LABEL
  );

  final Histogram deserializeTimes = buildHistogram(
      "deserialize_time_ms",
      "Time spent deserializing the message",
      LATENCY_BUCKETS,
      TOPIC_LABEL
  );

  final Histogram deserializeKeyTimes = buildHistogram(
      "deserialize_key_time_ms",
      "Time spent deserializing the message key",
      LATENCY_BUCKETS,
      TOPIC_LABEL
  );

  final Histogram msgHandlerProcessTimes = buildHistogram(
      "process_time_ms",
      "Time spent processing the incoming message",
      LATENCY_BUCKETS,
      TOPIC_LABEL
  );

  final Histogram discoveryVarInExpTimes = buildHistogram(
      "discover_variable_in_exp_time_ms",
      "Time take to discover variable bindings in expression",
      LATENCY_BUCKETS
  );

  final Histogram msgProcessTimeSinceEnqueued = buildHistogram(
      "message_process_time_from_enqueue_ms",
      "Time taken from queueing until message processed",
      LATENCY_BUCKETS,
      TOPIC_LABEL
  );

  final Histogram consumerCreationTimes = buildHistogram(
      "consumer_creation_time_ms",
      "Time taken for a consumer to be created",
      LATENCY_BUCKETS,
      INTEGRATION_UUID
  );

  final Histogram msgProcessTimeSincePolled = buildHistogram(
      "message_process_time_from_polled_ms",
      "Time taken from polling until message processed",
      LATENCY_BUCKETS,
      TOPIC_LABEL
  );

  final Counter deserializationFailures = getErrorCounter("deserialization_failure", TOPIC_LABEL);

  final Counter keyDeserializationFailures = getErrorCounter("key_deserialization_failure", TOPIC_LABEL);

  final Counter filteringFailures = getErrorCounter("filtering_failure", TOPIC_LABEL);

  final Counter processingFailures = getErrorCounter("processing_failure", TOPIC_LABEL);

  /**
   * Registered as listener_creation_failure but reached through CONSUMER_CREATION_FAILURE in the
   * enum.
   */
  final Counter consumerCreationFailures = getErrorCounter("listener_creation_failure", INTEGRATION_UUID);

  final Counter integrationDataFetchFailures = getErrorCounter("integration_data_fetch_failure", INTEGRATION_UUID);

  final Counter kafkaConnSysGetFailures = getErrorCounter("connected_system_fetch_failure", CONN_SYS_UUID);

  final Counter filteredInCount = buildCounter(
      "filtered_in_count",
      "Count of messages filtered in",
      TOPIC_LABEL,
      TOTAL_LABEL
  );

  final Counter filteredOutCount = buildCounter(
      "filtered_out_count",
      "Count of messages filtered out",
      TOPIC_LABEL,
      TOTAL_LABEL
  );

  final Counter polledMsgCount = buildCounter(
      "polled_msg_count",
      "Count of polled messages",
      TOPIC_LABEL,
      TOTAL_LABEL
  );

  final Gauge consumerCount = buildGauge(
      "consumers_count",
      "Count of active consumers",
      TOPIC_LABEL,
      TOTAL_LABEL,
      CONS_GROUP_ID_LABEL
  );

  private MessageIntegrationsPrometheusMetrics() {
    super(SUBSYSTEM);
  }

  /**
   * Used to access the Prometheus collector for all message integrations-related metrics.
   *
   * @return Returns the metrics collector
   */
  public static MessageIntegrationsPrometheusMetrics getInstance() {
    return INSTANCE;
  }

  /**
   * Every error counter shares the same help text; only the name and label strings vary.
   */
  private Counter getErrorCounter(String name, String... labels) {
    return buildCounter(name, "Number of failures for", labels);
  }
}
