/*
 * Fixed Kafka consumer settings and limits, kept as constants. ConsumerPropertiesBuilder copies
 * the string values into consumer Properties, and KafkaParallelConsumerFactory uses the
 * concurrency and batch numbers. The TEST_MSG_CONS values tune the test consumption path.
 */
package com.torneno.message.integrations.kafka.config;

import com.torneno.common.config.AbstractConfiguration;

public class MessageIntegrationConfiguration extends AbstractConfiguration {

    /**
     * Kafka's read_committed isolation hides records from aborted or still-open transactions from
     * these consumers.
     */
    public static final String ISOLATION_LEVEL_CONFIG = "read_committed";
    public static final String ENABLE_AUTO_COMMIT_CONFIG = "false";
    public static final String SESSION_TIMEOUT_MS_CONFIG = "15000";

    /**
     * The heartbeat interval of 3000 ms is one fifth of the 15000 ms session timeout, so several
     * heartbeats can be missed before the broker drops the consumer.
     */
    public static final String HEARTBEAT_INTERVAL_MS_CONFIG = "3000";

    public static final String MAX_POLL_INTERVAL_MS_CONFIG = "300000";

    public static final String MAX_POLL_RECORDS_CONFIG = "500";

    public static final int PARALLEL_CONSUMER_BATCH_SIZE = 100;

    public static final String CLIENT_DNS_LOOKUP = "use_all_dns_ips";

    public static final int MAX_CONCURRENCY = 10;

    // constants for authentication protocol
    public static final String SASL_PLAINTEXT = "SASL_PLAINTEXT";
    public static final String SASL_SSL = "SASL_SSL";

    public static final String SSL = "SSL";

    public static final long PRODUCER_REQUEST_TIMEOUT = 10L;

    /**
     * Replaces the normal 500 in buildPropertiesForTestConsumption, so a test poll returns at most
     * 10 records.
     */
    public static final String TEST_MSG_CONS_MAX_POLL_RECORDS_CONFIG = "10";

    public static final int TEST_MSG_CONS_DURATION_SECS = 120;

    public static final int TEST_MSG_CONS_MAX_NUM_OF_MSGS = 30;

    public static final int TEST_MSG_CONS_POLL_DURATION_SECS = 5;
}
