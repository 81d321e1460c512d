/*
 * Reports the live progress of one running test consumption to expressions. eval takes the test
 * consumption id, asks TestConsumptionService for its progress, and returns a dictionary of
 * remaining seconds, polled message count, status and error details.
 */
package com.torneno.message.integrations.kafka.object.functions;

import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.message.integrations.kafka.testconsumption.ConsumptionProgressResponse;
import com.torneno.message.integrations.kafka.testconsumption.TestConsumptionService;

public class GetTestConsumptionProgress extends Function {
    public static final String FN_NAME = "getTestConsumptionProgress";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private static final long serialVersionUID = 1L;
    /**
     * Slot of the test consumption id in the argument array. The check call in eval requires
     * exactly one argument, so this slot is always present.
     */
    private static final int TEST_CONSUMPTION_ID_INDEX = 0;
    /**
     * Transient, so the service is kept out of the function's serialized form; it is supplied only
     * through the constructor.
     */
    private final transient TestConsumptionService testConsumptionService;

    public GetTestConsumptionProgress(TestConsumptionService testConsumptionService) {
        this.testConsumptionService = testConsumptionService;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext appianScriptContext) throws ScriptException {
        check(value, 1, 1);
        // The argument is turned into text with the caller's session before it is used as the
        // lookup key.
        final String testConsumptionId = value[TEST_CONSUMPTION_ID_INDEX].toString(appianScriptContext.getSession());
        ConsumptionProgressResponse response = testConsumptionService.getProgress(testConsumptionId);
        // The status goes out as the enum constant's name, so expression code compares it against
        // those names as plain strings.
        return DictionaryBuilder.builder()
            .put("remainingTimeInSeconds", Type.INTEGER.valueOf(response.remainingTimeInSeconds()))
            .put("polledMessagesCount", Type.INTEGER.valueOf(response.polledMessagesCount()))
            .put("status", Type.STRING.valueOf(response.status().name()))
            .put("errorDetails", Type.STRING.valueOf(response.errorDetails()))
            .buildValue();
    }
}
