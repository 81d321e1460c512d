/*
 * Implements the history service by passing each call unchanged to MessageExecutorHistoryDao,
 * adding only transaction boundaries and access markers. The get method runs in a read-only
 * transaction. The create, delete and deleteAll methods run in read-write transactions and also
 * carry the RequiresCurrentUserInPrimaryDataSource annotation from
 * EnsureCurrentUserIsInPrimaryDataSourceAspect.
 */
package com.torneno.message.integrations.kafka.designobject.services;

import com.torneno.message.integrations.kafka.designobject.MessageExecutorHistoryEntity;
import com.torneno.message.integrations.kafka.designobject.persistence.MessageExecutorHistoryDao;
import com.torneno.security.user.service.EnsureCurrentUserIsInPrimaryDataSourceAspect;

import org.springframework.transaction.annotation.Transactional;

public class MessageExecutorHistoryServiceImpl implements MessageExecutorHistoryService {

    private final MessageExecutorHistoryDao messageExecutorHistoryDao;

    public MessageExecutorHistoryServiceImpl(final MessageExecutorHistoryDao messageExecutorHistoryDao) {
        this.messageExecutorHistoryDao = messageExecutorHistoryDao;

    }

    /**
     * Spring applies these annotations only to calls made through its proxy, so a call from inside
     * this class bypasses them.
     */
    @Override
    @Transactional(readOnly = true)
    public MessageExecutorHistoryEntity get(final Long messageExecutorHistoryId) {
        return this.messageExecutorHistoryDao.get(messageExecutorHistoryId);
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public Long create(final MessageExecutorHistoryEntity messageExecutorHistoryEntity) {
        return this.messageExecutorHistoryDao.create(messageExecutorHistoryEntity);
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public void delete(final Long messageExecutorHistoryId) {
        this.messageExecutorHistoryDao.delete(messageExecutorHistoryId);
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public void deleteAll() {
        // A runtime exception from the DAO rolls the whole transaction back under Spring's default
        // rules, so a partial delete is not committed.
        this.messageExecutorHistoryDao.deleteAll();
    }
}
