/*
 * Exercises the executor data service's export and import paths and the DTO converter used by the
 * designer, in a Spring context built from the same persistence configuration. It reuses the
 * executor builder and the as helper from MessageExecutorDataServiceTest, so it sets that class's
 * static users field itself: as resolves usernames through that field, and the other class's
 * @BeforeAll may not have run. Imports take a version-history list, a role set and a
 * ServiceContext naming the acting user. Exports return the object, its version uuid, its history
 * and its role map.
 */
package com.torneno.message.integrations.kafka.designobject;

import static com.torneno.message.integrations.kafka.designobject.MessageExecutorDataServiceTest.as;
import static com.torneno.message.integrations.kafka.designobject.MessageExecutorDataServiceTest.executor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.message.integrations.kafka.designobject.persistence.MessageExecutorPersistenceSpringConfig;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorEntityDtoConverter;
import com.torneno.message.integrations.model.MessageFormat;
import com.torneno.message.integrations.model.RunningStatus;
import com.torneno.object.ExportData;
import com.torneno.object.versions.DesignObjectVersion;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.user.service.UserService;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Role;
import com.torneno.type.cdt.value.MessageExecutorDto;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class MessageExecutorImportExportTest {
    static {
        // Set before the context is built in @BeforeAll, so the same three usernames are available
        // to the shared helpers.
        System.setProperty("torneno.users", "admin,designer,viewer");
    }

    static AnnotationConfigApplicationContext context;
    static MessageExecutorDataService service;

    @BeforeAll
    static void start() {
        context = new AnnotationConfigApplicationContext(MessageExecutorPersistenceSpringConfig.class);
        service = context.getBean(MessageExecutorDataService.class);
        // Without this assignment, as would fail whenever this class runs on its own.
        MessageExecutorDataServiceTest.users = context.getBean(UserService.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    /**
     * Sets only the acting user's name, which is what the import calls are given.
     */
    static ServiceContext sc(String username) {
        ServiceContext sc = new ServiceContext();
        sc.setName(username);
        return sc;
    }

    /**
     * Grants MESSAGE_EXECUTOR_ADMIN to exactly the given users. The tests expect an import to use
     * this set in place of making the creator admin.
     */
    static Set<Role> admins(String... users) {
        return Set.of(new Role(Roles.MESSAGE_EXECUTOR_ADMIN.getName(), Set.of(users)));
    }

    @Test
    void exportsAndImports() throws Exception {
        Long id = service.createOrUpdate(executor("exported", "t1"));
        String uuid = service.get(id).getUuid();
        // An export returns the stored executor with its current version uuid and a history of
        // that single version. A second export of the same version leaves the history at one
        // entry, so the entry is not duplicated.
        ExportData<?> export = service.updateHistoryForExport(uuid, id);
        assertEquals(id, ((MessageExecutorEntity) export.getObject()).getId());
        assertEquals(service.get(id).getVersionUuid(), export.getVersionUuid());
        assertEquals(List.of(export.getVersionUuid()),
                export.getHistory().stream().map(DesignObjectVersion::getVersionUuid).toList());
        assertEquals(Set.of("admin"), export.getRoleMap().getUsers(Roles.MESSAGE_EXECUTOR_ADMIN));
        assertEquals(1, service.updateHistoryForExport(uuid, id).getHistory().size());

        // The imported executor keeps its own uuid and its version uuid v-2. The history lists v-1
        // then v-2 under that uuid, and the test expects them stored in that order.
        MessageExecutorEntity imported = executor("imported", "t1");
        imported.setVersionUuid("v-2");
        List<DesignObjectVersion> history = List.of(new DesignObjectVersion("imp-1", "v-1", null),
                new DesignObjectVersion("imp-1", "v-2", null));
        imported.setUuid("imp-1");
        Long importedId = service.createForImport(imported, history, admins("admin", "designer"), sc("admin"));
        MessageExecutorEntity stored = service.get(importedId);
        assertEquals("v-2", stored.getVersionUuid());
        assertEquals(Set.of("admin", "designer"), stored.getRoleMap().getUsers(Roles.MESSAGE_EXECUTOR_ADMIN));
        assertEquals(Map.of("imp-1", List.of("v-1", "v-2")), service.getVersionHistoryByUuids(Set.of("imp-1")));

        stored.setName("imported-2");
        // An update with null roles empties the role map, but it still writes a history row,
        // making 2. Passing the same history again leaves the version list unchanged.
        service.updateForImport(stored, history, null, sc("admin"));
        MessageExecutorEntity updated = service.get(importedId);
        assertEquals("imported-2", updated.getName());
        assertEquals(RoleMap.builder().build(), updated.getRoleMap());
        assertEquals(2, service.getHistoricalVersionsByMessageExecutorId(importedId).size());
        assertEquals(List.of("v-1", "v-2"), service.getVersionHistoryByUuids(Set.of("imp-1")).get("imp-1"));
    }

    @Test
    void importRolesRules() throws Exception {
        // A designer who imports with roles that leave the designer out is refused. The message
        // names both the user and the executor.
        InsufficientPrivilegesException refused = assertThrows(InsufficientPrivilegesException.class,
                () -> as("designer", () -> service.createForImport(executor("not-mine"), List.of(),
                        admins("admin"), sc("designer"))));
        assertTrue(refused.getMessage().contains("designer") && refused.getMessage().contains("not-mine"));
        // The name is still free, which shows that the refused import stored nothing.
        assertTrue(service.isNameUnique("not-mine", null));

        // A create with null roles leaves the admin role empty, whereas createOrUpdate makes the
        // creator admin.
        Long id = service.createForImport(executor("no-roles"), List.of(), null, sc("admin"));
        assertTrue(service.get(id).getRoleMap().getUsers(Roles.MESSAGE_EXECUTOR_ADMIN).isEmpty());
    }

    @Test
    void exportedXmlImportsAsANewRowWithoutTouchingTheRowOfItsId() throws Exception {
        Long id = service.createOrUpdate(executor("xml", "a", "b"));
        String uuid = service.get(id).getUuid();
        MessageExecutorEntity exported = (MessageExecutorEntity) service.updateHistoryForExport(uuid, id).getObject();
        // exported elsewhere: another installation's executor under this row's id, running there
        exported.setUuid("xml-elsewhere");
        exported.setRunningStatus(RunningStatus.RUNNING);
        JAXBContext jaxb = JAXBContext.newInstance(MessageExecutorEntity.class);
        StringWriter xml = new StringWriter();
        // A JAXB round trip of the exported entity. The topic names are written as elements, so
        // they survive unmarshalling.
        jaxb.createMarshaller().marshal(exported, xml);
        assertTrue(xml.toString().contains("<topicName>a</topicName>"));

        // The unmarshalled object still carries the original row's id. The assertions below expect
        // the import to ignore that id and insert a new row.
        Long importedId = service.createForImport((MessageExecutorEntity) jaxb.createUnmarshaller()
                .unmarshal(new StringReader(xml.toString())), List.of(), admins("admin"), sc("admin"));
        assertNotEquals(id, importedId);
        MessageExecutorEntity imported = service.getByUuid("xml-elsewhere");
        // The new row keeps the name and both expressions, while its running status is reset to
        // NOT_RUNNING even though RUNNING was set before marshalling.
        assertEquals(List.of(importedId, "xml", "msg.body.x > 1", "msg.body", RunningStatus.NOT_RUNNING),
                List.of(imported.getId(), imported.getName(), imported.getFilterExp(), imported.getMsgHandlerExp(),
                        imported.getRunningStatus()));
        assertEquals(Set.of("a", "b"), imported.getTopicNames().stream()
                .map(MessageExecutorTopicEntity::getTopicName).collect(Collectors.toSet()));
        // The row whose id was in the XML keeps its uuid and name and has only its single history
        // row.
        assertEquals(List.of(uuid, "xml"), List.of(service.get(id).getUuid(), service.get(id).getName()));
        assertEquals(1, service.getHistoricalVersionsByMessageExecutorId(id).size());

        // the host points an update at the stored row
        MessageExecutorEntity again = (MessageExecutorEntity) jaxb.createUnmarshaller()
                .unmarshal(new StringReader(xml.toString().replace("<name>xml</name>", "<name>xml-2</name>")));
        // updateForImport chooses its target by the id on the object, so setting the imported
        // row's id here directs the rename there and leaves the original row unchanged.
        again.setId(importedId);
        service.updateForImport(again, List.of(), null, sc("admin"));
        assertEquals("xml-2", service.getByUuid("xml-elsewhere").getName());
        assertEquals(List.of(uuid, "xml"), List.of(service.get(id).getUuid(), service.get(id).getName()));
    }

    @Test
    void convertsForTheDesigner() throws Exception {
        MessageExecutorEntityDtoConverter converter = context.getBean(MessageExecutorEntityDtoConverter.class);
        Long id = service.createOrUpdate(executor("designer-view", "t1"));
        MessageExecutorEntity stored = service.get(id);
        MessageExecutorDto dto = converter.convert(stored);
        // The DTO holds the id inside two value wrappers as an int, so the long id is compared
        // through intValue.
        assertEquals(id.intValue(), dto.getId().getValue().getValue());
        assertEquals(List.of(stored.getUuid(), "designer-view", "cs-1", "t1", "msg.body.x > 1", "msg.body"),
                List.of(dto.getUuid(), dto.getName(), dto.getCsUuid(), dto.getTopicName(), dto.getFilterExpression(),
                        dto.getMsgHandlerExpression()));
        // Formats are sent to the designer as numbers: the helper's STRING key gives 0 and its
        // JSON value gives 1.
        assertEquals(List.of(0, 1), List.of(dto.getMsgKeyFormat(), dto.getMsgValueFormat()));
        // A newly created executor shows as DRAFT, with the stored update timestamp and the
        // updater's username.
        assertEquals("DRAFT", dto.getPublishInfo().getStatus());
        assertEquals(stored.getAuditInfo().getUpdatedTs(), dto.getPublishInfo().getUpdatedTs());
        assertEquals("admin", dto.getPublishInfo().getUpdatedByUsername());

        dto.setName("changed");
        dto.setMsgValueFormat(0);
        // With a uuid present, the result takes the stored row's id, applies the DTO's name and
        // value-format changes, and maps 0 back to STRING.
        MessageExecutorEntity loaded = converter.convertFrom(dto);
        assertEquals(id, loaded.getId());
        assertEquals("changed", loaded.getName());
        assertEquals(MessageFormat.STRING, loaded.getMessageValueFormat());
        // Without a uuid, the DTO converts to a new executor with no id.
        dto.setUuid(null);
        MessageExecutorEntity fresh = converter.convertFrom(dto);
        assertNull(fresh.getId());
        assertEquals("changed", fresh.getName());
        // 7 is not a known format number, so conversion throws.
        dto.setMsgKeyFormat(7);
        assertThrows(IllegalArgumentException.class, () -> converter.convertFrom(dto));
    }
}
