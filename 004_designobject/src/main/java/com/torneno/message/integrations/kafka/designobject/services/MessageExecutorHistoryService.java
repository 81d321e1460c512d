/*
 * Declares the history-record operations: fetch by id, create returning the new id, delete one by
 * id, or delete all. MessageExecutorHistoryServiceImpl backs each with the DAO inside a
 * transaction.
 */
package com.torneno.message.integrations.kafka.designobject.services;

import com.torneno.message.integrations.kafka.designobject.MessageExecutorHistoryEntity;

public interface MessageExecutorHistoryService {

    /**
     * Get entity
     */
    MessageExecutorHistoryEntity get(Long messageExecutorHistoryId);

    /**
     * Create entity
     */
    Long create(MessageExecutorHistoryEntity messageExecutorHistoryEntity);

    /**
     * delete one entity
     */
    void delete(Long messageExecutorHistoryId);

    /**
     * delete every entity
     */
    void deleteAll();
}
