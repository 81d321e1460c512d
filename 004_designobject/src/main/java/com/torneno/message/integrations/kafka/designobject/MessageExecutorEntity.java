/*
 * Maps a message executor to the msg_executor table through JPA and to XML through JAXB field
 * access. Topic rows are owned through a cascading, orphan-removing one-to-many join on
 * msgExecutorId. The status accessors convert between the enums and their bytes with fromValue and
 * getValue, so callers never handle the bytes. Id, running status, audit info and role map are
 * XmlTransient and stay out of the XML form. Consumer group, offset reset, ordering, batching and
 * batch size have getters but no setters here, so they only change when JPA or JAXB writes the
 * fields directly.
 */
package com.torneno.message.integrations.kafka.designobject;

import com.torneno.common.persistence.AuditInfo;
import com.torneno.common.persistence.SecuredEntity;
import com.torneno.message.integrations.model.MessageFormat;
import com.torneno.message.integrations.model.OffsetResetStrategy;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.message.integrations.model.RunningStatus;
import com.torneno.object.HasVersionHistory;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A message executor design object: the topics it reads, how it reads them and the expressions it
 * runs. Statuses are stored as their byte values; fields the designer does not set get defaults that
 * let a saved executor be activated.
 */
@Entity
@Table(name = "msg_executor")
@XmlRootElement(name = "messageExecutor")
@XmlAccessorType(XmlAccessType.FIELD)
public class MessageExecutorEntity implements SecuredEntity, HasVersionHistory {

    /**
     * The three executor roles: admin, editor and viewer.
     */
    public static final ImmutableSet<Role> ALL_ROLES = ImmutableSet.of(
            Roles.MESSAGE_EXECUTOR_ADMIN, Roles.MESSAGE_EXECUTOR_EDITOR, Roles.MESSAGE_EXECUTOR_VIEWER);

    /**
     * Maps the lowercase role keys admin, editor and viewer to those same roles.
     */
    public static final ImmutableMap<String, Role> MESSAGE_EXECUTOR_ROLE_KEY_TO_ROLE = ImmutableMap.of(
            "admin", Roles.MESSAGE_EXECUTOR_ADMIN,
            "editor", Roles.MESSAGE_EXECUTOR_EDITOR,
            "viewer", Roles.MESSAGE_EXECUTOR_VIEWER);

    /**
     * Database-generated identity; being XmlTransient, it leaves the uuid as the identifier in the
     * XML form.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @XmlTransient
    private Long id;
    /**
     * Unique column, so a lookup by uuid matches at most one row.
     */
    @Column(unique = true)
    private String uuid;
    private String name;
    @Column(length = 4000)
    private String description;
    private String connectedSystemUuid;
    /**
     * Each new instance gets its own random group id prefixed msg-executor-, which a loaded or
     * unmarshalled value replaces.
     */
    private String consumerGroupId = "msg-executor-" + UUID.randomUUID();
    @Enumerated(EnumType.STRING)
    private OffsetResetStrategy offsetResetStrategy = OffsetResetStrategy.LATEST;
    @Enumerated(EnumType.STRING)
    private MessageFormat messageKeyFormat;
    @Enumerated(EnumType.STRING)
    private MessageFormat messageValueFormat;
    /**
     * Expressions may run to 65535 characters, far beyond the description's 4000.
     */
    @Column(length = 65535)
    private String filterExp;
    @Column(length = 65535)
    private String msgHandlerExp;
    /**
     * Ordering and batching default to false, and maxBatchSize has no default.
     */
    private Boolean preserveOrder = false;
    private Boolean batchingEnabled = false;
    private Integer maxBatchSize;
    private Long serviceAccount;
    /**
     * The topics load with the executor, and removing one from the set deletes its row because of
     * orphan removal.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "msgExecutorId")
    @XmlJavaTypeAdapter(MessageExecutorTopicAdapter.class)
    private Set<MessageExecutorTopicEntity> topicNames = new HashSet<>();
    /**
     * New executors start as DRAFT; this byte is written to XML, while the running status byte is
     * not.
     */
    private byte publishStatusByte = PublishStatus.DRAFT.getValue();
    @XmlTransient
    private byte runningStatusByte = RunningStatus.NOT_RUNNING.getValue();
    private String versionUuid;
    @Embedded
    @XmlTransient
    private AuditInfo auditInfo;
    /**
     * The role map is stored in one column of up to 4000 characters through RoleMap.Converter.
     */
    @Convert(converter = RoleMap.Converter.class)
    @Column(length = 4000)
    @XmlTransient
    private RoleMap roleMap;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConnectedSystemUuid() {
        return connectedSystemUuid;
    }

    public void setConnectedSystemUuid(String connectedSystemUuid) {
        this.connectedSystemUuid = connectedSystemUuid;
    }

    public String getConsumerGroupId() {
        return consumerGroupId;
    }

    public OffsetResetStrategy getOffsetResetStrategy() {
        return offsetResetStrategy;
    }

    public MessageFormat getMessageKeyFormat() {
        return messageKeyFormat;
    }

    public void setMessageKeyFormat(MessageFormat messageKeyFormat) {
        this.messageKeyFormat = messageKeyFormat;
    }

    public MessageFormat getMessageValueFormat() {
        return messageValueFormat;
    }

    public void setMessageValueFormat(MessageFormat messageValueFormat) {
        this.messageValueFormat = messageValueFormat;
    }

    public String getFilterExp() {
        return filterExp;
    }

    public void setFilterExp(String filterExp) {
        this.filterExp = filterExp;
    }

    public String getMsgHandlerExp() {
        return msgHandlerExp;
    }

    public void setMsgHandlerExp(String msgHandlerExp) {
        this.msgHandlerExp = msgHandlerExp;
    }

    public Boolean getPreserveOrder() {
        return preserveOrder;
    }

    public Boolean getBatchingEnabled() {
        return batchingEnabled;
    }

    public Integer getMaxBatchSize() {
        return maxBatchSize;
    }

    public Long getServiceAccount() {
        return serviceAccount;
    }

    public void setServiceAccount(Long serviceAccount) {
        this.serviceAccount = serviceAccount;
    }

    public Set<MessageExecutorTopicEntity> getTopicNames() {
        return topicNames;
    }

    public void setTopicNames(Set<MessageExecutorTopicEntity> topicNames) {
        this.topicNames = topicNames;
    }

    public PublishStatus getPublishStatus() {
        return PublishStatus.fromValue(publishStatusByte);
    }

    public void setPublishStatus(PublishStatus publishStatus) {
        // Passing null throws a NullPointerException, as getValue is called on the argument; the
        // running status setter does the same.
        this.publishStatusByte = publishStatus.getValue();
    }

    public RunningStatus getRunningStatus() {
        return RunningStatus.fromValue(runningStatusByte);
    }

    public void setRunningStatus(RunningStatus runningStatus) {
        this.runningStatusByte = runningStatus.getValue();
    }

    @Override
    public String getVersionUuid() {
        return versionUuid;
    }

    @Override
    public void setVersionUuid(String versionUuid) {
        this.versionUuid = versionUuid;
    }

    @Override
    public AuditInfo getAuditInfo() {
        return auditInfo;
    }

    @Override
    public void setAuditInfo(AuditInfo auditInfo) {
        this.auditInfo = auditInfo;
    }

    @Override
    public RoleMap getRoleMap() {
        return roleMap;
    }

    @Override
    public void setRoleMap(RoleMap roleMap) {
        this.roleMap = roleMap;
    }
}
