/*
 * Tests the executor design-object types (save, read, delete, role map, object query and filter
 * option) against the one Spring context and data store that ObjectTestSupport builds for the
 * whole JVM. Each test makes executors with unique names and checks the outcome through store(),
 * so rows from other tests stay in place without affecting these checks. The message processor
 * toggle is a JVM system property, so every test that turns it on turns it off again in a finally
 * block. Switching to another user goes through ObjectTestSupport.as, which restores the previous
 * security context afterwards.
 */
package com.torneno.message.integrations.kafka.object;

import static com.torneno.message.integrations.kafka.object.ObjectTestSupport.as;
import static com.torneno.message.integrations.kafka.object.ObjectTestSupport.bean;
import static com.torneno.message.integrations.kafka.object.ObjectTestSupport.dto;
import static com.torneno.message.integrations.kafka.object.ObjectTestSupport.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.MessageExecutorConstants;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.expr.server.ServerAPIConverter;
import com.torneno.group.audit.UserUuidRetriever;
import com.torneno.message.integrations.exceptions.MessageExecutorRuntimeException;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorTopicEntity;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.value.MessageExecutorDto;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MessageExecutorObjectTypesTest {
    /**
     * Type id of the executor's qualified name, used to check the type of the id values returned
     * by the object query and the filter option's type.
     */
    private static final Long TYPE_ID = Type.getType(MessageExecutorConstants.QNAME).getTypeId();
    private final MessageExecutorSaveObjectType saver = bean(MessageExecutorSaveObjectType.class);

    /**
     * Fails the test unless the executor has exactly one topic row, then returns that row.
     */
    private static MessageExecutorTopicEntity onlyTopic(Long id) {
        Set<MessageExecutorTopicEntity> topics = store().get(id).getTopicNames();
        assertEquals(1, topics.size());
        return topics.iterator().next();
    }

    @Test
    void saveCreatesThenUpdatesWithTheTopicRowFollowingTheDto() throws Exception {
        MessageExecutorDto dto = dto("saved", "cs-saved", "first");
        // The saved object's value is an Integer, so it is widened to Long before the store
        // lookup.
        Long id = ((Integer) saver.save(dto).getSavedObject().getValue()).longValue();
        MessageExecutorEntity created = store().get(id);
        assertEquals("saved", created.getName());
        // The DTO names the service account "admin"; the entity holds its numeric id, which is 1
        // in this context.
        assertEquals(1L, created.getServiceAccount());
        assertEquals("first", onlyTopic(id).getTopicName());

        // With the stored uuid set, the second save updates this executor instead of creating
        // another one.
        dto.setUuid(created.getUuid());
        Long topicRowId = onlyTopic(id).getId();
        dto.setTopicName("second");
        saver.save(dto);

        assertEquals("second", onlyTopic(id).getTopicName());
        // The topic row keeps its id, so the update rewrites the existing row rather than
        // replacing it.
        assertEquals(topicRowId, onlyTopic(id).getId());
    }

    @Test
    void changingAnActivatedExecutorStoresActivationInProgressAndRepublishes() throws Exception {
        // The toggle outlives this test, so the finally block turns it off again for later tests.
        ObjectTestSupport.toggle(true);
        try {
            String uuid = ObjectTestSupport.saveExecutor("reactivated", "orders");
            // Forces the ACTIVATED state directly so that the following saves change an activated
            // executor.
            store().updatePublishStatus(uuid, PublishStatus.ACTIVATED);
            MessageExecutorDto dto = dto("reactivated", "cs-reactivated", "orders");
            dto.setUuid(uuid);
            // Changing only the description leaves the status ACTIVATED, as the next assertion
            // checks.
            dto.setDescription("not compared");
            saver.save(dto);
            assertEquals(PublishStatus.ACTIVATED, store().getByUuid(uuid).getPublishStatus());

            // Changing the filter expression is a change that moves the status to
            // ACTIVATION_IN_PROGRESS and publishes a request.
            dto.setFilterExpression("msg.body.n > 1");
            saver.save(dto);

            assertEquals(PublishStatus.ACTIVATION_IN_PROGRESS, store().getByUuid(uuid).getPublishStatus());
            assertEquals("msg.body.n > 1", store().getByUuid(uuid).getFilterExp());
            // Waits up to 20 s for exactly one published request keyed by this uuid.
            assertEquals(List.of("ACTIVATION_IN_PROGRESS"), ObjectTestSupport.publishedStatuses(uuid, 1));
        } finally {
            ObjectTestSupport.toggle(false);
        }
    }

    @Test
    void aFailedRepublishKeepsActivationInProgressAndAStrangersSaveIsRefused() throws Exception {
        // The toggle is left off here, and a save that changes the topic of an activated executor
        // fails.
        String uuid = ObjectTestSupport.saveExecutor("republish-failed", "orders");
        store().updatePublishStatus(uuid, PublishStatus.ACTIVATED);
        MessageExecutorDto dto = dto("republish-failed", "cs-republish-failed", "other-topic");
        dto.setUuid(uuid);

        MessageExecutorRuntimeException e = assertThrows(MessageExecutorRuntimeException.class, () -> saver.save(dto));
        assertEquals(ErrorCode.MSG_EXECUTOR_ACTIVATION_STATUS_CHANGE_FAILED, e.getErrorCode());
        // The status is still ACTIVATION_IN_PROGRESS after the failure, so it is stored before the
        // failing step and not rolled back.
        assertEquals(PublishStatus.ACTIVATION_IN_PROGRESS, store().getByUuid(uuid).getPublishStatus());

        // The same save run as "viewer" is refused with the not-found/insufficient-privileges
        // code, wrapping InsufficientPrivilegesException.
        AppianObjectActionException refused = assertThrows(AppianObjectActionException.class,
            () -> as("viewer", () -> saver.save(dto)));
        assertEquals(ErrorCode.MSG_INTEGRATION_NOT_FOUND_INSUFFICIENT_PRIVILEGES, refused.getErrorCode());
        assertTrue(refused.getCause() instanceof InsufficientPrivilegesException);
    }

    @Test
    void readGivesTheDtoWithItsServiceAccountAndConvertsBackToTheEntity() throws Exception {
        String uuid = ObjectTestSupport.saveExecutor("readable", "orders");
        MessageExecutorObjectType objectType = bean(MessageExecutorObjectType.class);

        // read returns the other MessageExecutorDto type, so it is fully qualified to avoid a
        // clash with the imported value DTO.
        com.torneno.type.cdt.MessageExecutorDto read = objectType.read(uuid);
        assertEquals("readable", read.getName());
        assertEquals("admin", read.getServiceAccountName());
        // The service account uuid equals the one the user uuid retriever gives for "admin".
        assertEquals(bean(UserUuidRetriever.class).getUserUuidsFromUserNamesAsAdmin(Set.of("admin")).get("admin"),
            read.getServiceAccountUuid());

        // The typed value is converted back by both object types; getBeanFromDto takes the core
        // form from ServerAPIConverter and recovers the stored id, filter and account id 1.
        TypedValue tv = read.toTypedValue();
        assertEquals("readable", objectType.objectFromTv(tv).getName());
        assertEquals("orders", saver.objectFromTv(tv).getTopicName());
        MessageExecutorEntity entity = objectType.getBeanFromDto(bean(ServerAPIConverter.class).toCore().apply(tv));
        assertEquals(store().getByUuid(uuid).getId(), entity.getId());
        assertEquals("msg.body.n > 0", entity.getFilterExp());
        assertEquals(1L, entity.getServiceAccount());
    }

    @Test
    void deleteNeedsTheAdminRoleAndRemovesTheExecutorsRows() throws Exception {
        String uuid = ObjectTestSupport.saveExecutor("deleted", "orders");
        Long id = store().getByUuid(uuid).getId();
        MessageExecutorDeleteObjectType deleter = bean(MessageExecutorDeleteObjectType.class);

        // A viewer's delete throws, the message names the user, and the executor is still stored
        // afterwards.
        InsufficientPrivilegesException refused = assertThrows(InsufficientPrivilegesException.class,
            () -> as("viewer", () -> {
                deleter.delete(id);
                return null;
            }));
        assertTrue(refused.getMessage().contains("viewer"));
        assertEquals(id, store().getByUuid(uuid).getId());

        // Run as the default administrator, the delete removes the executor together with its
        // topic rows and historical versions.
        deleter.delete(id);

        assertNull(store().getByUuid(uuid));
        assertTrue(store().getFirstTopicByExecutorId(id).isEmpty());
        assertTrue(store().getHistoricalVersionsByMessageExecutorId(id).isEmpty());
    }

    @Test
    void theRoleMapIsReadAndReplacedByRoleKeysOnlyByAnAdministrator() throws Exception {
        Long id = store().getByUuid(ObjectTestSupport.saveExecutor("secured", "orders")).getId();
        // A fresh executor has all three role keys; only admin holds its creator, "admin".
        assertEquals(Map.of("admin", Set.of("admin"), "editor", Set.of(), "viewer", Set.of()), saver.getRoleMap(id));

        // The new map leaves out "editor"; the result still lists it as empty and gives "viewer"
        // the viewer user.
        saver.setRoleMap(id, Map.of("admin", Set.of("admin"), "viewer", Set.of("viewer")));

        assertEquals(Map.of("admin", Set.of("admin"), "editor", Set.of(), "viewer", Set.of("viewer")),
            as("viewer", () -> saver.getRoleMap(id)));
        assertThrows(InsufficientPrivilegesException.class,
            () -> as("viewer", () -> {
                saver.setRoleMap(id, Map.of("admin", Set.of("viewer")));
                return null;
            }));
        // The refused replacement leaves the admin role unchanged.
        assertEquals(Set.of("admin"), saver.getRoleMap(id).get("admin"));
    }

    @Test
    void theObjectQueryGivesADictionaryPerStoredExecutorForItsFilter() throws Exception {
        Long first = store().getByUuid(ObjectTestSupport.saveExecutor("listed-1", "orders")).getId();
        Long second = store().getByUuid(ObjectTestSupport.saveExecutor("listed-2", "orders")).getId();
        MessageExecutorEntityObjectType objectType = bean(MessageExecutorEntityObjectType.class);

        // Asks for both executors under the "messageExecutor" object type, first page of up to 10
        // rows.
        List<Dictionary> rows = objectType.query("messageExecutor", Set.of(first, second), new PagingInfo(0, 10));

        assertEquals(List.of("listed-1", "listed-2"), rows.stream().map(row -> row.get("name")).toList());
        // The id comes back as an Integer value whose type is the executor type, checked on the
        // next line.
        assertEquals(first.intValue(), rows.get(0).get("id"));
        assertEquals(TYPE_ID, rows.get(0).getValue("id").getType().getTypeId());
        assertEquals("messageExecutor", rows.get(0).get("objectType"));
        assertEquals("/applications/img/obj_message_executor-160x.png", rows.get(0).get("icon"));
        assertTrue(((String) rows.get(0).get("editLink")).startsWith("/design/message_executor/"));
        // Another object type name gives no rows for the same ids.
        assertTrue(objectType.query("processModel", Set.of(first), new PagingInfo(0, 10)).isEmpty());
    }

    @Test
    void theFilterOptionFollowsTheToggle() {
        MessageExecutorObjectFilterSupport filter = bean(MessageExecutorObjectFilterSupport.class);
        // Disabled while the toggle property is unset or false.
        assertFalse(filter.isEnabled());
        ObjectTestSupport.toggle(true);
        try {
            assertTrue(filter.isEnabled());
        } finally {
            ObjectTestSupport.toggle(false);
        }
        // The filter's type does not depend on the toggle; it is checked after the toggle is off
        // again.
        assertEquals(TYPE_ID, filter.getType());
    }
}
