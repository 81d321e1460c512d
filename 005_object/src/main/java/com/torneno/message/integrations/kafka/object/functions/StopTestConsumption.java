/*
 * Stops a running test consumption. eval takes the test consumption id and returns TRUE or FALSE
 * depending on whether TestConsumptionService reports that the stop succeeded.
 */
package com.torneno.message.integrations.kafka.object.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.message.integrations.kafka.testconsumption.TestConsumptionService;

public class StopTestConsumption extends Function {

    public static final String FN_NAME = "stopTestConsumption";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private static final long serialVersionUID = 1L;
    private static final int TEST_CONSUMPTION_ID_INDEX = 0;
    private final transient TestConsumptionService testConsumptionService;

    public StopTestConsumption(TestConsumptionService testConsumptionService) {
        this.testConsumptionService = testConsumptionService;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext appianScriptContext) throws ScriptException {
        check(value, 1, 1);
        // The id is turned into text with the caller's session, the same way the progress and
        // summary functions read it.
        final String testConsumptionId = value[TEST_CONSUMPTION_ID_INDEX].toString(appianScriptContext.getSession());
        // A false result is returned as FALSE rather than thrown, so callers must check the
        // boolean themselves.
        boolean stopSuccessful = testConsumptionService.stopConsumption(testConsumptionId);
        return (stopSuccessful) ? Value.TRUE : Value.FALSE;
    }
}
