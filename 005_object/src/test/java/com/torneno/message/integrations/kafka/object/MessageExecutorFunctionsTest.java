/*
 * Evaluates the executor's expression functions, taken as beans from ObjectTestSupport, against
 * its store and a broker reached through the bootstrap servers it supplies. The cases cover
 * publish-status transitions, topic listing, name uniqueness and a test consumption run. A feature
 * toggle is turned on before each test and off after it, so every case starts with it on, and a
 * case that needs it off switches it itself. Arguments go in as text values, and results are read
 * as Value constants, strings, string arrays or Dictionary objects.
 */
package com.torneno.message.integrations.kafka.object;

import static com.torneno.message.integrations.kafka.object.ObjectTestSupport.bean;
import static com.torneno.message.integrations.kafka.object.ObjectTestSupport.eval;
import static com.torneno.message.integrations.kafka.object.ObjectTestSupport.store;
import static com.torneno.message.integrations.kafka.object.ObjectTestSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.message.integrations.exceptions.MessageExecutorRuntimeException;
import com.torneno.message.integrations.kafka.object.functions.GetTestConsumptionProgress;
import com.torneno.message.integrations.kafka.object.functions.GetTestConsumptionResultSummary;
import com.torneno.message.integrations.kafka.object.functions.GetTopicNames;
import com.torneno.message.integrations.kafka.object.functions.HandleMsgExecStateTransition;
import com.torneno.message.integrations.kafka.object.functions.InitiateTestConsumption;
import com.torneno.message.integrations.kafka.object.functions.MsgExecutorIsNameUniqueFunction;
import com.torneno.message.integrations.kafka.object.functions.StopTestConsumption;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.cdt.value.MessageExecutorDto;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MessageExecutorFunctionsTest {

    @BeforeEach
    void toggleOn() {
        // The feature this toggle governs is needed by the transition functions. The test that
        // expects failure turns it off.
        ObjectTestSupport.toggle(true);
    }

    @AfterEach
    void toggleOff() {
        // Turned off after every test so that the state does not carry into the next one, whatever
        // order the tests run in.
        ObjectTestSupport.toggle(false);
    }

    @Test
    void activationAndDeactivationPublishTheRequestAndStoreTheInProgressStatus() throws Exception {
        String uuid = ObjectTestSupport.saveExecutor("transition", "orders");
        Function transition = bean(HandleMsgExecStateTransition.class);

        // The action name must match exactly: "Activate" works and "activate" is rejected. Each
        // transition returns the in-progress status and also stores it.
        assertEquals("ACTIVATION_IN_PROGRESS", eval(transition, text(uuid), text("Activate")).getValue());
        assertEquals(PublishStatus.ACTIVATION_IN_PROGRESS, store().getByUuid(uuid).getPublishStatus());
        assertThrows(IllegalArgumentException.class, () -> eval(transition, text(uuid), text("activate")));
        assertEquals("DEACTIVATION_IN_PROGRESS", eval(transition, text(uuid), text("Deactivate")).getValue());

        assertEquals(PublishStatus.DEACTIVATION_IN_PROGRESS, store().getByUuid(uuid).getPublishStatus());
        // Each transition also publishes a request for the executor, and the two statuses arrive
        // in the order of the calls.
        assertEquals(List.of("ACTIVATION_IN_PROGRESS", "DEACTIVATION_IN_PROGRESS"),
            ObjectTestSupport.publishedStatuses(uuid, 2));
    }

    @Test
    void withTheToggleOffTheTransitionFailsAndTheStoredStatusStays() throws Exception {
        String uuid = ObjectTestSupport.saveExecutor("toggled-off", "orders");
        // Turned off only after the save, so the executor is stored first and only the transition
        // runs with the toggle off.
        ObjectTestSupport.toggle(false);

        MessageExecutorRuntimeException e = assertThrows(MessageExecutorRuntimeException.class,
            () -> eval(bean(HandleMsgExecStateTransition.class), text(uuid), text("Activate")));

        // The failure carries a specific error code, and the stored status stays at DRAFT.
        assertEquals(ErrorCode.MSG_EXECUTOR_ACTIVATION_STATUS_CHANGE_FAILED, e.getErrorCode());
        assertEquals(PublishStatus.DRAFT, store().getByUuid(uuid).getPublishStatus());
    }

    @Test
    void getTopicNamesListsTheConnectedSystemsTopics() throws Exception {
        String topic = ObjectTestSupport.newTopic();
        String csUuid = ObjectTestSupport.plaintextConnectedSystem(ObjectTestSupport.bootstrapServers());

        String[] names = (String[]) eval(bean(GetTopicNames.class), text(csUuid)).getValue();

        assertTrue(Arrays.asList(names).contains(topic), Arrays.toString(names));
    }

    @Test
    void getTopicNamesFromAnUnreachableBrokerIsAScriptError() throws Exception {
        int closedPort;
        // Binding to port 0 takes a free port, and closing the socket right away leaves nothing
        // listening there, so the connection attempt fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String csUuid = ObjectTestSupport.plaintextConnectedSystem("127.0.0.1:" + closedPort);

        ScriptException e = assertThrows(ScriptException.class, () -> eval(bean(GetTopicNames.class), text(csUuid)));

        // The broker error reaches the caller as a script error with a fixed message.
        assertEquals("Error retrieving topic names", e.getMessage());
    }

    @Test
    void nameUniquenessAnswersFromTheStore() throws Exception {
        String uuid = ObjectTestSupport.saveExecutor("unique-name", "orders");
        MsgExecutorIsNameUniqueFunction unique = bean(MsgExecutorIsNameUniqueFunction.class);

        // The name is unique when checked against its own uuid and taken for any other uuid, while
        // an unused name is unique for any uuid.
        assertEquals(Value.TRUE, eval(unique, text("unique-name"), text(uuid)));
        assertEquals(Value.FALSE, eval(unique, text("unique-name"), text(UUID.randomUUID().toString())));
        assertEquals(Value.TRUE, eval(unique, text("never-used"), text(UUID.randomUUID().toString())));
    }

    @Test
    void testConsumptionRunsReportsAndStops() throws Exception {
        String topic = ObjectTestSupport.newTopic();
        MessageExecutorDto executor = ObjectTestSupport.dto("tester",
            ObjectTestSupport.plaintextConnectedSystem(ObjectTestSupport.bootstrapServers()), topic);
        executor.setUuid(UUID.randomUUID().toString());

        // Starting a run returns an id string, which the progress, summary and stop calls then
        // use.
        String id = (String) eval(bean(InitiateTestConsumption.class), executor.toValue()).getValue();
        Dictionary progress;
        // Polls for up to 30 seconds. Each pass produces another message before checking, so the
        // loop does not depend on any one message being sent after the consumer starts reading.
        long deadline = System.currentTimeMillis() + 30_000;
        do {
            ObjectTestSupport.produce(topic, "k", "{\"n\": 5}");
            Thread.sleep(500);
            progress = (Dictionary) eval(bean(GetTestConsumptionProgress.class), text(id)).getValue();
        } while ((Integer) progress.get("polledMessagesCount") == 0 && System.currentTimeMillis() < deadline);
        // The run stays IN_PROGRESS after messages are polled, until it is stopped.
        assertEquals("IN_PROGRESS", progress.get("status"));

        Dictionary summary = (Dictionary) eval(bean(GetTestConsumptionResultSummary.class), text(id)).getValue();
        assertEquals("IN_PROGRESS", summary.get("status"), summary.toString());
        // The first result carries the produced key "k", partition 0 and a metric marking it as
        // filtered in, and the summary counts at least one such message.
        Dictionary first = ((Dictionary[]) summary.get("consumptionResults"))[0];
        assertEquals("k", first.get("key"));
        assertEquals(0, first.get("partition"));
        assertEquals(true, ((Dictionary) first.get("metrics")).get("isFilteredIn"));
        assertTrue((Integer) summary.get("numOfMessagesFilteredIn") >= 1);

        // Stopping returns TRUE and moves the run's progress to COMPLETED.
        assertEquals(Value.TRUE, eval(bean(StopTestConsumption.class), text(id)));
        progress = (Dictionary) eval(bean(GetTestConsumptionProgress.class), text(id)).getValue();
        assertEquals("COMPLETED", progress.get("status"));
    }

    @Test
    void testConsumptionOfAnExecutorWithoutTopicNamesTheEmptyField() {
        // The topic field is given as an empty string. Starting the run fails with a message that
        // lists topics among the empty required fields.
        MessageExecutorDto executor = ObjectTestSupport.dto("no-topic", "cs", "");
        executor.setUuid(UUID.randomUUID().toString());

        ScriptException e = assertThrows(ScriptException.class,
            () -> eval(bean(InitiateTestConsumption.class), executor.toValue()));

        assertEquals("Error occurred during test consumption, Required field(s) are empty. Empty field(s)=[topics]",
            e.getMessage());
    }
}
