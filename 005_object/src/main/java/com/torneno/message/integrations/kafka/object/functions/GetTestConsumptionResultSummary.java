/*
 * Turns the outcome of a test consumption into one nested dictionary for expressions. eval first
 * fetches the progress and then the result summary for the given id. mapResultSummaryToValue
 * combines the counters from both and calls getConsumptionResults, which flattens single and
 * batched message results. mapMessageTestResultToDict and mapMetricHolderToDict convert each
 * message and its metrics. Any exception along this path is logged and returned as a small error
 * dictionary instead of being thrown.
 */
package com.torneno.message.integrations.kafka.object.functions;

import com.torneno.core.API;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.Cast;
import com.torneno.message.integrations.kafka.model.MessageMetricHolder;
import com.torneno.message.integrations.kafka.model.MessageTestResult;
import com.torneno.message.integrations.kafka.model.TestConsumptionResultSummary;
import com.torneno.message.integrations.kafka.testconsumption.ConsumptionProgressResponse;
import com.torneno.message.integrations.kafka.testconsumption.TestConsumptionService;
import com.torneno.message.integrations.kafka.util.ImmutableDictionaryBuilder;
import com.torneno.suiteapi.type.TypedValue;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetTestConsumptionResultSummary extends Function {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetTestConsumptionResultSummary.class);
    public static final String FN_NAME = "getTestConsumptionResultSummary";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    /**
     * Status strings for this function's output; only ERROR is written, by the failure path in
     * eval.
     */
    static final String SUCCESS = "success";
    static final String ERROR = "error";
    private static final long serialVersionUID = 1L;
    private static final int TEST_CONSUMPTION_ID_INDEX = 0;
    /**
     * Transient, so it is left out of serialization; the service is supplied through the
     * constructor.
     */
    private final transient TestConsumptionService testConsumptionService;

    public GetTestConsumptionResultSummary(TestConsumptionService testConsumptionService) {
        this.testConsumptionService = testConsumptionService;
    }

    /**
     * Flattens every message result into one array of dictionaries: single results come first,
     * then each batch in its own order. For example, 2 single results plus batches of 3 and 1 give
     * 6 dictionaries, and both sources null give an empty array.
     */
    private static Dictionary[] getConsumptionResults(TestConsumptionResultSummary resultSummary, AppianScriptContext appianScriptContext) {
        List<MessageTestResult<?, ?>> messageTestResultList = new ArrayList<>();
        // Either source may be null on the summary, so each one is checked separately before it is
        // copied.
        if (resultSummary.getConsumptionResults() != null) {
            messageTestResultList.addAll(resultSummary.getConsumptionResults());
        }
        if (resultSummary.getBatchedConsumptionResults() != null) {
            // Each batch is appended whole, which keeps the original order of messages inside it.
            resultSummary.getBatchedConsumptionResults().forEach(messageTestResultList::addAll);
        }
        return messageTestResultList.stream().map(r -> mapMessageTestResultToDict(r, appianScriptContext)).toArray(Dictionary[]::new);
    }

    /**
     * Converts epoch milliseconds with Cast.toKTimestamp into a timestamp value.
     */
    private static Value<?> toTimestampValue(Long epochTimeInMilliSeconds) {
        return Type.TIMESTAMP.valueOf(Cast.toKTimestamp(epochTimeInMilliSeconds));
    }

    /**
     * Math.toIntExact throws ArithmeticException when a duration passes the int range, for example
     * 3,000,000,000 ms. eval's catch then turns that into the error dictionary.
     */
    private static Value<?> toIntegerValue(Long value) {
        return Type.INTEGER.valueOf(Math.toIntExact(value));
    }

    /**
     * Booleans are carried as Value.TRUE or Value.FALSE, whose storage type is Integer.
     */
    private static Value<Integer> toBooleanValue(boolean val) {
        return val ? Value.TRUE : Value.FALSE;
    }

    /**
     * The three putIfNotNull overloads leave the key out entirely when the value is null, rather
     * than storing an empty value.
     */
    private static void putIfNotNull(DictionaryBuilder builder, String key, Boolean value) {
        if (value != null) {
            builder.put(key, toBooleanValue(value));
        }
    }

    private static void putIfNotNull(DictionaryBuilder builder, String key, String value) {
        if (value != null) {
            builder.put(key, Type.STRING.valueOf(value));
        }
    }

    /**
     * Typed values are converted with API.typedValueToValue before they are stored.
     */
    private static void putIfNotNull(DictionaryBuilder builder, String key, TypedValue value) {
        if (value != null) {
            builder.put(key, API.typedValueToValue(value));
        }
    }

    /**
     * Key and value go through Value.valueOf with the script context so the deserialized objects
     * become expression values. The Kafka offset is a long, so it is written as text rather than
     * narrowed to an integer. The partition is an int and is stored as an integer.
     */
    private static Dictionary mapMessageTestResultToDict(MessageTestResult<?, ?> messageTestResult, AppianScriptContext appianScriptContext) {
        return DictionaryBuilder.builder()
            .put("key", Value.valueOf(appianScriptContext, messageTestResult.getDeserializedKey()))
            .put("value", Value.valueOf(appianScriptContext, messageTestResult.getDeserializedValue()))
            .put("header", messageTestResult.getHeaders())
            .put(
                "offset",
                Type.STRING.valueOf(String.valueOf(
                    messageTestResult.getMessageMetricHolder().getConsumerRecord()
                        .offset()))
            )
            .put(
                "partition",
                Type.INTEGER.valueOf(
                    messageTestResult.getMessageMetricHolder()
                        .getConsumerRecord().partition())
            )
            .put("metrics", mapMetricHolderToDict(messageTestResult.getMessageMetricHolder()))
            .build();
    }

    /**
     * The two timestamps and five durations are always present. The pass flags, the failure
     * messages and the reaction results appear only when the metric holder has them set. A message
     * that failed deserialization, for example, may lack later keys such as isMessageProcessed.
     */
    private static Value<Dictionary> mapMetricHolderToDict(MessageMetricHolder metricHolder) {
        final DictionaryBuilder dictionaryBuilder = DictionaryBuilder.builder()
            .put("messagePolledTime", toTimestampValue(metricHolder.getMessagePolledTime()))
            .put("messageProcessEndTime", toTimestampValue(metricHolder.getMessageProcessEndTime()))
            .put("filterTimeMs", toIntegerValue(metricHolder.getFilterTimeMs()))
            .put("keyDeserializeTimeMs", toIntegerValue(metricHolder.getKeyDeserializeTimeMs()))
            .put("valueDeserializeTimeMs", toIntegerValue(metricHolder.getValueDeserializeTimeMs()))
            .put("msgHandlerProcessTimeMs", toIntegerValue(metricHolder.getMsgHandlerProcessTimeMs()))
            .put("msgProcessTimeSinceEnqueuedMs", toIntegerValue(metricHolder.getMsgProcessTimeSinceEnqueuedMs()));
        putIfNotNull(dictionaryBuilder, "isFilteredIn", metricHolder.isFilteredIn());
        putIfNotNull(dictionaryBuilder, "isFilterPass", metricHolder.isFilterPass());
        putIfNotNull(dictionaryBuilder, "isKeyDeserialized", metricHolder.isDeserializeKeyPass());
        putIfNotNull(dictionaryBuilder, "isValueDeserialized", metricHolder.isDeserializeValuePass());
        putIfNotNull(dictionaryBuilder, "isMessageProcessed", metricHolder.isMessageProcessPass());
        putIfNotNull(dictionaryBuilder, "filterFailureMsg", metricHolder.getFilterFailureMsg());
        putIfNotNull(dictionaryBuilder, "deserializeKeyFailureMsg", metricHolder.getDeserializeKeyFailureMsg());
        putIfNotNull(dictionaryBuilder, "deserializeValueFailureMsg", metricHolder.getDeserializeValueFailureMsg());
        putIfNotNull(dictionaryBuilder, "messageProcessFailureMsg", metricHolder.getMessageProcessFailureMsg());
        putIfNotNull(dictionaryBuilder, "reactionResults", metricHolder.getReactionResultList());
        return dictionaryBuilder.buildValue();
    }

    /**
     * Status, error details and elapsed time come from the progress response, while the message
     * counters and results come from the summary. The output therefore mixes both sources, taken
     * at slightly different moments.
     */
    private static Value<Dictionary> mapResultSummaryToValue(
        TestConsumptionResultSummary resultSummary,
        ConsumptionProgressResponse progress,
        AppianScriptContext appianScriptContext) {
        return DictionaryBuilder.builder()
            .put("status", Type.STRING.valueOf(progress.status().name()))
            .put("errorDetails", Type.STRING.valueOf(progress.errorDetails()))
            .put("elapsedTimeInSeconds", Type.INTEGER.valueOf(progress.elapsedTimeInSeconds()))
            .put("numOfPolledMessages", Type.INTEGER.valueOf(resultSummary.getNumOfPolledMessages()))
            .put("numOfMessagesFilteredIn", Type.INTEGER.valueOf(resultSummary.getNumOfMessagesFilteredIn()))
            .put("numOfFilterFailures", Type.INTEGER.valueOf(resultSummary.getNumOfFilterFailures()))
            .put("numOfKeyDeserializeFailures", Type.INTEGER.valueOf(resultSummary.getNumOfKeyDeserializeFailures()))
            .put("numOfValueDeserializeFailures", Type.INTEGER.valueOf(resultSummary.getNumOfValueDeserializeFailures()))
            .put("numOfMessageProcessFailures", Type.INTEGER.valueOf(resultSummary.getNumOfMessageProcessFailures()))
            .put("consumptionResults", Type.LIST_OF_DICTIONARY.valueOf(getConsumptionResults(resultSummary, appianScriptContext)))
            .buildValue();
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext appianScriptContext) throws ScriptException {
        // The argument count is checked before the try block, so a wrong count is still thrown as
        // a ScriptException and is not converted into an error dictionary.
        check(value, 1, 1);
        try {
            final String testConsumptionId = value[TEST_CONSUMPTION_ID_INDEX].toString(appianScriptContext.getSession());
            // Progress is fetched before the summary; both calls use the same id.
            ConsumptionProgressResponse progress = testConsumptionService.getProgress(testConsumptionId);
            TestConsumptionResultSummary summary = testConsumptionService.getResultSummary(testConsumptionId);
            return mapResultSummaryToValue(summary, progress, appianScriptContext);
        } catch (Exception e) {
            LOGGER.error("Exception while generating Test Consumption results", e);
            return ImmutableDictionaryBuilder.builder()
                .put("status", Type.STRING.valueOf(ERROR))
                .put("errorMessage", Type.STRING.valueOf(e.getMessage()))
                .buildValue();
        }
    }
}
