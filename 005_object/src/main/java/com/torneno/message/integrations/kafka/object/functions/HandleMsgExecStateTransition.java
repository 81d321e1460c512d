/*
 * Starts activating or deactivating a message executor. eval maps the action name to an
 * in-progress PublishStatus, publishes an integration request for the executor's UUID, and only
 * then stores that status through MessageExecutorDataService. It returns the status name as a
 * string.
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
import com.torneno.message.integrations.exceptions.IntegrationDataProducerException;
import com.torneno.message.integrations.exceptions.MessageExecutorRuntimeException;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.message.integrations.model.IntegrationRequest;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.message.integrations.producer.MessageIntegrationProducer;

public class HandleMsgExecStateTransition extends Function {

    public static final String FN_NAME = "handleMsgExecStateTransition";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    /**
     * The UUID comes first and the action type second; check requires exactly these two arguments.
     */
    private static final int UUID_INDEX = 0;
    private static final int ACTION_TYPE_INDEX = 1;
    private static final long serialVersionUID = 1L;
    private final transient MessageExecutorDataService messageExecutorDataService;
    private final transient MessageIntegrationProducer messageIntegrationProducer;

    public HandleMsgExecStateTransition(
        MessageExecutorDataService messageExecutorDataService,
        MessageIntegrationProducer messageIntegrationProducer
    ) {
        this.messageExecutorDataService = messageExecutorDataService;
        this.messageIntegrationProducer = messageIntegrationProducer;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext appianScriptContext) throws ScriptException {
        check(value, 2, 2);
        // The action is resolved before the UUID is read, so an unsupported action fails before
        // any publishing is attempted.
        final String actionType = value[ACTION_TYPE_INDEX].toString(appianScriptContext.getSession());

        PublishStatus successPublishStatus;
        // The match is exact and case-sensitive: only "Activate" and "Deactivate" are accepted,
        // and the success status is always one of the two in-progress states.
        switch (actionType) {
            case "Activate":
                successPublishStatus = PublishStatus.ACTIVATION_IN_PROGRESS;
                break;
            case "Deactivate":
                successPublishStatus = PublishStatus.DEACTIVATION_IN_PROGRESS;
                break;
            default:
                // This is thrown as an IllegalArgumentException, not a ScriptException, so it goes
                // straight to the caller.
                throw new IllegalArgumentException("Unsupported action: " + actionType);
        }
        final String uuid = value[UUID_INDEX].toString(appianScriptContext.getSession());
        try {
            // Publishing happens first. If it throws, the stored status is never updated, so the
            // saved state does not claim a transition that was not sent.
            messageIntegrationProducer.publishIntegrationDefinition(new IntegrationRequest(
                uuid,
                successPublishStatus)
            );
            messageExecutorDataService.updatePublishStatus(uuid, successPublishStatus);
        } catch (IntegrationDataProducerException exception) {
            // Producer failures are rethrown as MessageExecutorRuntimeException, tagged with the
            // activation-status-change error.
            throw new MessageExecutorRuntimeException(exception, ErrorMessage.ACTIVATION_STATUS_CHANGE_FAILED);
        }
        // Returns the status name, for example ACTIVATION_IN_PROGRESS, not the action string that
        // was passed in.
        return Type.STRING.valueOf(successPublishStatus.name());
    }
}
