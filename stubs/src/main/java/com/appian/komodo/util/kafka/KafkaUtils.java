// Stand-in for the host platform's Kafka helpers: reads the bootstrap servers off a topology.
package com.appian.komodo.util.kafka;

import com.appian.komodo.topology.KafkaTopology;

public final class KafkaUtils {

    private KafkaUtils() {}

    public static String getBootstrapServers(KafkaTopology topology) {
        return topology.getBootstrapServers();
    }
}
