package com.torneno.message.integrations.kafka.designobject;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One topic of a message executor. The executor's topic set writes the msgExecutorId column; equality
 * is by executor id and topic name.
 */
@Entity
@Table(name = "msg_executor_topic")
public class MessageExecutorTopicEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "msgExecutorId", insertable = false, updatable = false)
    private Long msgExecutorId;

    private String topicName;

    public MessageExecutorTopicEntity() {
    }

    public MessageExecutorTopicEntity(Long msgExecutorId, String topicName) {
        this.msgExecutorId = msgExecutorId;
        this.topicName = topicName;
    }

    /** A copy of this row, same id and executor, under another topic name. */
    public MessageExecutorTopicEntity withUpdatedTopicName(String newTopicName) {
        MessageExecutorTopicEntity copy = new MessageExecutorTopicEntity(msgExecutorId, newTopicName);
        copy.id = id;
        return copy;
    }

    public Long getId() {
        return id;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MessageExecutorTopicEntity other && Objects.equals(msgExecutorId, other.msgExecutorId)
                && Objects.equals(topicName, other.topicName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(msgExecutorId, topicName);
    }
}
