/*
 * Implements the message executor data service on top of a transactional generic entity service,
 * adding executor, topic and history DAOs. Full saves go through createOrUpdate, which assigns a
 * version uuid when it is missing, chooses update or create by whether the id resolves to a stored
 * row, and then writes one history snapshot row. The import paths call that save and then replace
 * the role map and record the supplied design-object versions. Several read, export and import
 * operations time themselves with a Stopwatch and record success or failure in a finally block.
 * Deletes remove history and topic rows before the executor row.
 */
package com.torneno.message.integrations.kafka.designobject.services;

import com.torneno.common.monitoring.Stopwatch;
import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.query.Query;
import com.torneno.common.service.EntityService;
import com.torneno.common.service.EntityServiceTxImpl;
import com.torneno.core.expr.fn.designer.GenerateUuidFunction;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.MessageExecutorConstants;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.ix.data.RoleUtils;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorHistoryEntity;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorTopicEntity;
import com.torneno.message.integrations.kafka.designobject.persistence.MessageExecutorDao;
import com.torneno.message.integrations.kafka.designobject.persistence.MessageExecutorHistoryDao;
import com.torneno.message.integrations.kafka.designobject.persistence.MessageExecutorTopicDao;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.message.integrations.model.RunningStatus;
import com.torneno.monitoring.MdoMetricName;
import com.torneno.monitoring.MdoMetricsCollector;
import com.torneno.object.ExportData;
import com.torneno.object.HasVersionHistory;
import com.torneno.object.locking.DesignObjectLockService;
import com.torneno.object.versions.DesignObjectVersion;
import com.torneno.object.versions.DesignObjectVersionService;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.changelog.SecurityAuditLogger;
import com.torneno.security.user.service.EnsureCurrentUserIsInPrimaryDataSourceAspect;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

public class MessageExecutorDataServiceImpl extends EntityServiceTxImpl<MessageExecutorEntity, MessageExecutorDao, Long>
        implements MessageExecutorDataService {

    /**
     * Kept for get(Long), which converts the stored role map back into id form; the same binder is
     * also handed to the superclass.
     */
    private final KdbRdbmsIdBinder binder;
    private final DesignObjectVersionService designObjectVersionService;
    /**
     * Topic and history DAOs serve the cascading deletes, the topic lookup and the history reads,
     * and the history DAO also receives a row on every createOrUpdate.
     */
    private final MessageExecutorTopicDao messageExecutorTopicDao;
    private final MessageExecutorHistoryDao messageExecutorHistoryDao;

    public MessageExecutorDataServiceImpl(MessageExecutorDao dao, SecurityContextProvider scp, KdbRdbmsIdBinder binder,
            DesignObjectVersionService designObjectVersionService, SecurityAuditLogger securityAuditLogger,
            DesignObjectLockService designObjectLockService, MdoMetricsCollector mdoMetricsCollector,
            MessageExecutorTopicDao messageExecutorTopicDao, MessageExecutorHistoryDao messageExecutorHistoryDao) {
        super(dao, scp, binder, securityAuditLogger, designObjectLockService, mdoMetricsCollector);
        this.binder = binder;
        this.designObjectVersionService = designObjectVersionService;
        this.messageExecutorTopicDao = messageExecutorTopicDao;
        this.messageExecutorHistoryDao = messageExecutorHistoryDao;
    }

    /**
     * Every recordMetric call in this class takes its subsystem from here.
     */
    protected String getMetricSubsystemName() {
        return MESSAGE_EXECUTOR_SUBSYSTEM;
    }

    @Override
    @Transactional(readOnly = true)
    public MessageExecutorEntity get(Long id) {
        // The stored role map is rebound before it is returned; an id without a row gives null.
        MessageExecutorEntity msgExecEntity = getDao().get(id);
        if (msgExecEntity == null) {
            return null;
        }
        // detach the entity from the session before its role map is rebound
        getDao().evict(msgExecEntity);
        // bind role map from relational storage to ids
        msgExecEntity.setRoleMap(binder.bindRoleMapFromRdbmsToK(msgExecEntity.getRoleMap()));
        return msgExecEntity;
    }

    @Override
    @Transactional(readOnly = true)
    public MessageExecutorEntity getByUuid(String uuid) {
        // Returns the DAO result as is, without the eviction and role map rebinding that get(Long)
        // applies.
        return getDao().getByUuid(uuid);
    }

    @Override
    protected Long getTypeId(MessageExecutorEntity messageExecutor) {
        // The argument is ignored: every executor maps to the type id looked up from the message
        // executor type's qualified name.
        return Type.getType(MessageExecutorConstants.QNAME).getTypeId();
    }

    @Override
    @Transactional(readOnly = true)
    public List<MessageExecutorEntity> getAllActive() {
        // Only executors whose publish status is ACTIVATED are returned.
        return getDao().getAllByPublishStatus(PublishStatus.ACTIVATED);
    }

    /**
     * Both exception builders use the same error code and pass the id as the sole message
     * argument; createForImport passes the executor's name in that position.
     */
    protected InsufficientPrivilegesException buildInsufficientPrivilegesException(String username, Object id) {
        return new InsufficientPrivilegesException(
                username,
                id,
                ErrorCode.MSG_INTEGRATION_NOT_FOUND_INSUFFICIENT_PRIVILEGES,
                new Object[] {id});
    }

    protected ObjectNotFoundException buildObjectNotFoundException(Object id) {
        return new ObjectNotFoundException(
                id,
                ErrorCode.MSG_INTEGRATION_NOT_FOUND_INSUFFICIENT_PRIVILEGES,
                new Object[] {id});
    }

    /**
     * Admin is required for create, setRoleMap and delete, editor for update, and viewer for get
     * and getRoleMap; any other action throws IllegalArgumentException.
     */
    public Role requiredRoleFor(EntityService.Action action) {
        Role role;
        switch (action) {
            case create:
            case setRoleMap:
            case delete:
                role = Roles.MESSAGE_EXECUTOR_ADMIN;
                break;
            case update:
                role = Roles.MESSAGE_EXECUTOR_EDITOR;
                break;
            case getRoleMap:
            case get:
                role = Roles.MESSAGE_EXECUTOR_VIEWER;
                break;
            default:
                throw new IllegalArgumentException("Not supported action: " + action.name());
        }
        return role;
    }

    protected ImmutableSet<Role> getAllRoles() {
        return MessageExecutorEntity.ALL_ROLES;
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public Long createOrUpdate(
            MessageExecutorEntity messageExecutorEntity)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        // An existing non-empty version uuid is kept; otherwise a fresh one is generated before
        // the save, so the history row written below always carries one.
        populateVersionUuid(messageExecutorEntity);
        // Empty when the id is null or when get(id) finds no row, so both new entities and ids
        // without a stored row take the create branch.
        Optional<MessageExecutorEntity> current = getCurrentVersion(messageExecutorEntity);
        if (current.isPresent()) {
            // The stored audit info is copied onto the incoming entity, so the update carries it
            // over instead of whatever the caller supplied.
            messageExecutorEntity.setAuditInfo(current.get().getAuditInfo());
            updateWithoutMetrics(messageExecutorEntity);
        } else {
            createWithoutMetrics(messageExecutorEntity);
        }
        // Runs after both branches, so each call adds exactly one history row; the id returned is
        // read from the entity after the save.
        createHistory(messageExecutorEntity);
        return messageExecutorEntity.getId();
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public void updatePublishStatus(String uuid, PublishStatus status) {
        // Writes the status directly by uuid; unlike createOrUpdate, no history row is added.
        getDao().updatePublishStatus(uuid, status);
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public void updateRunningStatus(String uuid, RunningStatus status) {
        getDao().updateRunningStatus(uuid, status);
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public void updatePublishAndRunningStatus(String uuid, PublishStatus publishStatus, RunningStatus runningStatus) {
        // Loads by uuid, sets both statuses on the loaded entity and writes them in a single DAO
        // update.
        MessageExecutorEntity messageExecutor = getByUuid(uuid);
        messageExecutor.setPublishStatus(publishStatus);
        messageExecutor.setRunningStatus(runningStatus);
        getDao().update(messageExecutor);
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public void delete(Long id) {
        // Dependent history and topic rows keyed by the executor id are removed before the
        // executor row itself.
        messageExecutorHistoryDao.deleteByMessageExecutorId(id);
        messageExecutorTopicDao.deleteByExecutorId(id);
        getDao().delete(id);
    }

    /**
     * Bundles the entity, its current version uuid, its design-object version list and its role
     * map for export, first appending the current version to the list when it is absent. For
     * example, with stored versions A and B and an entity at version C, a version row for C is
     * created and the list becomes A, B, C. The metric is recorded as an UPDATE because the
     * version table may be written.
     */
    @Transactional
    public ExportData<MessageExecutorEntity> updateHistoryForExport(String uuid, Long id)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        Stopwatch stopwatch = new Stopwatch();
        boolean status = false;
        try {
            // determine the latest version uuid
            MessageExecutorEntity messageExecutor =
                    validateExists(getDao().get(id), id);
            String versionUuid = messageExecutor.getVersionUuid();

            // If the latest version is not yet in the design object version table, add it.
            List<DesignObjectVersion> history = designObjectVersionService.findByObjectUuidOrderedById(uuid);
            if (history.stream().noneMatch(v -> versionUuid.equals(v.getVersionUuid()))) {
                DesignObjectVersion designObjectVersion =
                        designObjectVersionService.create(messageExecutor.getUuid(), versionUuid,
                                MessageExecutorConstants.QNAME);
                history.add(designObjectVersion);
            }
            // The role map is fetched through the superclass by the entity's id.
            RoleMap roleMap = super.getRoleMap(messageExecutor.getId());
            ExportData<MessageExecutorEntity> exportData = new ExportData<>(messageExecutor, versionUuid, history,
                    roleMap);
            // Reached only on success; on an exception the finally block records the call with
            // status false.
            status = true;
            return exportData;
        } finally {
            mdoMetricsCollector.recordMetric(MdoMetricName.UPDATE, stopwatch, getMetricSubsystemName(),
                    "updateHistoryForExport", status, false);
        }
    }

    @Transactional(readOnly = true)
    public String getVersionUuid(Long id) {
        // Reads the version uuid straight from the DAO row, with no privilege check or metric.
        return getDao().get(id).getVersionUuid();
    }

    private void setRoleMapWithoutVersionUuidUpdate(Long id, RoleMap roleMap)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        // Delegates straight to the superclass role-map setter; the import paths call it after
        // createOrUpdate has already set the version uuid.
        super.setRoleMap(id, roleMap);
    }

    private Optional<MessageExecutorEntity> getCurrentVersion(MessageExecutorEntity messageExecutor) {
        if (messageExecutor.getId() == null) {
            return Optional.empty();
        }
        // Uses this class's get, so the returned entity is evicted and carries a rebound role map.
        return Optional.ofNullable(get(messageExecutor.getId()));
    }

    private void updateInternal(MessageExecutorEntity existingMessageExecutor,
            MessageExecutorEntity messageExecutor)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        Stopwatch stopwatch = new Stopwatch();
        boolean status = false;
        try {
            // A blank uuid on the incoming entity is filled from the stored one before saving.
            if (Strings.isNullOrEmpty(messageExecutor.getUuid())) {
                messageExecutor.setUuid(existingMessageExecutor.getUuid());
            }
            // Routing through createOrUpdate means an import update also writes a history row and
            // keeps the stored audit info.
            createOrUpdate(messageExecutor);
            status = true;
        } finally {
            mdoMetricsCollector
                    .recordMetric(MdoMetricName.UPDATE, stopwatch, getMetricSubsystemName(), "updateInternal",
                            status, false);
        }
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public Long createForImport(MessageExecutorEntity messageExecutor, List<DesignObjectVersion> history,
            Set<com.torneno.suiteapi.common.Role> roleSet, ServiceContext sc)
            throws InsufficientPrivilegesException, ObjectNotFoundException {

        Stopwatch stopwatch = new Stopwatch();
        boolean status = false;
        try {
            // A null or empty role set yields a null role map, which selects the branch below that
            // keeps the stored map.
            RoleMap roleMap = roleSet != null && !roleSet.isEmpty() ? RoleUtils.toRoleMap(roleSet) : null;
            // The admin privilege check happens before anything is saved.
            checkSufficientPrivilegesInRoleMap(roleMap, Roles.MESSAGE_EXECUTOR_ADMIN);
            Long messageExecutorId = createOrUpdate(messageExecutor);
            // An imported role map replaces the stored one; otherwise the stored map is kept minus
            // the importing user's admin entry.
            if (roleMap != null) {
                setRoleMapWithoutVersionUuidUpdate(messageExecutorId, roleMap);
            } else {
                // Removing current user from Admin role
                RoleMap persistedRoleMap = getRoleMap(messageExecutorId);
                String creator = sc.getIdentity().getIdentity();
                RoleMap updatedRoleMap = RoleMap.builder(persistedRoleMap)
                        .removeUser(Roles.MESSAGE_EXECUTOR_ADMIN, creator)
                        .build();

                setRoleMapWithoutVersionUuidUpdate(messageExecutorId, updatedRoleMap);
            }
            // The imported version history is recorded through the version service once the entity
            // and its roles are in place.
            designObjectVersionService.createDistinctVersions(history);
            status = true;
            return messageExecutorId;
        } catch (InsufficientPrivilegesException e) {
            // Any privilege failure in the block is rethrown as this service's exception, carrying
            // the current username and the executor's name.
            throw buildInsufficientPrivilegesException(scp.get().getUserRef().getUsername(), messageExecutor.getName());
        } finally {
            mdoMetricsCollector
                    .recordMetric(MdoMetricName.CREATE, stopwatch, getMetricSubsystemName(), "createForImport",
                            status, false);
        }
    }

    @Override
    @Transactional
    public Long updateForImport(MessageExecutorEntity messageExecutor, List<DesignObjectVersion> history,
            Set<com.torneno.suiteapi.common.Role> roleSet, ServiceContext sc)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        Stopwatch stopwatch = new Stopwatch();
        boolean status = false;
        try {
            Long messageExecutorId = messageExecutor.getId();
            // The row is locked through the DAO before the current state is read and the update is
            // applied.
            getDao().lock(messageExecutorId);
            Optional<MessageExecutorEntity> current = getCurrentVersion(messageExecutor);
            updateInternal(current.get(), messageExecutor);

            // A null role set becomes an empty set, so the stored role map is always replaced
            // here, unlike createForImport, which keeps it when no roles are supplied.
            RoleMap roleMap = RoleUtils.toRoleMap(roleSet == null ? Sets.newHashSet() : roleSet);
            setRoleMapWithoutVersionUuidUpdate(messageExecutorId, roleMap);
            designObjectVersionService.createDistinctVersions(history);
            status = true;
            return messageExecutorId;
        } finally {
            mdoMetricsCollector
                    .recordMetric(MdoMetricName.UPDATE, stopwatch, getMetricSubsystemName(), "updateForImport",
                            status, false);
        }
    }

    @Transactional(readOnly = true)
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public PropertiesSubset getColumnsById(Set<Long> ids, PagingInfo pagingInfo,
            List<String> propertyNames) {
        // Ids are first mapped to uuids, and the uuids are placed in a HashSet before the column
        // lookup by uuid.
        Collection<String> messageExecutorUuids = getDao()
                .getUuidsFromIds(ids.toArray(new Long[ids.size()])).values();
        return getColumnsByUuidWithoutMetrics(new HashSet<>(messageExecutorUuids), pagingInfo,
                propertyNames);
    }

    @Transactional(readOnly = true)
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public List<MessageExecutorEntity> getForIa(Set<Long> ids) {
        Stopwatch stopwatch = new Stopwatch();
        boolean status = false;
        try {
            // Loads the entities through the superclass's unmetered read, then records one READ
            // metric for the whole batch.
            List<MessageExecutorEntity> messageExecutors = getWithoutMetrics(ids);
            status = true;
            return messageExecutors;
        } finally {
            mdoMetricsCollector
                    .recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(), "getForIa", status, true);
        }
    }

    @Transactional(readOnly = true)
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public Map<String, List<String>> getVersionHistoryByUuids(Set<String> uuids) {
        Stopwatch stopwatch = new Stopwatch();
        boolean success = false;
        try {
            // Delegates to the version service for all uuids in one call.
            Map<String, List<String>> versionHistory = designObjectVersionService.getVersionHistoryByUuid(
                    uuids);
            success = true;
            return versionHistory;
        } finally {
            mdoMetricsCollector
                    .recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(), "getVersionHistoryByUuids",
                            success, true);
        }
    }

    @Transactional(readOnly = true)
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public PropertiesSubset queryVersions(Query query) {
        // Delegates to the superclass query with the given query unchanged.
        return super.query(query);
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public MessageExecutorHistoryEntity getLatestHistoricalVersion(String uuid) {
        Stopwatch stopwatch = new Stopwatch();
        boolean status = false;
        try {
            MessageExecutorHistoryEntity historicalVersion =
                    messageExecutorHistoryDao.getLatestByUuid(uuid);
            status = true;
            return historicalVersion;
        } finally {
            mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(),
                    "getLatestHistoricalVersion", status, false);
        }
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public Optional<MessageExecutorTopicEntity> getFirstTopicByExecutorId(Long executorId) {
        return messageExecutorTopicDao.getFirstTopicByMsgExecutorId(executorId);
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public MessageExecutorHistoryEntity getHistoricalVersionByUuid(String uuid,
            Integer versionNumber)
            throws InsufficientPrivilegesException {
        Stopwatch stopwatch = new Stopwatch();
        boolean status = false;
        try {
            // Guava's checkArgument throws IllegalArgumentException for a null uuid or a
            // versionNumber of zero or less.
            Preconditions.checkArgument(uuid != null);
            Preconditions.checkArgument(versionNumber > 0);
            // The uuid is resolved to an id so the viewer privilege can be checked before any
            // history is read.
            Long id = getIdsFromUuids(new String[] {uuid}).get(uuid);
            ensureSufficientPrivileges(id, requiredRoleFor(EntityService.Action.get));
            MessageExecutorHistoryEntity historicalVersion = null;
            // One-based version numbers map to a one-row page: versionNumber 3 gives PagingInfo(2,
            // 1), the third row in the DAO's ordering.
            PagingInfo pagingInfo = new PagingInfo(versionNumber - 1, 1);

            List<MessageExecutorHistoryEntity> historicalVersions =
                    messageExecutorHistoryDao.getAllByUuidWithPaging(uuid, pagingInfo);
            // An empty page, meaning the version number is past the last row, yields null rather
            // than an exception.
            if (!historicalVersions.isEmpty()) {
                historicalVersion = historicalVersions.get(0);
            }
            status = true;
            return historicalVersion;
        } finally {
            mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(),
                    "getHistoricalVersionByUuid", status, false);
        }
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public List<MessageExecutorHistoryEntity> getHistoricalVersionsByMessageExecutorId(Long id) {
        Stopwatch stopwatch = new Stopwatch();
        boolean status = false;
        try {
            // Returns every history row stored for the executor id.
            List<MessageExecutorHistoryEntity> historicalVersions = messageExecutorHistoryDao.getAllByMessageExecutorId(
                    id);
            status = true;
            return historicalVersions;
        } finally {
            mdoMetricsCollector.recordMetric(MdoMetricName.READ, stopwatch, getMetricSubsystemName(),
                    "getHistoricalVersionsByWebApiId", status, true);
        }
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public void deleteAll() {
        // History and topic rows go before executor rows.
        messageExecutorHistoryDao.deleteAll();
        messageExecutorTopicDao.deleteAll();
        // The executor rows are removed last, after their history and topic rows.
        getDao().deleteAll();
    }

    private static void populateVersionUuid(HasVersionHistory versionHistory) {
        // Only a null or empty version uuid is replaced; a caller-supplied one is kept.
        if (Strings.isNullOrEmpty(versionHistory.getVersionUuid())) {
            versionHistory.setVersionUuid(GenerateUuidFunction.generateUuid());
        }
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public boolean isNameUnique(String name, String uuid) {
        // If the name belongs to uuid X, isNameUnique(name, X) is true and isNameUnique(name, Y)
        // is false; an unused name is true for any uuid.
        String fetchedUuid = getDao().getUuidByName(name);
        return (fetchedUuid == null) || fetchedUuid.equals(uuid);
    }

    private void createHistory(MessageExecutorEntity messageExecutorEntity) {
        // The snapshot is built from the entity as it stands after the create or update, including
        // the version uuid set at the start of createOrUpdate.
        messageExecutorHistoryDao.create(new MessageExecutorHistoryEntity(messageExecutorEntity));
    }
}
