// Stand-in for the host platform's Hibernate DAO base: entity storage on the current session.
package com.torneno.rdbms.hb;

import com.torneno.common.persistence.SpringDao;

import java.io.Serializable;

import org.hibernate.Session;

public abstract class GenericDaoHbImpl<T, ID extends Serializable> implements SpringDao<T, ID> {
    private final DaoContext daoContext;

    protected GenericDaoHbImpl(DaoContext daoContext) {
        this.daoContext = daoContext;
    }

    public abstract Class<? extends T> getEntityClass();

    protected String getEntityName() {
        return getEntityClass().getName();
    }

    protected Session getSession() {
        return daoContext.getSessionFactory().getCurrentSession();
    }

    @Override
    public T get(ID id) {
        return getSession().get(getEntityClass(), id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ID create(T entity) {
        return (ID) getSession().save(entity);
    }

    /** Copies the state of the given (possibly detached) entity onto the stored row. */
    @Override
    public void update(T entity) {
        getSession().merge(entity);
    }

    @Override
    public void delete(ID id) {
        T entity = get(id);
        if (entity != null) {
            getSession().delete(entity);
        }
    }

    @Override
    public void deleteAll() {
        getSession().createQuery("delete from " + getEntityName()).executeUpdate();
    }

    @Override
    public void evict(T entity) {
        getSession().evict(entity);
    }

    protected void deleteByProperty(String property, Object value) {
        getSession().createQuery("delete from " + getEntityName() + " where " + property + " = :value")
                .setParameter("value", value).executeUpdate();
    }

    protected void updateSingleProperty(String keyProperty, Object keyValue, String property, Object value) {
        getSession().createQuery("update " + getEntityName() + " set " + property + " = :value where "
                        + keyProperty + " = :key")
                .setParameter("value", value).setParameter("key", keyValue).executeUpdate();
    }
}
