/*
 * Snapshot returned by progress queries: timing, polled message count, status and error text.
 */
package com.torneno.message.integrations.kafka.testconsumption;

public record ConsumptionProgressResponse(
    int elapsedTimeInSeconds,
    int remainingTimeInSeconds,
    int polledMessagesCount,
    TestConsumptionStatus status,
    String errorDetails) {

}
