/*
 * Holds the mutable progress of one test consumption run, which is stored in the cache and updated
 * by the polling task. A run starts active, with its start time taken at construction. It reports
 * IN_PROGRESS, COMPLETED or INTERRUPTED from two flags, and the interrupted flag takes precedence
 * over the stopped one.
 */
package com.torneno.message.integrations.kafka.testconsumption;

import static com.torneno.message.integrations.kafka.config.MessageIntegrationConfiguration.TEST_MSG_CONS_DURATION_SECS;

import com.torneno.message.integrations.kafka.model.MessageTestResult;
import com.torneno.message.integrations.kafka.model.TestConsumptionResultSummary;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConsumptionState implements Serializable {
  private final TestConsumptionResultSummary summary;
  private final AtomicBoolean isActive = new AtomicBoolean(true);

  // Indicates if the consumption was interrupted by an exception.
  private final AtomicBoolean interrupted = new AtomicBoolean(false);
  private final long startTimeMillis;
  private String errorDetails;


  public ConsumptionState(boolean isBatchProcessed) {
    this.summary = new TestConsumptionResultSummary(isBatchProcessed);
    this.startTimeMillis = System.currentTimeMillis();
  }

  public int getMessageCount() {
    return summary.getNumOfPolledMessages();
  }

  public void stop() {
    isActive.set(false);
  }

  public boolean isActive() {
    return isActive.get();
  }

  public TestConsumptionStatus getStatus() {
    if (interrupted.get()) {
      return TestConsumptionStatus.INTERRUPTED;
    }
    return isActive() ? TestConsumptionStatus.IN_PROGRESS : TestConsumptionStatus.COMPLETED;
  }

  public Instant getStartTime() {
    return Instant.ofEpochMilli(startTimeMillis);
  }

  public int getRemainingSeconds() {
    // Once stopped, this is 0. While active, it is the configured duration minus whole elapsed
    // seconds. With a 60-second duration and 45 seconds elapsed it gives 15, and it drops below
    // zero if the run outlasts the duration.
    return isActive() ? TEST_MSG_CONS_DURATION_SECS - getElapsedSeconds() : 0;
  }

  public void addResults(List<MessageTestResult<?, ?>> results) {
    summary.addResults(results);
  }

  public TestConsumptionResultSummary getResultSummary() {
    return summary;
  }

  public int getElapsedSeconds() {
    // toSeconds truncates, so 2.9 seconds counts as 2.
    return (int) Duration.between(getStartTime(), Instant.now()).toSeconds();
  }

  public void markAsInterrupted(String errorDetails) {
    interrupted.set(true);
    this.errorDetails = errorDetails;
  }

  public String getErrorDetails() {
    return this.errorDetails;
  }
}
