/*
 * Starts a test consumption for a message executor definition. eval builds a MessageExecutorDto
 * from its single argument and copies its connected system, formats, filter and handler
 * expressions, service account and topic into MessageIntegrationData. It then asks
 * TestConsumptionService to open the connection and returns the new test consumption id. The
 * consumer group is random and offsets reset to latest, and headers are always read as strings.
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
import com.torneno.message.integrations.exceptions.ErrorMessage;
import com.torneno.message.integrations.kafka.exceptions.TestConsumptionException;
import com.torneno.message.integrations.kafka.model.MessageIntegrationData;
import com.torneno.message.integrations.kafka.model.MessageIntegrationDataBuilder;
import com.torneno.message.integrations.kafka.testconsumption.TestConsumptionService;
import com.torneno.message.integrations.kafka.util.ServiceAccountUtil;
import com.torneno.message.integrations.model.MessageFormat;
import com.torneno.type.cdt.value.MessageExecutorDto;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.consumer.OffsetResetStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitiateTestConsumption extends Function {
    public static final String FN_NAME = "initiateTestConsumption";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private static final Logger LOGGER = LoggerFactory.getLogger(InitiateTestConsumption.class);
    private static final long serialVersionUID = 1L;
    /**
     * Only argument: a value that MessageExecutorDto wraps directly.
     */
    private static final int MESSAGE_EXECUTOR_DTO_INDEX = 0;
    private final transient TestConsumptionService testConsumptionService;
    /**
     * Resolves the DTO's service account name to the id stored in the test data.
     */
    private final transient ServiceAccountUtil serviceAccountUtil;


    public InitiateTestConsumption(
        TestConsumptionService testConsumptionService,
        ServiceAccountUtil serviceAccountUtil) {
        this.testConsumptionService = testConsumptionService;
        this.serviceAccountUtil = serviceAccountUtil;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext appianScriptContext) throws ScriptException {
        check(value, 1, 1);
        try {
            MessageExecutorDto messageExecutorDto = new MessageExecutorDto(value[MESSAGE_EXECUTOR_DTO_INDEX]);
            // With a new consumer group there are no committed offsets, so the LATEST reset
            // strategy makes the test read only messages that arrive after it starts. It does not
            // replay the topic's history. A blank or missing topic name leaves topics null, while
            // any other name becomes a one-element list. The key and value formats are narrowed
            // with byteValue before MessageFormat.fromValue looks them up.
            final MessageIntegrationData testData = new MessageIntegrationDataBuilder(messageExecutorDto.getUuid())
                .connectedSystemUuid(messageExecutorDto.getCsUuid())
                // A fresh random consumer group for every test consumption
                .consumerGroupId(UUID.randomUUID().toString())
                .filterExp(messageExecutorDto.getFilterExpression())
                .messageKeyFormat(MessageFormat.fromValue(messageExecutorDto.getMsgKeyFormat().byteValue()))
                .messageValueFormat(MessageFormat.fromValue(messageExecutorDto.getMsgValueFormat().byteValue()))
                .messageHeaderFormat(MessageFormat.STRING)
                .serviceAccount(serviceAccountUtil.getServiceAccountIdByName(messageExecutorDto
                    .getServiceAccountName()))
                .msgHandlerExp(messageExecutorDto.getMsgHandlerExpression())
                .offsetResetStrategy(OffsetResetStrategy.LATEST)
                .topics(StringUtils.isNotBlank(messageExecutorDto.getTopicName()) ? List.of(messageExecutorDto.getTopicName()) : null)
                .build();

            // The id returned here is the handle that the progress, result summary and stop
            // functions expect as their argument.
            final String testConsumptionId = testConsumptionService.initiateConnection(testData);
            return Type.STRING.valueOf(testConsumptionId);
        } catch (TestConsumptionException e) {
            LOGGER.error("Exception during test consumption", e);
            throw new ScriptException(ErrorMessage.TEST_CONSUMPTION_FAILED.getMessage(), e);
        } catch (IllegalArgumentException e) {
            LOGGER.error("Exception during test consumption", e);
            throw new ScriptException(ErrorMessage.TEST_CONSUMPTION_FAILED.getMessage() + ", " + e.getMessage(), e);
        }
    }

}
