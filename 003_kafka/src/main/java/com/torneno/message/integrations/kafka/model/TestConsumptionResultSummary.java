/*
 * Collects the outcome of a test consumption run across any number of addResults calls. The
 * constructor flag fixes the layout for the object's whole life: each call's list is either
 * appended element by element to one flat list or kept whole as one batch. Every non-empty call
 * also updates running counters read from each result's MessageMetricHolder. Both result lists
 * stay null until the first non-empty call that uses them, so a getter may return null.
 */
package com.torneno.message.integrations.kafka.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class TestConsumptionResultSummary implements Serializable {

  /**
   * Filled only when isBatchProcessed is false, and the batched list only when it is true, so for
   * any one instance the other list is always null.
   */
  private List<MessageTestResult<?, ?>> consumptionResults;
  private List<List<MessageTestResult<?, ?>>> batchedConsumptionResults;
  private final boolean isBatchProcessed;

  private int numOfPolledMessages;
  private int numOfMessagesFilteredIn;
  private int numOfFilterFailures;
  private int numOfKeyDeserializeFailures;
  private int numOfValueDeserializeFailures;
  private int numOfMessageProcessFailures;

  public TestConsumptionResultSummary(boolean isBatchProcessed) {
    this.isBatchProcessed = isBatchProcessed;
  }

  public void addResults(List<MessageTestResult<?, ?>> results) {
    // A null or empty list returns here, leaving both lists and all counters untouched.
    if(CollectionUtils.isEmpty(results)) {
      return;
    }
    if (isBatchProcessed) {
      addToBatchedResults(results);
    } else {
      addToResults(results);
    }
    addToSummary(results);
  }

  private void addToSummary(List<MessageTestResult<?, ?>> results) {
    // Every result counts as polled whatever its flags; a call with 3 results adds 3 even if all
    // of them failed.
    this.numOfPolledMessages += results.size();
    for (MessageTestResult<?, ?> result : results) {
      MessageMetricHolder metricHolder = result.getMessageMetricHolder();
      // Filtered-in counts only an explicit true, while the failure counters below go through
      // getValue, so a null flag counts as a pass and adds nothing.
      if (metricHolder.isFilteredIn() != null && metricHolder.isFilteredIn()) {
        this.numOfMessagesFilteredIn += 1;
      }
      if (!getValue(metricHolder.isFilterPass())) {
        this.numOfFilterFailures += 1;
      }
      if (!getValue(metricHolder.isDeserializeKeyPass())) {
        this.numOfKeyDeserializeFailures += 1;
      }
      if (!getValue(metricHolder.isDeserializeValuePass())) {
        this.numOfValueDeserializeFailures += 1;
      }
      if (!getValue(metricHolder.isMessageProcessPass())) {
        this.numOfMessageProcessFailures += 1;
      }
    }
  }

  private void addToResults(List<MessageTestResult<?, ?>> results) {
    if (consumptionResults == null) {
      consumptionResults = new ArrayList<>();
    }
    consumptionResults.addAll(results);
  }

  private void addToBatchedResults(List<MessageTestResult<?, ?>> results) {
    if (batchedConsumptionResults == null) {
      batchedConsumptionResults = new ArrayList<>();
    }
    // The caller's list object itself becomes one batch, rather than its elements being copied in.
    batchedConsumptionResults.add(results);
  }

  private static boolean getValue(Boolean bool) {
    if (bool == null) {
      return true;
    }
    return bool;
  }

  public List<MessageTestResult<?, ?>> getConsumptionResults() {
    return consumptionResults;
  }

  public List<List<MessageTestResult<?, ?>>> getBatchedConsumptionResults() {
    return batchedConsumptionResults;
  }

  public boolean isBatchProcessed() {
    return isBatchProcessed;
  }

  public int getNumOfPolledMessages() {
    return numOfPolledMessages;
  }

  public int getNumOfMessagesFilteredIn() {
    return numOfMessagesFilteredIn;
  }

  public int getNumOfFilterFailures() {
    return numOfFilterFailures;
  }

  public int getNumOfKeyDeserializeFailures() {
    return numOfKeyDeserializeFailures;
  }

  public int getNumOfValueDeserializeFailures() {
    return numOfValueDeserializeFailures;
  }

  public int getNumOfMessageProcessFailures() {
    return numOfMessageProcessFailures;
  }
}
