/*
 * Runs the executor data service against a Spring context built from the persistence
 * configuration, checking create, update and delete, status changes, name uniqueness, role checks,
 * topic renames, history numbering and the column and query calls the host makes. The context,
 * service and user service are started once and shared by every test, so rows left by one test
 * stay visible to the others; only the first test clears the store. Calls made without the as
 * helper are recorded as admin, as the audit and role assertions show, and as switches the acting
 * user for a single call.
 */
package com.torneno.message.integrations.kafka.designobject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.common.persistence.AuditInfo;
import com.torneno.common.query.Query;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.message.integrations.kafka.designobject.persistence.MessageExecutorPersistenceSpringConfig;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.message.integrations.model.MessageFormat;
import com.torneno.message.integrations.model.OffsetResetStrategy;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.message.integrations.model.RunningStatus;
import com.torneno.object.AppianObjectEntityService;
import com.torneno.object.ExportData;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.common.paging.PagingInfo;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class MessageExecutorDataServiceTest {
    static {
        // Runs when the class loads, which is before @BeforeAll builds the context. These three
        // names are the ones the tests later resolve through users.getUserRef and pass to as.
        System.setProperty("torneno.users", "admin,designer,viewer");
    }

    static AnnotationConfigApplicationContext context;
    static MessageExecutorDataService service;
    static UserService users;

    @BeforeAll
    static void start() {
        context = new AnnotationConfigApplicationContext(MessageExecutorPersistenceSpringConfig.class);
        service = context.getBean(MessageExecutorDataService.class);
        users = context.getBean(UserService.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    /**
     * Builds an unsaved executor with a fixed connected system, STRING keys, JSON values and fixed
     * filter and handler expressions, which the import tests compare against. The topic rows get a
     * null executor id because the executor has none yet. Topic equality is by executor id and
     * name, so executor("x", "t1", "t1") ends up with a single topic.
     */
    static MessageExecutorEntity executor(String name, String... topics) {
        MessageExecutorEntity e = new MessageExecutorEntity();
        e.setName(name);
        e.setConnectedSystemUuid("cs-1");
        e.setMessageKeyFormat(MessageFormat.STRING);
        e.setMessageValueFormat(MessageFormat.JSON);
        e.setFilterExp("msg.body.x > 1");
        e.setMsgHandlerExp("msg.body");
        e.setTopicNames(new java.util.HashSet<>());
        for (String topic : topics) {
            e.getTopicNames().add(new MessageExecutorTopicEntity(null, topic));
        }
        return e;
    }

    /**
     * Installs a context for the named user and keeps the previous one. The finally block restores
     * it even when the call throws, so an assertThrows around as does not leave the viewer
     * identity in place for later calls.
     */
    static <T> T as(String username, Callable<T> call) throws Exception {
        SecurityContext previous = SecurityContextProvider.set(new SecurityContext(users.getUserRef(username)));
        try {
            return call.call();
        } finally {
            SecurityContextProvider.set(previous);
        }
    }

    @Test
    void storesUpdatesAndDeletesExecutors() throws Exception {
        // Clears rows from the other tests in the shared context, so that getAllActive below can
        // only return this test's executors.
        service.deleteAll();
        // An executor without an id is created. The assertions that follow expect the service to
        // fill in the uuid, the version uuid, the audit info and a role map with the creator as
        // admin, and to write one history row.
        Long id = service.createOrUpdate(executor("orders", "t1"));
        MessageExecutorEntity stored = service.get(id);
        assertNotNull(stored.getUuid());
        assertNotNull(stored.getVersionUuid());
        assertEquals(users.getUserRef("admin").getId(), stored.getAuditInfo().getUpdatedBy().getId());
        assertEquals(Set.of("admin"), stored.getRoleMap().getUsers(Roles.MESSAGE_EXECUTOR_ADMIN));
        assertEquals(1, service.getHistoricalVersionsByMessageExecutorId(id).size());
        MessageExecutorEntity byUuid = service.getByUuid(stored.getUuid());
        assertEquals(id, byUuid.getId());
        assertEquals("t1", byUuid.getTopicNames().iterator().next().getTopicName());
        // The test expects these defaults on a new executor: a generated consumer group, the
        // LATEST offset reset, and both preserve-order and batching off.
        assertNotNull(byUuid.getConsumerGroupId());
        assertEquals(OffsetResetStrategy.LATEST, byUuid.getOffsetResetStrategy());
        assertFalse(byUuid.getPreserveOrder() || byUuid.getBatchingEnabled());

        Timestamp created = stored.getAuditInfo().getCreatedTs();
        stored.setName("orders-2");
        // Overwrites the audit info with zero timestamps and user 99. The assertions below show
        // that the service ignores these values: it keeps the original created timestamp and
        // records the current user as updater.
        stored.setAuditInfo(new AuditInfo(new Timestamp(0), 99L, new Timestamp(0), 99L));
        service.createOrUpdate(stored);
        MessageExecutorEntity updated = service.get(id);
        assertEquals("orders-2", updated.getName());
        assertEquals(created, updated.getAuditInfo().getCreatedTs());
        assertEquals(users.getUserRef("admin").getId(), updated.getAuditInfo().getUpdatedBy().getId());
        assertEquals(Set.of("admin"), updated.getRoleMap().getUsers(Roles.MESSAGE_EXECUTOR_ADMIN));
        // Each save adds one history row, so one create and one update give 2.
        assertEquals(2, service.getHistoricalVersionsByMessageExecutorId(id).size());

        String uuid = stored.getUuid();
        Long otherId = service.createOrUpdate(executor("billing", "t2"));
        String other = service.get(otherId).getUuid();
        // Only uuid gets ACTIVATED, while other is RUNNING but in CONSUMER_ERROR. getAllActive
        // returns just uuid, so a running status alone does not put an executor in that list.
        service.updatePublishStatus(uuid, PublishStatus.ACTIVATED);
        service.updateRunningStatus(uuid, RunningStatus.RUNNING);
        service.updatePublishAndRunningStatus(other, PublishStatus.CONSUMER_ERROR, RunningStatus.RUNNING);
        assertEquals(List.of(uuid), service.getAllActive().stream().map(MessageExecutorEntity::getUuid).toList());
        assertEquals(RunningStatus.RUNNING, service.getByUuid(uuid).getRunningStatus());
        assertEquals(PublishStatus.CONSUMER_ERROR, service.getByUuid(other).getPublishStatus());
        assertEquals(RunningStatus.RUNNING, service.getByUuid(other).getRunningStatus());

        // The second argument is the uuid to leave out of the check. null leaves none out, an
        // executor's own name counts as unique for itself, and the same name is taken for any
        // other uuid.
        assertTrue(service.isNameUnique("free", null));
        assertTrue(service.isNameUnique("orders-2", uuid));
        assertFalse(service.isNameUnique("orders-2", other));

        // Deleting by id also removes the executor's history and topic rows, and deleteAll does
        // the same for the rest.
        service.delete(id);
        assertNull(service.getByUuid(uuid));
        assertTrue(service.getHistoricalVersionsByMessageExecutorId(id).isEmpty());
        assertTrue(service.getFirstTopicByExecutorId(id).isEmpty());
        service.deleteAll();
        assertNull(service.getByUuid(other));
        assertTrue(service.getHistoricalVersionsByMessageExecutorId(otherId).isEmpty());
    }

    @Test
    void updateNeedsEditorRoleAndKeepsTopicRowOnRename() throws Exception {
        // This test does not clear the store, so it relies on names that no other test uses.
        Long id = service.createOrUpdate(executor("roles", "t1"));
        MessageExecutorEntity stored = service.get(id);
        stored.setName("renamed");
        // A viewer may not update. The exception names the user, and the unchanged name shows that
        // nothing was written.
        InsufficientPrivilegesException e = assertThrows(InsufficientPrivilegesException.class,
                () -> as("viewer", () -> service.createOrUpdate(stored)));
        assertTrue(e.getMessage().contains("viewer"));
        assertEquals("roles", service.get(id).getName());

        // Topic equality is by value, and a renamed topic keeps its row.
        MessageExecutorTopicEntity topic = service.getFirstTopicByExecutorId(id).orElseThrow();
        // A new topic object with a different id still equals the stored one, because equals
        // compares only the executor id and the topic name.
        assertEquals(service.getByUuid(stored.getUuid()).getTopicNames(), Set.of(new MessageExecutorTopicEntity(id, "t1")));
        MessageExecutorEntity again = service.get(id);
        // withUpdatedTopicName keeps the row id, so the save renames the existing row instead of
        // deleting and inserting. The same id and the single remaining topic confirm this.
        again.setTopicNames(Set.of(topic.withUpdatedTopicName("t9")));
        service.createOrUpdate(again);
        MessageExecutorTopicEntity renamed = service.getFirstTopicByExecutorId(id).orElseThrow();
        assertEquals(topic.getId(), renamed.getId());
        assertEquals("t9", renamed.getTopicName());
        assertEquals(1, service.getByUuid(stored.getUuid()).getTopicNames().size());
    }

    @Test
    void numbersHistoricalVersions() throws Exception {
        Long id = service.createOrUpdate(executor("v1"));
        for (String name : List.of("v2", "v3")) {
            MessageExecutorEntity e = service.get(id);
            e.setName(name);
            service.createOrUpdate(e);
        }
        String uuid = service.get(id).getUuid();
        List<MessageExecutorHistoryEntity> versions = service.getHistoricalVersionsByMessageExecutorId(id);
        assertEquals(List.of("v1", "v2", "v3"), versions.stream().map(MessageExecutorHistoryEntity::getName).toList());
        // Three saves produce three rows in order, numbered 1 and 2 with -1 on the newest. Every
        // row carries latestVersionNumber 3, and the first row is checked for it.
        assertEquals(List.of(1, 2, -1), versions.stream().map(MessageExecutorHistoryEntity::getVersionNumber).toList());
        assertEquals(3, versions.get(0).getLatestVersionNumber());
        // Versions are looked up by executor uuid and a 1-based number. Number 2 finds the second
        // save, 4 is past the count of 3 and gives null, 0 is rejected, and a viewer is refused.
        MessageExecutorHistoryEntity second = service.getHistoricalVersionByUuid(uuid, 2);
        assertEquals("v2", second.getName());
        assertEquals(2, second.getVersionNumber());
        assertNull(service.getHistoricalVersionByUuid(uuid, 4));
        assertThrows(IllegalArgumentException.class, () -> service.getHistoricalVersionByUuid(uuid, 0));
        assertThrows(InsufficientPrivilegesException.class,
                () -> as("viewer", () -> service.getHistoricalVersionByUuid(uuid, 1)));
        // The latest version is returned with the same -1 number and a count of 3 as in the full
        // list.
        MessageExecutorHistoryEntity latest = service.getLatestHistoricalVersion(uuid);
        assertEquals("v3", latest.getName());
        assertEquals(-1, latest.getVersionNumber());
        assertEquals(3, latest.getLatestVersionNumber());
    }

    @Test
    void readsColumnsForTheHost() throws Exception {
        Long first = service.createOrUpdate(executor("col-a"));
        Long second = service.createOrUpdate(executor("col-b"));
        // Calls go through the host-facing interface, so these checks cover what the host sees
        // rather than the service's own methods.
        AppianObjectEntityService host = service;
        String uuidA = service.get(first).getUuid();
        String uuidB = service.get(second).getUuid();

        // Only the requested columns come back, as one map per row keyed by column name.
        List<Map<String, Object>> rows = host.getColumnsById(Set.of(first), null, List.of("uuid", "name")).getRows();
        assertEquals(List.of(Map.of("uuid", uuidA, "name", "col-a")), rows);
        assertEquals(Set.of("col-a", "col-b"), host.getForIa(Set.of(first, second)).stream()
                .map(e -> ((MessageExecutorEntity) e).getName()).collect(java.util.stream.Collectors.toSet()));
        ExportData<?> export = host.updateHistoryForExport(uuidA, first);
        // uuidB was saved but never exported and has no entry. uuidA's list holds only the version
        // uuid of its export, so the test expects this history to be filled by export and not by
        // createOrUpdate alone.
        assertEquals(Map.of(uuidA, List.of(export.getVersionUuid())), host.getVersionHistoryByUuids(Set.of(uuidA, uuidB)));
        // Both uuids match the filter, but with this paging only col-b remains, and only the name
        // column is returned.
        List<Map<String, Object>> queried = host.queryVersions(new Query(List.of("name"), "uuid",
                List.of(uuidA, uuidB), new PagingInfo(1, 5))).getRows();
        assertEquals(List.of(Map.of("name", "col-b")), queried);
    }
}
