// Stand-in for the host platform's evaluation status service: gives each evaluation an id.
package com.torneno.core.evaluationstatus;

import com.torneno.core.expr.AppianScriptContext;

import java.util.UUID;

public class EvaluationStatusService {
    public String startEvaluation(AppianScriptContext topContext, SailEndpointData endpointData) {
        return UUID.randomUUID().toString();
    }

    public void stopEvaluation(String evaluationId) {
    }
}
