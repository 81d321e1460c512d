package com.torneno.message.integrations.kafka.util;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.discovery.Discovery;
import com.torneno.message.integrations.kafka.monitor.MessageIntegrationMetricsEnum;
import com.torneno.message.integrations.kafka.monitor.MessageIntegrationsMetricsLogger;

import java.util.Collections;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;

/**
 * Utility for finding which expression variables a message filter expression references.
 */
public final class ExpressionVariableDiscoveryUtil {

    private ExpressionVariableDiscoveryUtil() {
    }

    /**
     * Checks if the msg.body document variable is used in the filter expression.
     * @param expression message filter expression
     * @return true if filter expression uses msg.body variable, false otherwise
     */
    public static boolean isMsgBodyUsedInFilterExp(final String expression) {
        // A null or empty expression returns false before the stopwatch starts, so no latency is
        // logged for it.
        if (StringUtils.isEmpty(expression)) {
            return false;
        }

        final StopWatch stopWatch = StopWatch.createStarted();
        final Set<Id> allMsgVariables = Discovery.getAllVariables(Domain.MSG, Collections.singleton(expression));

        // Check if any of the msg variables uses the msg.body
        final boolean isMsgBodyUsedInExpression = allMsgVariables.stream()
                .anyMatch(variable -> variable.getDomain().isDomain(Domain.MSG)
                        && variable.getKey().equalsIgnoreCase("body"));

        // The logged latency covers both variable discovery and the scan for msg.body.
        MessageIntegrationsMetricsLogger.logLatency(
                MessageIntegrationMetricsEnum.DISCOVER_VAR_EXP_LATENCY, stopWatch);

        return isMsgBodyUsedInExpression;
    }
}
