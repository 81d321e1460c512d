// Stand-in for the host platform's evaluation status service: keeps the evaluations that are running, by id.
package com.torneno.core.evaluationstatus;

import com.torneno.core.expr.AppianScriptContext;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class EvaluationStatusService {
    private final Map<String, SailEndpointData> running = new ConcurrentHashMap<>();

    public String startEvaluation(AppianScriptContext topContext, SailEndpointData endpointData) {
        String id = UUID.randomUUID().toString();
        running.put(id, endpointData);
        return id;
    }

    public void stopEvaluation(String evaluationId) {
        running.remove(evaluationId);
    }
}
