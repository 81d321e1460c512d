/*
 * Counts connected-system create, update and delete events in a Prometheus counter labelled by
 * type, and writes a debug line for every non-null event passed in. The counter and the
 * class-to-label map are static and shared by all callers, and the class is never instantiated.
 */
package com.torneno.message.integrations.connectedsystems;

import com.torneno.connectedsystems.events.ConnectedSystemCreatedEvent;
import com.torneno.connectedsystems.events.ConnectedSystemDeletedEvent;
import com.torneno.connectedsystems.events.ConnectedSystemEvent;
import com.torneno.connectedsystems.events.ConnectedSystemUpdatedEvent;

import io.prometheus.client.Counter;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MessageIntegrationsCSEventsMetricsLogger {
    private MessageIntegrationsCSEventsMetricsLogger() {}

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageIntegrationsCSEventsMetricsLogger.class);

    private static final String APPIAN_NAMESPACE = "appian";
    private static final String MESSAGE_INTEGRATIONS_CS_EVENT_SUBSYSTEM = "message_integrations_cs_event";

    /**
     * Registered once with the default Prometheus registry when the class loads; the type label
     * takes only the three values in EVENT_TYPE_MAP.
     */
    private static final Counter CS_EVENT_COUNTER = Counter.build()
        .namespace(APPIAN_NAMESPACE)
        .subsystem(MESSAGE_INTEGRATIONS_CS_EVENT_SUBSYSTEM)
        .name("event_total")
        .labelNames("type")
        .help("Total number of CS events received, categorized by type.")
        .register();

    private static final Map<Class<? extends ConnectedSystemEvent>, String> EVENT_TYPE_MAP = Map.of(
        ConnectedSystemCreatedEvent.class, "create",
        ConnectedSystemUpdatedEvent.class, "update",
        ConnectedSystemDeletedEvent.class, "delete"
    );

    public static void logEvent(ConnectedSystemEvent event) {
        if (event != null) {
            LOGGER.debug("[{}] event received for uuid [{}]", event.getClass().getName(), event.getConnectedSystem().getUuid());
            // Lookup uses the exact runtime class, so a subclass of, for example,
            // ConnectedSystemUpdatedEvent maps to null and is logged but not counted.
            String action = EVENT_TYPE_MAP.get(event.getClass());
            if (action != null) {
                logEventMetrics(action);
            }
        }
    }

    private static void logEventMetrics(String type) {
        try {
            // Exceptions from incrementing are caught and logged at debug level, so a metrics
            // failure does not reach the calling listener.
            CS_EVENT_COUNTER.labels(type).inc();
        } catch (Exception e) {
            LOGGER.debug("Failure when logging metrics", e);
        }
    }
}
