// Stand-in for the host platform's entity service base: create/update with uuid, audit info and role-map checks against the current user.
package com.torneno.common.service;

import com.torneno.common.persistence.AuditInfo;
import com.torneno.common.persistence.GenericDaoWithRoleMap;
import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.persistence.SecuredEntity;
import com.torneno.common.query.Query;
import com.torneno.core.expr.fn.designer.GenerateUuidFunction;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.monitoring.MdoMetricsCollector;
import com.torneno.object.locking.DesignObjectLockService;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.changelog.SecurityAuditLogger;
import com.torneno.security.user.UserRef;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

public abstract class EntityServiceTxImpl<T extends SecuredEntity, D extends GenericDaoWithRoleMap<T, ID>, ID extends Serializable>
        implements EntityService<T, ID> {

    private final D dao;
    protected final SecurityContextProvider scp;
    private final KdbRdbmsIdBinder binder;
    protected final MdoMetricsCollector mdoMetricsCollector;

    protected EntityServiceTxImpl(D dao, SecurityContextProvider scp, KdbRdbmsIdBinder binder,
            SecurityAuditLogger securityAuditLogger, DesignObjectLockService designObjectLockService,
            MdoMetricsCollector mdoMetricsCollector) {
        this.dao = dao;
        this.scp = scp;
        this.binder = binder;
        this.mdoMetricsCollector = mdoMetricsCollector;
    }

    protected D getDao() {
        return dao;
    }

    protected abstract String getMetricSubsystemName();

    protected abstract Long getTypeId(T entity);

    protected abstract InsufficientPrivilegesException buildInsufficientPrivilegesException(String username, Object id);

    protected abstract ObjectNotFoundException buildObjectNotFoundException(Object id);

    public abstract Role requiredRoleFor(EntityService.Action action);

    /** All roles, strongest first: holding a role grants the ones after it. */
    protected abstract ImmutableSet<Role> getAllRoles();

    /** Assigns a uuid when blank, the audit info, and makes the creator hold the role that create needs. */
    @SuppressWarnings("unchecked")
    protected ID createWithoutMetrics(T entity) {
        UserRef user = scp.get().getUserRef();
        if (entity.getUuid() == null || entity.getUuid().isEmpty()) {
            entity.setUuid(GenerateUuidFunction.generateUuid());
        }
        RoleMap roleMap = entity.getRoleMap() == null ? RoleMap.builder().build() : entity.getRoleMap();
        entity.setRoleMap(binder.bindRoleMapFromKToRdbms(
                RoleMap.builder(roleMap).addUser(requiredRoleFor(Action.create), user.getUsername()).build()));
        Timestamp now = new Timestamp(System.currentTimeMillis());
        entity.setAuditInfo(new AuditInfo(now, user.getId(), now, user.getId()));
        return dao.create(entity);
    }

    /** Needs the update role; keeps the stored role map and stamps the update into the audit info. */
    @SuppressWarnings("unchecked")
    protected void updateWithoutMetrics(T entity) throws InsufficientPrivilegesException, ObjectNotFoundException {
        ID id = (ID) entity.getId();
        T stored = validateExists(dao.get(id), id);
        ensureSufficientPrivileges(id, requiredRoleFor(Action.update));
        entity.setRoleMap(stored.getRoleMap());
        AuditInfo auditInfo = entity.getAuditInfo() != null ? entity.getAuditInfo() : stored.getAuditInfo();
        entity.setAuditInfo(auditInfo.updated(new Timestamp(System.currentTimeMillis()),
                scp.get().getUserRef().getId()));
        dao.update(entity);
    }

    protected T validateExists(T entity, ID id) throws ObjectNotFoundException {
        if (entity == null) {
            throw buildObjectNotFoundException(id);
        }
        return entity;
    }

    protected void ensureSufficientPrivileges(ID id, Role role) throws InsufficientPrivilegesException {
        RoleMap roleMap = id == null ? null : dao.getRoleMap(id);
        if (roleMap == null || !holds(roleMap, role)) {
            throw buildInsufficientPrivilegesException(scp.get().getUserRef().getUsername(), id);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public void ensureSufficientPrivileges(ID id, Action action) throws InsufficientPrivilegesException {
        ensureSufficientPrivileges(id, requiredRoleFor(action));
    }

    /** A null role map asks for nothing. */
    protected void checkSufficientPrivilegesInRoleMap(RoleMap roleMap, Role role) throws InsufficientPrivilegesException {
        if (roleMap != null && !holds(roleMap, role)) {
            throw buildInsufficientPrivilegesException(scp.get().getUserRef().getUsername(), null);
        }
    }

    private boolean holds(RoleMap roleMap, Role required) {
        String username = scp.get().getUserRef().getUsername();
        for (Role role : getAllRoles()) {
            if (roleMap.getUsers(role).contains(username)) {
                return true;
            }
            if (role.equals(required)) {
                return false;
            }
        }
        return false;
    }

    @Override
    @Transactional(readOnly = true)
    public RoleMap getRoleMap(ID id) throws InsufficientPrivilegesException, ObjectNotFoundException {
        validateExists(dao.get(id), id);
        ensureSufficientPrivileges(id, requiredRoleFor(Action.getRoleMap));
        return dao.getRoleMap(id);
    }

    @Override
    @Transactional
    public void setRoleMap(ID id, RoleMap roleMap) throws InsufficientPrivilegesException, ObjectNotFoundException {
        validateExists(dao.get(id), id);
        ensureSufficientPrivileges(id, requiredRoleFor(Action.setRoleMap));
        dao.setRoleMap(id, roleMap);
    }

    protected Map<String, ID> getIdsFromUuids(String[] uuids) {
        return dao.getIdsFromUuids(uuids);
    }

    protected List<T> getWithoutMetrics(Set<ID> ids) {
        return dao.getByIds(new ArrayList<>(ids));
    }

    protected PropertiesSubset getColumnsByUuidWithoutMetrics(Set<String> uuids, PagingInfo pagingInfo,
            List<String> propertyNames) {
        return dao.getProperties("uuid", uuids, pagingInfo, propertyNames);
    }

    protected PropertiesSubset query(Query query) {
        return dao.getProperties(query.getFilterProperty(), query.getFilterValues(), query.getPagingInfo(),
                query.getPropertyNames());
    }
}
