package com.torneno.message.integrations.example;

import com.appian.komodo.topology.KafkaTopology;
import com.appian.komodo.util.kafka.KafkaUtils;
import com.torneno.message.integrations.MessageIntegrationCoreSpringConfig;
import com.torneno.message.integrations.connectedsystems.MessageIntegrationsCSSpringConfig;
import com.torneno.message.integrations.kafka.config.MessageIntegrationsSpringConfig;
import com.torneno.message.integrations.kafka.object.MessageExecutorSpringConfig;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Does the host's part: loads the project's Spring configurations in one context, with the host
 * stand-ins that they import, and keeps running until the JVM is stopped.
 */
public final class HostExample {

    private HostExample() {
    }

    public static void main(String[] args) throws InterruptedException {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
            MessageIntegrationCoreSpringConfig.class, MessageIntegrationsCSSpringConfig.class,
            MessageIntegrationsSpringConfig.class, MessageExecutorSpringConfig.class);
        context.registerShutdownHook();
        KafkaTopology topology = context.getBean("appianTopology", KafkaTopology.class);
        System.out.println("Message executors started; the host's Kafka is on " + KafkaUtils.getBootstrapServers(topology));
        Thread.currentThread().join();
    }
}
