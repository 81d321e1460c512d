package com.torneno.message.integrations.kafka.testconsumption;

/**
 * Describes the various states that the test consumption task can be in.
 *
 * <li><b>IN_PROGRESS</b>: it means that the consumption is in progress, confirms that connection to
 *     the Kafka broker is successful.
 * <li><b>INTERRUPTED</b>: it indicates an exception while polling the messages.
 * <li><b>COMPLETED</b>: the test consumption is complete and the messages have been polled
 */
public enum TestConsumptionStatus {
  IN_PROGRESS,
  INTERRUPTED,
  COMPLETED
}
