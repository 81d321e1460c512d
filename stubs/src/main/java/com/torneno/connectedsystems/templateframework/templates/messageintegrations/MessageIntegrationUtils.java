// Stand-in for the host platform's message integration template helpers: recognises the Kafka connected system templates.
package com.torneno.connectedsystems.templateframework.templates.messageintegrations;

import java.util.Set;

public final class MessageIntegrationUtils {

    private static final Set<String> KAFKA_TEMPLATE_KEYS = Set.of(
        "KafkaPlaintextConnectedSystem", "KafkaSslConnectedSystem",
        "KafkaSaslPlaintextConnectedSystem", "KafkaSaslSslConnectedSystem");

    private MessageIntegrationUtils() {}

    public static boolean isKafkaConnectedSystem(String integrationType) {
        return integrationType != null && KAFKA_TEMPLATE_KEYS.contains(integrationType);
    }
}
