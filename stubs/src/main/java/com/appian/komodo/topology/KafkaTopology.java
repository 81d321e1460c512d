// Stand-in for the host platform's Kafka topology: names the bootstrap servers of the host's broker.
package com.appian.komodo.topology;

public class KafkaTopology {

    private final String bootstrapServers;

    public KafkaTopology(String bootstrapServers) {
        this.bootstrapServers = bootstrapServers;
    }

    public String getBootstrapServers() {
        return bootstrapServers;
    }
}
