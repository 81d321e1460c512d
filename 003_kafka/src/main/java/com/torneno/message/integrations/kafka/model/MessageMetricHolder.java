/*
 * Per-message record of how consumption went: created when a Kafka record is polled, then filled
 * stage by stage with pass flags, failure texts and stopwatch timings for filtering, key and value
 * deserialization and handler processing. The Boolean flags are tri-state, where null means that
 * stage was not reached, so the first false or null flag shows where processing stopped. Every
 * failure setter also stamps the end time; a successful path must call setMessageProcessEndTime
 * itself.
 */
package com.torneno.message.integrations.kafka.model;

import com.torneno.suiteapi.type.TypedValue;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Holds metrics info for a consumed message.
 */
public class MessageMetricHolder implements Serializable {

    /**
     * Transient, so a serialized copy loses the record and reads it back as null;
     * setMessageProcessEndTime guards for that.
     */
    private final transient ConsumerRecord<byte[], byte[]> consumerRecord;
    private final String integrationUuid;
    private Boolean isFilteredIn; //null indicates we have not attempted filtering yet
    private Boolean isFilterPass; // Other flags being null indicates the failure point
    private Boolean isKeyDeserialized;
    private Boolean isValueDeserialized;
    private Boolean isMessageProcessed;
    private String filterFailureMsg;
    private String deserializeKeyFailureMsg;
    private String deserializeValueFailureMsg;
    private String messageProcessFailureMsg;
    /**
     * Wall-clock milliseconds at construction, taken as the poll time.
     */
    private final long messagePolledTime;
    private long messageProcessEndTime;
    private long filterTimeMs;
    private long keyDeserializeTimeMs;
    private long valueDeserializeTimeMs;
    private long msgHandlerProcessTimeMs;
    /** Time taken by message to be processed after it was initially enqueued in pipeline */
    private long msgProcessTimeSinceEnqueuedMs;
    /**
     * Stays null until setReactionResultList is called.
     */
    private TypedValue reactionResultList;

    public MessageMetricHolder(ConsumerRecord<byte[], byte[]> consumerRecord, String integrationUuid) {
        this.consumerRecord = consumerRecord;
        this.integrationUuid = integrationUuid;
        this.messagePolledTime = System.currentTimeMillis();
    }

    public ConsumerRecord<byte[], byte[]> getConsumerRecord() {
        return consumerRecord;
    }

    /**
     * Returns null before filtering is attempted, so unboxing the result without a check throws
     * NullPointerException.
     */
    public Boolean isFilteredIn() {
        return isFilteredIn;
    }

    public void setFilteredIn(Boolean filteredIn) {
        isFilteredIn = filteredIn;
    }

    public Boolean isFilterPass() {
        return isFilterPass;
    }

    public void setFilterPass(Boolean filterPass) {
        isFilterPass = filterPass;
    }

    public Boolean isDeserializeKeyPass() {
        return isKeyDeserialized;
    }

    public void setDeserializeKeyPass(Boolean deserializeKeyPass) {
        isKeyDeserialized = deserializeKeyPass;
    }

    public Boolean isDeserializeValuePass() {
        return isValueDeserialized;
    }

    public void setDeserializeValuePass(Boolean deserializeValuePass) {
        isValueDeserialized = deserializeValuePass;
    }

    public Boolean isMessageProcessPass() {
        return isMessageProcessed;
    }

    public void setMessageProcessPass(Boolean messageProcessPass) {
        isMessageProcessed = messageProcessPass;
    }

    public String getFilterFailureMsg() {
        return filterFailureMsg;
    }

    public String getDeserializeKeyFailureMsg() {
        return deserializeKeyFailureMsg;
    }

    public String getDeserializeValueFailureMsg() {
        return deserializeValueFailureMsg;
    }

    public String getMessageProcessFailureMsg() {
        return messageProcessFailureMsg;
    }

    /**
     * A filter error marks the filter as failed and the message as not filtered in, so it is
     * treated as filtered out.
     */
    public void setFilteringFailure(Throwable e) {
        isFilterPass = false;
        filterFailureMsg = e.getMessage();
        isFilteredIn = false;
        setMessageProcessEndTime();
    }

    /**
     * Only the key stage is marked; the value and processing flags keep whatever they held.
     */
    public void setDeserializingKeyFailure(Throwable e) {
        isKeyDeserialized = false;
        deserializeKeyFailureMsg = e.getMessage();
        setMessageProcessEndTime();
    }

    public void setDeserializingValueFailure(Throwable e) {
        isValueDeserialized = false;
        deserializeValueFailureMsg = e.getMessage();
        setMessageProcessEndTime();
    }

    public void setMessageProcessingFailure(Throwable e) {
        isMessageProcessed = false;
        messageProcessFailureMsg = e.getMessage();
        setMessageProcessEndTime();
    }

    public long getMessagePolledTime() {
        return messagePolledTime;
    }

    /**
     * Called whenever the message processing ends.
     * Both - on failure in any stage of message processing or successful processing
     */
    public void setMessageProcessEndTime() {
        // Example: record timestamp 1000 and end time 1500 give 500 ms since enqueue; a null
        // record or a timestamp of 0 or below gives 0. Calling it again overwrites both values
        // with the later time.
        this.messageProcessEndTime = System.currentTimeMillis();
        this.msgProcessTimeSinceEnqueuedMs = consumerRecord != null && consumerRecord.timestamp() > 0
            ? this.messageProcessEndTime - consumerRecord.timestamp()
            : 0;
    }

    public long getMessageProcessEndTime() {
        return messageProcessEndTime;
    }

    public long getFilterTimeMs() {
        return filterTimeMs;
    }

    /**
     * Stops the watch only if it is still running, since stopping a stopped StopWatch throws
     * IllegalStateException; callers may pass either.
     */
    public void setFilterTimeMs(StopWatch sw) {
        if (!sw.isStopped()) {
            sw.stop();
        }
        this.filterTimeMs = sw.getTime(TimeUnit.MILLISECONDS);
    }

    public long getKeyDeserializeTimeMs() {
        return keyDeserializeTimeMs;
    }

    /**
     * Same stop-then-read rule as setFilterTimeMs, for the key stage.
     */
    public void setKeyDeserializeTimeMs(StopWatch sw) {
        if (!sw.isStopped()) {
            sw.stop();
        }
        this.keyDeserializeTimeMs = sw.getTime(TimeUnit.MILLISECONDS);
    }

    public long getValueDeserializeTimeMs() {
        return valueDeserializeTimeMs;
    }

    /**
     * Same stop-then-read rule, for the value stage.
     */
    public void setValueDeserializeTimeMs(StopWatch sw) {
        if (!sw.isStopped()) {
            sw.stop();
        }
        this.valueDeserializeTimeMs = sw.getTime(TimeUnit.MILLISECONDS);
    }

    public long getMsgHandlerProcessTimeMs() {
        return msgHandlerProcessTimeMs;
    }

    /**
     * Takes a ready millisecond count rather than a StopWatch, so the caller measures this stage.
     */
    public void setMsgHandlerProcessTimeMs(long msgHandlerProcessTimeMs) {
        this.msgHandlerProcessTimeMs = msgHandlerProcessTimeMs;
    }

    /**
     * Boxes the primitive field, so this never returns null; it is 0 until
     * setMessageProcessEndTime runs.
     */
    public Long getMsgProcessTimeSinceEnqueuedMs() {
        return msgProcessTimeSinceEnqueuedMs;
    }

    public String getIntegrationUuid() {
        return this.integrationUuid;
    }

    public TypedValue getReactionResultList() {
        return reactionResultList;
    }

    public void setReactionResultList(TypedValue reactionResultList) {
        this.reactionResultList = reactionResultList;
    }
}
