/*
 * Checks that connected-system create, update and delete events are counted in a Prometheus
 * counter labelled by type, and only for the Kafka SASL_SSL template key. A context with the core
 * services and the connected-system configuration is shared by both tests. Each test snapshots the
 * three counts, runs one create, update and delete of a fresh connected system, and compares the
 * counts afterwards.
 */
package com.torneno.message.integrations.connectedsystems;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.connectedsystems.ConnectedSystem;
import com.torneno.connectedsystems.ConnectedSystemService;
import com.torneno.spring.AppianCoreServicesSpringConfig;

import io.prometheus.client.CollectorRegistry;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class MessageIntegrationsCSEventsTest {

    private static final List<String> TYPES = List.of("create", "update", "delete");

    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void startHost() {
        context = new AnnotationConfigApplicationContext(AppianCoreServicesSpringConfig.class, MessageIntegrationsCSSpringConfig.class);
    }

    @AfterAll
    static void stopHost() {
        context.close();
    }

    /**
     * Reads the counters from the JVM-wide default registry in TYPES order. A label never recorded
     * gives null, which is taken as 0.0. Comparing before and after keeps the tests independent of
     * what ran earlier.
     */
    private static List<Double> counts() {
        return TYPES.stream().map(type -> {
            Double value = CollectorRegistry.defaultRegistry.getSampleValue(
                "appian_message_integrations_cs_event_event_total", new String[]{"type"}, new String[]{type});
            return value == null ? 0.0 : value;
        }).toList();
    }

    private static void createUpdateDelete(String integrationType) {
        ConnectedSystemService csService = context.getBean(ConnectedSystemService.class);
        // A random uuid makes each call a new connected system; the state argument is null.
        ConnectedSystem connectedSystem = new ConnectedSystem(UUID.randomUUID().toString(), integrationType, null);
        csService.create(connectedSystem);
        csService.update(connectedSystem);
        csService.delete(connectedSystem.getUuid());
    }

    @Test
    void kafkaConnectedSystemEventsAreCountedByType() {
        List<Double> before = counts();

        createUpdateDelete("KafkaSaslSslConnectedSystem");

        // Each counter rises by exactly one, for example [2.0, 2.0, 2.0] becomes [3.0, 3.0, 3.0].
        assertEquals(List.of(before.get(0) + 1, before.get(1) + 1, before.get(2) + 1), counts());
    }

    @Test
    void otherConnectedSystemEventsAreNotCounted() {
        List<Double> before = counts();

        createUpdateDelete("HttpConnectedSystem");

        // A non-Kafka template key leaves all three counts as they were.
        assertEquals(before, counts());
    }
}
