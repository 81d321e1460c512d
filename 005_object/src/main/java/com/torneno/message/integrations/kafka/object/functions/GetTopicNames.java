/*
 * Lists the Kafka topic names reachable through a connected system, given its UUID. eval asks
 * KafkaTopicService for the topics, converts each one with String.valueOf into a list of strings,
 * and turns the service's failures into ScriptExceptions whose message comes from ErrorMessage.
 */
package com.torneno.message.integrations.kafka.object.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.message.integrations.exceptions.ConnectedSystemNotFoundException;
import com.torneno.message.integrations.exceptions.ErrorMessage;
import com.torneno.message.integrations.kafka.services.KafkaTopicService;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetTopicNames extends Function {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetTopicNames.class);

    public static final String FN_NAME = "getTopicNames";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    /**
     * Slot of the connected system UUID; check in eval requires exactly one argument.
     */
    private static final int CS_UUID_INDEX = 0;
    private static final long serialVersionUID = 1L;
    private final transient KafkaTopicService kafkaTopicService;

    public GetTopicNames(KafkaTopicService kafkaTopicService) {
        this.kafkaTopicService = kafkaTopicService;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext appianScriptContext) throws ScriptException {
        check(value, 1, 1);
        // The UUID is read outside the try block, so a conversion failure here is not wrapped by
        // the handlers below.
        final String csUUID = value[CS_UUID_INDEX].toString(appianScriptContext.getSession());
        try {
            // String.valueOf turns each returned element into text; a null element becomes the
            // text "null" rather than failing.
            return Type.LIST_OF_STRING.valueOf(kafkaTopicService.getTopicsFromKafkaCsUuid(csUUID)
                .stream()
                .map(String::valueOf)
                .toArray(String[]::new));
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            // Execution, interruption and timeout failures all produce the same generic
            // topic-retrieval message.
            LOGGER.error("Error retrieving topic names", e);
            throw new ScriptException(ErrorMessage.ERROR_RETRIEVING_TOPIC_NAMES.getMessage(), e);
        } catch (ConnectedSystemNotFoundException e) {
            // For a missing connected system, the cause's message is appended after a comma so the
            // caller can see which lookup failed.
            LOGGER.error("Error retrieving topic names, connected system not found", e);
            throw new ScriptException(ErrorMessage.ERROR_RETRIEVING_TOPIC_NAMES.getMessage() + ", " +
                e.getMessage(), e);
        }
    }
}
