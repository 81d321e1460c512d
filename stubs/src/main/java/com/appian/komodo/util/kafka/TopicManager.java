// Stand-in for the host platform's topic manager: creates topics on the host's broker with the Kafka AdminClient.
package com.appian.komodo.util.kafka;

import com.appian.komodo.topology.KafkaTopology;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.errors.TopicExistsException;

public class TopicManager {

    private final KafkaTopology topology;

    public TopicManager(KafkaTopology topology) {
        this.topology = topology;
    }

    /** Creates the topic with the given partitions (replication 1) unless it exists already. */
    public void ensureAvailable(String topic, int partitions) throws ExecutionException, InterruptedException {
        try (Admin admin = Admin.create(Map.of(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, KafkaUtils.getBootstrapServers(topology)))) {
            admin.createTopics(List.of(new NewTopic(topic, partitions, (short) 1))).all().get();
        } catch (ExecutionException e) {
            if (!(e.getCause() instanceof TopicExistsException)) {
                throw e;
            }
        }
    }
}
