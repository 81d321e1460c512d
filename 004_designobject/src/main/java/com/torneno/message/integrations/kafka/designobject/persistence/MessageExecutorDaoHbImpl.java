/*
 * Hibernate implementation of the message executor DAO. A name lookup uses detached criteria
 * projected to the uuid property. Status updates write the status's value into the byte properties
 * publishStatusByte and runningStatusByte, through the base class's single-property update keyed
 * by uuid. Listing by publish status runs a session criteria on that same byte property.
 */
package com.torneno.message.integrations.kafka.designobject.persistence;

import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.message.integrations.model.RunningStatus;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoWithRoleMapHbImpl;
import com.torneno.security.user.service.KdbRdbmsIdBinder;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class MessageExecutorDaoHbImpl extends GenericDaoWithRoleMapHbImpl<MessageExecutorEntity, Long> implements MessageExecutorDao {

    protected MessageExecutorDaoHbImpl(DaoContext daoContext, KdbRdbmsIdBinder binder) {
        super(daoContext);
        // The binder is set on the base class inside the constructor, before any DAO method can be
        // called.
        super.setKdbRdbmsIdBinder(binder);
    }

    public Class<? extends MessageExecutorEntity> getEntityClass() {
        return MessageExecutorEntity.class;
    }

    @Override
    public MessageExecutorEntity getByUuid(String uuid) {
    return super.getByUuid(uuid);
    }

    @Override
    public String getUuidByName(String name) {
        DetachedCriteria criteria = DetachedCriteria.forEntityName(getEntityName())
            .add(Restrictions.eq("name", name))
            .setProjection(Projections.property("uuid"));

        // uniqueResult returns null when no executor has this name and throws when more than one
        // row matches, so names must be unique for this lookup to work.
        return (String) criteria.getExecutableCriteria(getSession()).uniqueResult();
    }

    @Override
    public void updatePublishStatus(String uuid, PublishStatus publishStatus) {
        // publishStatus must not be null, because the stored property holds its value rather than
        // the enum.
        super.updateSingleProperty("uuid", uuid, "publishStatusByte", publishStatus.getValue());
    }

    @Override
    public void updateRunningStatus(String uuid, RunningStatus runningStatus) {
        super.updateSingleProperty("uuid", uuid, "runningStatusByte", runningStatus.getValue());
    }

    @SuppressWarnings("unchecked")
    private Criteria criteria() {
        return super.getSession().createCriteria(MessageExecutorEntity.class);
    }

    @Override
    public List<MessageExecutorEntity> getAllByPublishStatus(PublishStatus publishStatus) {
        Criteria criteria = criteria().add(Restrictions.eq("publishStatusByte", publishStatus.getValue()));
        // DISTINCT_ROOT_ENTITY removes repeated root entities, which joined collections could
        // otherwise add to the list.
        criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

        return criteria.list();
    }

    @Override
    public void lock(Long lockId) {
       super.lock(lockId);
    }
}
