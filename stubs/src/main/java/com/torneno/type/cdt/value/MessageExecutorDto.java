// Stand-in for the host platform's message executor designer value: the fields the designer edits.
package com.torneno.type.cdt.value;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.Map;

public class MessageExecutorDto {
    private MessageExecutor id;
    private String uuid;
    private String name;
    private String description;
    private String csUuid;
    private String topicName;
    private Integer msgKeyFormat;
    private Integer msgValueFormat;
    private String filterExpression;
    private String msgHandlerExpression;
    private MessageExecutorPublishInfoDto publishInfo;
    private String serviceAccountName;
    private String serviceAccountUuid;

    public MessageExecutorDto() {
    }

    /** Reads the fields from a dictionary or map value keyed by field name. */
    public MessageExecutorDto(Value value) {
        Object data = value.getValue();
        Map<String, Value> fields = data instanceof Dictionary d ? d.asMap() : ((ImmutableDictionary) data).asMap();
        Object key = Value.isNull(fields.get("id")) ? null : fields.get("id").getValue();
        this.id = key == null ? null : new MessageExecutor(Type.INTEGER_KEY.valueOf(((Number) key).intValue()));
        this.uuid = text(fields, "uuid");
        this.name = text(fields, "name");
        this.description = text(fields, "description");
        this.csUuid = text(fields, "csUuid");
        this.topicName = text(fields, "topicName");
        this.msgKeyFormat = integer(fields, "msgKeyFormat");
        this.msgValueFormat = integer(fields, "msgValueFormat");
        this.filterExpression = text(fields, "filterExpression");
        this.msgHandlerExpression = text(fields, "msgHandlerExpression");
        this.serviceAccountName = text(fields, "serviceAccountName");
        this.serviceAccountUuid = text(fields, "serviceAccountUuid");
    }

    private static String text(Map<String, Value> fields, String key) {
        return Value.isNull(fields.get(key)) ? null : fields.get(key).getValue().toString();
    }

    private static Integer integer(Map<String, Value> fields, String key) {
        return Value.isNull(fields.get(key)) ? null : ((Number) fields.get(key).getValue()).intValue();
    }

    /** The fields as a dictionary value keyed by field name; the publish info as a nested dictionary. */
    public Value<Dictionary> toValue() {
        DictionaryBuilder builder = DictionaryBuilder.builder()
                .put("id", id == null ? Type.NULL.valueOf(null) : id.getValue())
                .put("uuid", Type.STRING.valueOf(uuid))
                .put("name", Type.STRING.valueOf(name))
                .put("description", Type.STRING.valueOf(description))
                .put("csUuid", Type.STRING.valueOf(csUuid))
                .put("topicName", Type.STRING.valueOf(topicName))
                .put("msgKeyFormat", Type.INTEGER.valueOf(msgKeyFormat))
                .put("msgValueFormat", Type.INTEGER.valueOf(msgValueFormat))
                .put("filterExpression", Type.STRING.valueOf(filterExpression))
                .put("msgHandlerExpression", Type.STRING.valueOf(msgHandlerExpression))
                .put("serviceAccountName", Type.STRING.valueOf(serviceAccountName))
                .put("serviceAccountUuid", Type.STRING.valueOf(serviceAccountUuid));
        if (publishInfo != null) {
            builder.put("publishInfo", DictionaryBuilder.builder()
                    .put("status", Type.STRING.valueOf(publishInfo.getStatus()))
                    .put("updatedTs", Type.TIMESTAMP.valueOf(publishInfo.getUpdatedTs()))
                    .put("updatedByUsername", Type.STRING.valueOf(publishInfo.getUpdatedByUsername()))
                    .buildValue());
        }
        return builder.buildValue();
    }

    public String getServiceAccountName() {
        return serviceAccountName;
    }

    public void setServiceAccountName(String serviceAccountName) {
        this.serviceAccountName = serviceAccountName;
    }

    public String getServiceAccountUuid() {
        return serviceAccountUuid;
    }

    public void setServiceAccountUuid(String serviceAccountUuid) {
        this.serviceAccountUuid = serviceAccountUuid;
    }

    public MessageExecutor getId() {
        return id;
    }

    public void setId(MessageExecutor id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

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

    public String getCsUuid() {
        return csUuid;
    }

    public void setCsUuid(String csUuid) {
        this.csUuid = csUuid;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public Integer getMsgKeyFormat() {
        return msgKeyFormat;
    }

    public void setMsgKeyFormat(Integer msgKeyFormat) {
        this.msgKeyFormat = msgKeyFormat;
    }

    public Integer getMsgValueFormat() {
        return msgValueFormat;
    }

    public void setMsgValueFormat(Integer msgValueFormat) {
        this.msgValueFormat = msgValueFormat;
    }

    public String getFilterExpression() {
        return filterExpression;
    }

    public void setFilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;
    }

    public String getMsgHandlerExpression() {
        return msgHandlerExpression;
    }

    public void setMsgHandlerExpression(String msgHandlerExpression) {
        this.msgHandlerExpression = msgHandlerExpression;
    }

    public MessageExecutorPublishInfoDto getPublishInfo() {
        return publishInfo;
    }

    public void setPublishInfo(MessageExecutorPublishInfoDto publishInfo) {
        this.publishInfo = publishInfo;
    }
}
