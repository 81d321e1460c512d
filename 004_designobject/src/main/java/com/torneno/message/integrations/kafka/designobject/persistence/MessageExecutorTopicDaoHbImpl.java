/*
 * Hibernate implementation of the topic DAO, which links topics to executors through the
 * msgExecutorId property. The single-topic lookup uses a criteria capped at one row. Deletion runs
 * one bulk HQL statement instead of loading the entities first.
 */
package com.torneno.message.integrations.kafka.designobject.persistence;

import com.torneno.message.integrations.kafka.designobject.MessageExecutorTopicEntity;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import java.util.Optional;

import javax.persistence.Query;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class MessageExecutorTopicDaoHbImpl extends GenericDaoHbImpl<MessageExecutorTopicEntity, Long> implements MessageExecutorTopicDao {

  protected MessageExecutorTopicDaoHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  public Class<? extends MessageExecutorTopicEntity> getEntityClass() {
    return MessageExecutorTopicEntity.class;
  }

  @Override
  public Optional<MessageExecutorTopicEntity> getFirstTopicByMsgExecutorId(Long executorId) {
    // No order is set, so when an executor has several topics the returned one is whichever the
    // database yields first. The one-row cap keeps uniqueResult from throwing.
    Criteria criteria = criteria().add(Restrictions.eq("msgExecutorId", executorId)).setMaxResults(1);
    return Optional.ofNullable((MessageExecutorTopicEntity) criteria.uniqueResult());
  }

  @Override
  public void deleteByExecutorId(Long executorId) {
    Query query = getSession().createQuery("DELETE FROM MessageExecutorTopicEntity WHERE msgExecutorId = :executorId");
    query.setParameter("executorId", executorId);
    // A bulk HQL delete bypasses the session's loaded entities, so topic entities already loaded
    // in this session stay there after the rows are deleted.
    query.executeUpdate();
  }

  @SuppressWarnings("unchecked")
  private Criteria criteria() {
    return super.getSession().createCriteria(MessageExecutorTopicEntity.class);
  }
}
