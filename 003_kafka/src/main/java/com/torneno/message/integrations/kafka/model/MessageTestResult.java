package com.torneno.message.integrations.kafka.model;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.message.integrations.kafka.pipeline.KafkaMessageContext;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;

/**
 * Object representing test consumed kafka message result.
 * Holds serializable values taken from the message context.
 */
public final class MessageTestResult<K extends Serializable, V extends Serializable> implements Serializable {
    /**
     * A null header set is stored as an empty dictionary, never as null.
     */
    private final Value<Dictionary> headers;
    private final K deserializedKey;
    private final V deserializedValue;
    private final String topic;
    /**
     * This holder serializes along with the result, but its consumer record is transient and is
     * dropped.
     */
    private final MessageMetricHolder messageMetricHolder;

    private MessageTestResult(KafkaMessageContext<?, ?> context) {
        this.headers = mapHeadersToDict(context.getHeaders());
        // These casts are unchecked. createIfSerializable only tests for Serializable, not for K
        // or V, so a type mismatch surfaces later where the value is read as K or V.
        this.deserializedKey = (K) context.getDeserializedKey();
        this.deserializedValue = (V) context.getDeserializedValue();
        this.topic = context.getTopic();
        this.messageMetricHolder = context.getMessageMetricHolder();
    }

    private static Value<Dictionary> mapHeadersToDict(Headers headers) {
        if (headers != null) {
            DictionaryBuilder dictBuilder = DictionaryBuilder.builder();
            for (Header header : headers) {
                String key = header.key();
                // Every header value is decoded as UTF-8 text, whatever bytes it actually holds; a
                // header without a value maps to a null string.
                String value = header.value() == null ? null : new String(header.value(), StandardCharsets.UTF_8);
                dictBuilder.put(key, Type.STRING.valueOf(value));
            }
            return dictBuilder.buildValue();
        } else {
            return Dictionary.empty();
        }
    }

    /**
     * Creates a new MessageTestResult instance unless the deserialized key or value is non-null and not Serializable.
     *
     * @param context The KafkaMessageContext to use for the new MessageTestResult instance.
     * @param <K>     Serializable type of key.
     * @param <V>     Serializable  type of value.
     * @return A new MessageTestResult instance, or null if the deserialized key or value is not Serializable.
     */
    public static <K extends Serializable, V extends Serializable> MessageTestResult<K, V> createIfSerializable(KafkaMessageContext<?, ?> context) {
        // A null key or value is allowed. A non-serializable one returns null instead of throwing,
        // so callers must check for null.
        if ((context.getDeserializedKey() != null && !(context.getDeserializedKey() instanceof Serializable)) || (
            context.getDeserializedValue() != null && !(context.getDeserializedValue() instanceof Serializable))) {
            return null;
        }
        return new MessageTestResult<>(context);
    }

    public Value<Dictionary> getHeaders() {
        return headers;
    }

    public K getDeserializedKey() {
        return deserializedKey;
    }

    public V getDeserializedValue() {
        return deserializedValue;
    }

    public String getTopic() {
        return this.topic;
    }

    public MessageMetricHolder getMessageMetricHolder() {
        return messageMetricHolder;
    }
}
