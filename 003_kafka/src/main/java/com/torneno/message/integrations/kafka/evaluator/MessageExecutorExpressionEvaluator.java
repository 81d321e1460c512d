/*
 * Evaluates a message executor's filter or handler expression against one Kafka message. Each call
 * builds fresh bindings, a GMT service context for the executor's service account with its locale
 * bound in the environment domain, and a top-level script context. It then registers the
 * evaluation with the status service and runs the expression as the service account inside an
 * optional tracing span. A reaction result is activated to get its value. Only handler evaluations
 * record external side effects, which are mapped and stored on the message metric holder.
 */
package com.torneno.message.integrations.kafka.evaluator;

import com.torneno.core.evaluationstatus.EvaluationStatusService;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.AppianScriptEngine;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Expression;
import com.torneno.core.expr.SaveCompleted;
import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionActivationResult;
import com.torneno.core.expr.reaction.ReactionTree;
import com.torneno.message.integrations.kafka.exceptions.ErrorMessage;
import com.torneno.message.integrations.kafka.exceptions.MessageIntegrationRuntimeException;
import com.torneno.message.integrations.kafka.pipeline.KafkaMessageContext;
import com.torneno.sail.ExternalSideEffectRecorder;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.SafeTracer;
import com.torneno.tracing.allow.AllowedStringTags;
import com.torneno.util.ImmutableTimeZone;
import com.torneno.webapi.ExternalSideEffectToReactionResultMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class MessageExecutorExpressionEvaluator {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageExecutorExpressionEvaluator.class);
    public static final String MSG_EXEC_EVALUATOR_OPERATION_NAME = "messageExecutorEvaluator";
    /**
     * Bundle and key used when mapping recorded integration calls to reaction results.
     */
    private static final String MESSAGE_EXECUTOR_BUNDLE = "text.java.com.torneno.core.message-executor.resources";
    private static final String INTEGRATION_EXECUTED_KEY = "messageHandler.integration.executed.message";

    private final SafeTracer safeTracer;
    private final EvaluationStatusService evaluationStatusService;

    public MessageExecutorExpressionEvaluator(SafeTracer safeTracer, EvaluationStatusService evaluationStatusService) {
        this.safeTracer = safeTracer;
        this.evaluationStatusService = evaluationStatusService;
    }

    public void evaluateHandlerExpression(MessageExecutorEndpointData endpointData, Expression expression, KafkaMessageContext<?, ?> context) {
        // Handler evaluation records external side effects; the resulting value is discarded.
        evaluate(endpointData, expression, context, true);
    }

    public Value evaluateFilterExpression(MessageExecutorEndpointData endpointData, Expression expression, KafkaMessageContext<?, ?> context) {
        // Filter evaluation records no side effects and hands back the expression's value.
        return evaluate(endpointData, expression, context, false);
    }

    private Value evaluate(MessageExecutorEndpointData endpointData, Expression expression, KafkaMessageContext<?, ?> context,
                           boolean isHandlerExpression) {
        // The body is always included here, so both expression kinds read the already deserialized
        // key and value from the context.
        MessageExecutorBinding<?, ?> bindings = new MessageExecutorBinding<>(context);
        ExternalSideEffectRecorder recorder = new ExternalSideEffectRecorder();
        ServiceContext serviceContext = ServiceContextFactory.getServiceContext(endpointData.getServiceAccount());
        serviceContext.setTimeZone(ImmutableTimeZone.GMT);
        ServiceContextFactory.populateServiceContextI18nSettings(serviceContext);
        // Runs after the i18n settings are populated because it reads the service context's
        // locale.
        addEnvBindings(serviceContext, bindings);

        // The recorder is attached as a listener only for handler expressions; filters pass null,
        // so nothing gets recorded for them.
        AppianScriptContext scriptContext = AppianScriptContextBuilder.init()
                .bindings(bindings)
                .serviceContext(serviceContext)
                .addExternalSideEffectListener(isHandlerExpression ? recorder : null)
                .buildTop();

        // Started before the try, so the finally block has an id to stop; if starting throws,
        // nothing is stopped.
        String esId = evaluationStatusService.startEvaluation(scriptContext.getAppianTopParent(), endpointData);
        // The span may be null or a no-op; try-with-resources skips closing a null resource, and
        // setTagsOnTheSpan checks for both.
        try (CloseableSpan span = safeTracer.createCloseableSpanIfParent(MSG_EXEC_EVALUATOR_OPERATION_NAME)) {
            setTagsOnTheSpan(endpointData, span, bindings.size());
            Value value = evaluate(expression, scriptContext);
            // Memory weight is tagged only for non-null results.
            if (!Value.isNull(value)) {
                safeTracer.setTag("memory weight", value.getMemoryWeight());
            }
            return value;
        } catch (Exception ex) {
            LOGGER.error("Error occurred during evaluating the expression for the message executor id: {}", endpointData.getMessageExecutorUuid(), ex);
            throw new MessageIntegrationRuntimeException(ex, ErrorMessage.MSG_INTEGRATION_EXP_EVAL_FAILED);
        } finally {
            // Runs on success and failure alike, so side effects recorded before an error still
            // reach the metric, and the evaluation is always stopped.
            setExternalSideEffectsInMessageMetric(context, isHandlerExpression, recorder, serviceContext);
            evaluationStatusService.stopEvaluation(esId);
        }
    }

    private static void setExternalSideEffectsInMessageMetric(KafkaMessageContext<?, ?> context, boolean isHandlerExpression,
                                                              ExternalSideEffectRecorder recorder, ServiceContext serviceContext) {
        // Mapping is skipped for filters and when no side effect was recorded.
        if (isHandlerExpression && recorder != null && !CollectionUtils.isEmpty(recorder.getExternalSideEffectList())) {
            TypedValue reactionResultList =
                    new ExternalSideEffectToReactionResultMapper(MESSAGE_EXECUTOR_BUNDLE, INTEGRATION_EXECUTED_KEY)
                            .convertToReactionResultList(recorder.getExternalSideEffectList(), serviceContext);
            context.getMessageMetricHolder().setReactionResultList(reactionResultList);
        }
    }

    private Value evaluate(Expression expression, AppianScriptContext scriptContext) {
        // Evaluation runs under the service context's name as the security identity.
        return SpringSecurityContextHelper.runAs(scriptContext.getServiceContext().getName(), () -> {
            Value value = AppianScriptEngine.get().eval(expression, scriptContext);
            Object object = value.getValue();
            // A plain value is returned as is; a ReactionTree result is activated and its
            // activation value is returned instead.
            if (!(object instanceof ReactionTree)) {
                return value;
            }

            return evaluateReactionExpression((ReactionTree) object);
        });
    }

    /**
     * Tags are set only when a real, non-no-op span exists.
     */
    private void setTagsOnTheSpan(MessageExecutorEndpointData endpointData, CloseableSpan span, int bindingsCount) {
        if (span != null && !span.isNoOp()) {
            safeTracer.setTag(AllowedStringTags.messageExecutorUuid, endpointData.getMessageExecutorUuid());
            safeTracer.setTag("expression type", endpointData.getExpressionType());
            safeTracer.setTag("bindings count", bindingsCount);
        }
    }

    private void addEnvBindings(ServiceContext serviceContext, MessageExecutorBinding<?, ?> bindings) {
        // Binds the locale as a BCP 47 language tag string, for example en-US.
        bindings.set(
                Domain.ENVIRONMENT,
                "locale",
                Type.STRING.valueOf(serviceContext.getLocale().toLanguageTag()));
    }

    private Value evaluateReactionExpression(ReactionTree reactionTree) {
        // Activation uses the save request and local side-effect listener of the tree's lexical
        // eval path.
        EvalPath evalPath = reactionTree.getLexicalEvalPath();
        try {
            ReactionActivationResult activationResult = reactionTree.activate(evalPath.getCurrentSaveRequestNotNull(),
                    evalPath.getLocalSideEffectListener(), evalPath.getSaveRequest());
            return activationResult.getValue();
        } catch (SaveCompleted e) {
            LOGGER.error("SaveCompleted exception occurred while evaluating the reaction expression", e);
            throw e;
        } catch (AppianRuntimeException e) {
            LOGGER.error("AppianRuntimeException occurred while evaluating the reaction expression", e);
            throw e;
        } catch (Exception ex) {
            LOGGER.error("Unexpected error occurred while evaluating the reaction expression", ex);
            throw new ExpressionRuntimeException(ex, "Evaluation failed");
        }
    }
}
