// Stand-in for the host platform's Hibernate DAO base for entities with uuid and role map.
package com.torneno.rdbms.hb;

import com.torneno.common.persistence.GenericDaoWithRoleMap;
import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.persistence.SecuredEntity;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;

public abstract class GenericDaoWithRoleMapHbImpl<T extends SecuredEntity, ID extends Serializable>
        extends GenericDaoHbImpl<T, ID> implements GenericDaoWithRoleMap<T, ID> {
    private KdbRdbmsIdBinder binder;

    protected GenericDaoWithRoleMapHbImpl(DaoContext daoContext) {
        super(daoContext);
    }

    public void setKdbRdbmsIdBinder(KdbRdbmsIdBinder binder) {
        this.binder = binder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getByUuid(String uuid) {
        return (T) getSession().createCriteria(getEntityName()).add(Restrictions.eq("uuid", uuid)).uniqueResult();
    }

    @Override
    public Map<ID, String> getUuidsFromIds(ID[] ids) {
        Map<ID, String> result = new LinkedHashMap<>();
        for (Object[] row : idUuidRows("id", Arrays.asList(ids))) {
            result.put(cast(row[0]), (String) row[1]);
        }
        return result;
    }

    @Override
    public Map<String, ID> getIdsFromUuids(String[] uuids) {
        Map<String, ID> result = new LinkedHashMap<>();
        for (Object[] row : idUuidRows("uuid", Arrays.asList(uuids))) {
            result.put((String) row[1], cast(row[0]));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private List<Object[]> idUuidRows(String property, Collection<?> values) {
        if (values.isEmpty()) {
            return List.of();
        }
        return getSession().createCriteria(getEntityName()).add(Restrictions.in(property, values))
                .setProjection(Projections.projectionList().add(Projections.id()).add(Projections.property("uuid")))
                .list();
    }

    @SuppressWarnings("unchecked")
    private ID cast(Object id) {
        return (ID) id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> getByIds(Collection<ID> ids) {
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        return getSession().createCriteria(getEntityName()).add(Restrictions.in("id", ids))
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).addOrder(Order.asc("id")).list();
    }

    @Override
    public RoleMap getRoleMap(ID id) {
        T entity = get(id);
        return entity == null ? null : binder.bindRoleMapFromRdbmsToK(entity.getRoleMap());
    }

    @Override
    public void setRoleMap(ID id, RoleMap roleMap) {
        get(id).setRoleMap(binder.bindRoleMapFromKToRdbms(roleMap));
    }

    /** Takes a write lock on the row until the transaction ends. */
    protected void lock(ID id) {
        getSession().createQuery("select e.id from " + getEntityName() + " e where e.id = :id")
                .setParameter("id", id).setLockMode("e", LockMode.PESSIMISTIC_WRITE).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public PropertiesSubset getProperties(String filterProperty, Collection<?> values, PagingInfo pagingInfo,
            List<String> propertyNames) {
        if (values == null || values.isEmpty()) {
            return new PropertiesSubset(new ArrayList<>());
        }
        ProjectionList projection = Projections.projectionList();
        propertyNames.forEach(name -> projection.add(Projections.property(name), name));
        Criteria criteria = getSession().createCriteria(getEntityName())
                .add(Restrictions.in(filterProperty, values)).setProjection(projection)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        List<SortInfo> sort = pagingInfo == null ? null : pagingInfo.getSort();
        if (sort != null && !sort.isEmpty()) {
            criteria.addOrder(sort.get(0).isAscending() ? Order.asc(sort.get(0).getField())
                    : Order.desc(sort.get(0).getField()));
        } else {
            criteria.addOrder(Order.asc("id"));
        }
        if (pagingInfo != null) {
            criteria.setFirstResult(pagingInfo.getStartIndex()).setMaxResults(pagingInfo.getBatchSize());
        }
        return new PropertiesSubset(criteria.list());
    }
}
