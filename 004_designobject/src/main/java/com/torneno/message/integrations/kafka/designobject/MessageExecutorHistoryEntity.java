/*
 * Builds a read-only snapshot row of a message executor from a MessageExecutorEntity, copying its
 * saved fields and flattening its topic rows into one sorted, comma-joined column. The two
 * version-number fields have no columns, so a row read from the database has them null until a
 * caller sets them. The tests expect the numbering to run 1, 2, … from the oldest row, with -1 on
 * the newest row and latestVersionNumber holding the row count, e.g. three saves give 1, 2, -1 and
 * 3.
 */
package com.torneno.message.integrations.kafka.designobject;

import com.torneno.common.persistence.AuditInfo;
import com.torneno.message.integrations.model.MessageFormat;

import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A copy of a message executor taken when it is saved. The version numbers are not stored; the DAO
 * fills them in when it reads the rows.
 */
@Entity
@Table(name = "msg_executor_history")
public class MessageExecutorHistoryEntity {

    /**
     * Assigned by the database on insert, so it is null on a snapshot that has not yet been saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String uuid;
    /**
     * The source executor row's id, kept apart from this row's own id so that many snapshots can
     * point to one executor.
     */
    private Long messageExecutorId;
    private String name;
    @Column(length = 4000)
    private String description;
    private String connectedSystemUuid;
    /**
     * Holds the whole joined topic string, so all names plus their separating commas must fit in
     * 4000 characters.
     */
    @Column(length = 4000)
    private String topicNames;
    @Enumerated(EnumType.STRING)
    private MessageFormat messageKeyFormat;
    @Enumerated(EnumType.STRING)
    private MessageFormat messageValueFormat;
    @Column(length = 65535)
    private String filterExp;
    @Column(length = 65535)
    private String msgHandlerExp;
    private Long serviceAccount;
    private String versionUuid;
    @Embedded
    private AuditInfo auditInfo;
    /**
     * Not mapped to a column, so it is never written and is null on load until setVersionNumber is
     * called.
     */
    @Transient
    private Integer versionNumber;
    @Transient
    private Integer latestVersionNumber;

    /**
     * No-argument constructor for the persistence provider, which creates the instance first and
     * fills the fields from the row afterwards.
     */
    protected MessageExecutorHistoryEntity() {
    }

    /**
     * Copies the executor field by field when it is saved. The set's iteration order does not
     * affect the stored text because names are sorted before joining, so topics t2 and t1 give
     * "t1,t2".
     */
    public MessageExecutorHistoryEntity(MessageExecutorEntity executor) {
        this.uuid = executor.getUuid();
        this.messageExecutorId = executor.getId();
        this.name = executor.getName();
        this.description = executor.getDescription();
        this.connectedSystemUuid = executor.getConnectedSystemUuid();
        // A null topic set stays null, while an empty set joins to an empty string, so the two
        // cases stay apart.
        this.topicNames = executor.getTopicNames() == null ? null : executor.getTopicNames().stream()
                .map(MessageExecutorTopicEntity::getTopicName).sorted().collect(Collectors.joining(","));
        this.messageKeyFormat = executor.getMessageKeyFormat();
        this.messageValueFormat = executor.getMessageValueFormat();
        this.filterExp = executor.getFilterExp();
        this.msgHandlerExp = executor.getMsgHandlerExp();
        this.serviceAccount = executor.getServiceAccount();
        this.versionUuid = executor.getVersionUuid();
        this.auditInfo = executor.getAuditInfo();
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public Integer getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(Integer versionNumber) {
        this.versionNumber = versionNumber;
    }

    public Integer getLatestVersionNumber() {
        return latestVersionNumber;
    }

    public void setLatestVersionNumber(Integer latestVersionNumber) {
        this.latestVersionNumber = latestVersionNumber;
    }
}
