/*
 * Immutable pair of Kafka bootstrap servers and an authentication config whose constructor rejects
 * missing values.
 */
package com.torneno.message.integrations.kafka.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Data structure to hold connected system data allowing it to be passed from Appian.
 */
public record KafkaConnectedSystemData(String bootstrapServers,
                                       AuthenticationConfig authenticationConfig) {

    public KafkaConnectedSystemData {
        List<String> blankFields = new ArrayList<>();
        // StringUtils.isEmpty flags only null and "", so a blank string such as "  " passes.
        if (StringUtils.isEmpty(bootstrapServers)) {
            blankFields.add("bootstrapServers");
        }
        if (authenticationConfig == null) {
            blankFields.add("authenticationConfig");
        }

        // All gaps are gathered before one throw; with both missing the message ends "Empty
        // field(s)=[bootstrapServers, authenticationConfig]".
        if (!blankFields.isEmpty()) {
            throw new IllegalArgumentException(
                "Required field(s) are empty. Empty field(s)=" + blankFields
            );
        }

    }
}
