/*
 * Receives connected-system events and passes on only those whose connected system has an
 * integration type accepted by MessageIntegrationUtils.isKafkaConnectedSystem, so events for other
 * connected systems produce no log line and no counter update.
 */
package com.torneno.message.integrations.connectedsystems;

import com.torneno.connectedsystems.ConnectedSystem;
import com.torneno.connectedsystems.ConnectedSystemEventListener;
import com.torneno.connectedsystems.events.ConnectedSystemEvent;
import com.torneno.connectedsystems.templateframework.templates.messageintegrations.MessageIntegrationUtils;

public class MessageIntegrationsCSEventListener implements ConnectedSystemEventListener {
    @Override
    public void handle(ConnectedSystemEvent event) {
        ConnectedSystem cs = event.getConnectedSystem();
        String integrationType = cs.getIntegrationType();
        if (MessageIntegrationUtils.isKafkaConnectedSystem(integrationType)) {
            MessageIntegrationsCSEventsMetricsLogger.logEvent(event);
        }
    }
}
