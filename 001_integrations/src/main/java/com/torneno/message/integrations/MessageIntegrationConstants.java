/*
 * Shared constants for integration messaging: the topic name, the publish timeout, and naming
 * strings for consumer client ids and metrics.
 */
package com.torneno.message.integrations;

public final class MessageIntegrationConstants {

    private MessageIntegrationConstants() {}

    public static final String INTEGRATIONS_TOPIC = "message.integrations";
    /**
     * In seconds; the producer factory converts it to milliseconds for its timeouts, and the
     * publisher waits this many seconds for each send.
     */
    public static final long PRODUCER_REQUEST_TIMEOUT = 10L;
    public static final String MSG_INTEGRATION_CONSUMER_CLIENT_ID_BASE = "msgIntegrationConsumer_";
    public static final String SUBSYSTEM = "message_integrations";
    public static final String MSG_INTEGRATION_RECORD_LAG = "record_lag_kafka_integrations_count";
}
