/*
 * Supplies the fixed settings used to turn a message executor entity into a dictionary: its type,
 * icon path, edit link builder, name and role helper.
 */
package com.torneno.message.integrations.kafka.object;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.MessageExecutorConstants;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.object.transform.DesignObjectEditLinkBuilder;
import com.torneno.object.transform.EntityPropertiesToDictionaryTransformer;
import com.torneno.object.transform.EntityRoleHelper;
import com.torneno.record.ui.ContentUuidWithType;
import com.torneno.record.ui.DesignObjectOpaqueUrlBuilder;
import com.torneno.security.acl.Roles;

public class MessageExecutorPropertiesToDictionaryTransformer extends EntityPropertiesToDictionaryTransformer {
  public MessageExecutorPropertiesToDictionaryTransformer(
      final DesignObjectOpaqueUrlBuilder urlBuilder,
      final SettingsProvider settingsProvider) {
    // Ties the edit link builder to the MESSAGE_EXECUTOR content type and has the role helper map
    // the entity's roles onto the message executor admin, editor and viewer roles.
    // settingsProvider goes both to the link builder and to the base class.
    super(
        Type.getType(MessageExecutorConstants.QNAME), "/applications/img/obj_message_executor-160x.png",
        new DesignObjectEditLinkBuilder(ContentUuidWithType.ContentType.MESSAGE_EXECUTOR, urlBuilder, settingsProvider),
        "messageExecutor", new EntityRoleHelper(MessageExecutorEntity.ALL_ROLES,
        Roles.MESSAGE_EXECUTOR_ADMIN, Roles.MESSAGE_EXECUTOR_EDITOR, Roles.MESSAGE_EXECUTOR_VIEWER),
        settingsProvider);
  }
}
