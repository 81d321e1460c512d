/*
 * Builds the expression bindings for one Kafka message from its context. The deserialized value
 * goes under msg.body, and a properties dictionary goes under msg.properties; that dictionary
 * holds the deserialized key and the headers. All bindings are set in the constructor. The body
 * binding can be skipped when the caller does not need it.
 */
package com.torneno.message.integrations.kafka.evaluator;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.message.integrations.kafka.pipeline.KafkaMessageContext;
import com.torneno.message.integrations.kafka.util.ImmutableDictionaryBuilder;

import java.nio.charset.StandardCharsets;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;

public class MessageExecutorBinding<K, V> extends AppianBindings {

    public static final String MSG_BODY_KEY = "body"; // msg.body
    private static final String MSG_KEY_KEY = "key"; // msg.properties.key
    private static final String MSG_HEADERS_KEY = "headers"; // msg.properties.headers
    private static final String MSG_PROPERTIES_KEY = "properties"; // msg.properties

    /**
     * Only these two ids live in the MSG domain; key and headers are entries inside the properties
     * dictionary, not ids of their own.
     */
    private static final Id MSG_DOMAIN_BODY_KEY = new Id(Domain.MSG, MSG_BODY_KEY);
    private static final Id MSG_DOMAIN_PROPERTIES_KEY = new Id(Domain.MSG, MSG_PROPERTIES_KEY);

    public MessageExecutorBinding(KafkaMessageContext<K, V> messageContext, boolean isBodyRequired) {
        initializeParams(messageContext, isBodyRequired);
    }

    public MessageExecutorBinding(KafkaMessageContext<K, V> messageContext) {
        this(messageContext, true);
    }

    private void initializeParams(KafkaMessageContext<K, V> messageContext, boolean isBodyRequired) {
        // Without the body, msg.body is left unset and the context's deserialized value is never
        // read; properties are always bound.
        if (isBodyRequired) {
            set(MSG_DOMAIN_BODY_KEY, buildMessageBodyDictionary(messageContext));
        }
        set(MSG_DOMAIN_PROPERTIES_KEY, buildMessageProperties(messageContext));
    }

    /**
     * The result type comes from the context's value data type applied to the deserialized value,
     * so it need not be a dictionary.
     */
    private Value<V> buildMessageBodyDictionary(KafkaMessageContext<K, V> messageContext) {
        return messageContext.getValueDataType().valueOf(messageContext.getDeserializedValue());
    }

    private Value<ImmutableDictionary> buildMessageProperties(KafkaMessageContext<K, V> messageContext) {
        // The key is wrapped with the context's key data type, the same way the body uses the
        // value data type.
        return ImmutableDictionaryBuilder.builder()
            .put(MSG_KEY_KEY, messageContext.getKeyDataType().valueOf(messageContext.getDeserializedKey()))
            .put(MSG_HEADERS_KEY, buildHeadersDictionary(messageContext.getHeaders()))
            .buildValue();
    }

    private Value<ImmutableDictionary> buildHeadersDictionary(Headers headers) {
        // With no headers at all, msg.properties.headers becomes an empty map value rather than a
        // null.
        if (headers != null) {
            ImmutableDictionaryBuilder dictBuilder = ImmutableDictionaryBuilder.builder();
            for (Header header : headers) {
                String key = header.key();
                // Header bytes are decoded as UTF-8, and each header is bound as a string,
                // whatever it contained; a header without a value is bound as a null string.
                String value = header.value() == null ? null : new String(header.value(), StandardCharsets.UTF_8);
                dictBuilder.put(key, Type.STRING.valueOf(value));
            }
            return dictBuilder.buildValue();
        }
        return Type.MAP.valueOf(ImmutableDictionary.empty());
    }
}
