/*
 * Converts message executors between the stored entity and the transfer object in both directions.
 * convert copies the entity's fields into a new dto, keeps only one topic name, turns the key and
 * value formats into ints, and builds publish info from the publish status, the audit timestamp
 * and a username looked up through userService. convertFrom starts from a fresh entity or, when
 * the dto carries a uuid, from the entity loaded through messageExecutorDataService. It then
 * overwrites the editable fields and sets the topic only on an entity that has no id.
 */
package com.torneno.message.integrations.kafka.designobject.services;

import com.torneno.core.expr.portable.Type;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorTopicEntity;
import com.torneno.message.integrations.model.MessageFormat;
import com.torneno.security.user.service.UserService;
import com.torneno.type.cdt.value.MessageExecutor;
import com.torneno.type.cdt.value.MessageExecutorDto;
import com.torneno.type.cdt.value.MessageExecutorPublishInfoDto;
import com.google.common.base.Strings;

import java.util.Set;

public class MessageExecutorEntityDtoConverter {

  private final UserService userService;
  private final MessageExecutorDataService messageExecutorDataService;

  public MessageExecutorEntityDtoConverter(UserService userService,
      MessageExecutorDataService messageExecutorDataService) {
    this.userService = userService;
    this.messageExecutorDataService = messageExecutorDataService;
  }

  /**
   * Convert a message executor entity to a dto
   */
  public MessageExecutorDto convert(MessageExecutorEntity messageExecutorEntity) {
    MessageExecutorDto dto = new MessageExecutorDto();
    // Math.toIntExact throws ArithmeticException when the id lies outside int range, for example
    // 3000000000, and a null id fails on unboxing.
    dto.setId(new MessageExecutor(Type.INTEGER_KEY.valueOf(Math.
        toIntExact(messageExecutorEntity.getId()))));
    dto.setUuid(messageExecutorEntity.getUuid());
    dto.setName(messageExecutorEntity.getName());
    dto.setDescription(messageExecutorEntity.getDescription());
    dto.setCsUuid(messageExecutorEntity.getConnectedSystemUuid());
    // Only one topic reaches the dto: findFirst takes whichever element the collection yields
    // first. With no topics, or a null collection, the topic name stays unset.
    if (messageExecutorEntity.getTopicNames() != null &&
        !messageExecutorEntity.getTopicNames().isEmpty()) {
      dto.setTopicName(
          messageExecutorEntity.getTopicNames().stream().findFirst().get().getTopicName());
    }
    // The numeric format values become ints here, and convertFrom maps them back with byteValue
    // and MessageFormat.fromValue.
    dto.setMsgKeyFormat((int) messageExecutorEntity.getMessageKeyFormat().getValue());
    dto.setMsgValueFormat((int) messageExecutorEntity.getMessageValueFormat().getValue());
    dto.setFilterExpression(messageExecutorEntity.getFilterExp());
    dto.setMsgHandlerExpression(messageExecutorEntity.getMsgHandlerExp());

    MessageExecutorPublishInfoDto publishInfo = new MessageExecutorPublishInfoDto();
    publishInfo.setStatus(messageExecutorEntity.getPublishStatus().name());
    publishInfo.setUpdatedTs(messageExecutorEntity.getAuditInfo().getUpdatedTs());
    // Needs audit info with a non-null updatedBy, or this chain throws NullPointerException. The
    // updater's id is resolved to a username through userService.
    publishInfo.setUpdatedByUsername(
        userService.getUsernameFromId(messageExecutorEntity.getAuditInfo().getUpdatedBy().getId()));
    dto.setPublishInfo(publishInfo);

    return dto;
  }

  /**
   * Convert a dto to an entity for create or update.
   */
  public MessageExecutorEntity convertFrom(MessageExecutorDto messageExecutorDto) {
    MessageExecutorEntity messageExecutorEntity = new MessageExecutorEntity();
    //For update case fetch existing entity and update after.
    if (!Strings.isNullOrEmpty(messageExecutorDto.getUuid())) {
      messageExecutorEntity = messageExecutorDataService.getByUuid(messageExecutorDto.getUuid());
    }
    messageExecutorEntity.setName(messageExecutorDto.getName());
    messageExecutorEntity.setDescription(messageExecutorDto.getDescription());
    messageExecutorEntity.setConnectedSystemUuid(messageExecutorDto.getCsUuid());
    // A null format in the dto throws NullPointerException on byteValue.
    messageExecutorEntity.setMessageKeyFormat(
        MessageFormat.fromValue(messageExecutorDto.getMsgKeyFormat().byteValue()));
    messageExecutorEntity.setMessageValueFormat(
        MessageFormat.fromValue(messageExecutorDto.getMsgValueFormat().byteValue()));
    messageExecutorEntity.setFilterExp(messageExecutorDto.getFilterExpression());
    messageExecutorEntity.setMsgHandlerExp(messageExecutorDto.getMsgHandlerExpression());
    // A new executor takes the dto's topic here; a stored one gets it rebuilt by the save.
    if (messageExecutorEntity.getId() == null && messageExecutorDto.getTopicName() != null) {
      // Set.of yields an unmodifiable one-element set, so adding to it later throws
      // UnsupportedOperationException.
      messageExecutorEntity.setTopicNames(
          Set.of(new MessageExecutorTopicEntity(null, messageExecutorDto.getTopicName())));
    }

    return messageExecutorEntity;
  }

}
