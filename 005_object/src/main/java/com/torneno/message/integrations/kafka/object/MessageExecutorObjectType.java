/*
 * Reads Message Executors by UUID and converts between stored entities and the two DTO forms: the
 * TypedValue-backed one returned to callers and the Value-backed one the entity converter works
 * with. A read goes from entity to Value DTO to TypedValue DTO, and getBeanFromDto runs the same
 * path in reverse to get back an entity. Service accounts cross the DTO boundary by name. A read
 * fills in the name and UUID from the stored ID, and the reverse path resolves the ID from the
 * name.
 */
package com.torneno.message.integrations.kafka.object;

import com.torneno.core.API;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.MessageExecutorConstants;
import com.torneno.designguidance.evaluation.DtoToJavaBeanConverter;
import com.torneno.expr.server.ServerAPIConverter;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorEntityDtoConverter;
import com.torneno.message.integrations.kafka.util.ServiceAccountUtil;
import com.torneno.object.action.read.ObjectReadSupport;
import com.torneno.object.type.ObjectTypeInformationSupport;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.MessageExecutorDto;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Set;

/**
 * Object type for reading and transforming to and back Message Executor details.
 *
 */
public class MessageExecutorObjectType implements ObjectReadSupport<MessageExecutorDto>, ObjectTypeInformationSupport<MessageExecutorDto>,
    DtoToJavaBeanConverter<MessageExecutorEntity> {

  /**
   * Computed once per instance at construction, this set holds the single Message Executor type ID
   * that getTypeIds returns.
   */
  private final Set<Long> TYPE_IDS = ImmutableSet.of(Type.getType(MessageExecutorConstants.QNAME).getTypeId());

  private final MessageExecutorDataService messageExecutorDataService;
  private final TypeService typeService;
  private final ServerAPIConverter serverAPIConverter;
  private final MessageExecutorEntityDtoConverter messageExecutorEntityDtoConverter;
  private final ServiceAccountUtil serviceAccountUtil;

  public MessageExecutorObjectType(
      MessageExecutorDataService messageExecutorDataService,
      TypeService typeService,
      ServerAPIConverter serverAPIConverter,
      MessageExecutorEntityDtoConverter messageExecutorEntityDtoConverter,
      ServiceAccountUtil serviceAccountUtil) {
    this.messageExecutorDataService = messageExecutorDataService;
    this.typeService = typeService;
    this.serverAPIConverter = serverAPIConverter;
    this.messageExecutorEntityDtoConverter = messageExecutorEntityDtoConverter;
    this.serviceAccountUtil = serviceAccountUtil;
  }


  /**
   * Gets all the properties of a message processor by UUID
   *
   * @param uuid UUID of the message processor
   * @return MessageExecutorDto data transfer object
   */
  @Override
  public MessageExecutorDto read(String uuid) {
    // The Value-backed DTO is built first, with its service account details already filled in, and
    // is then converted to a TypedValue for the returned DTO.
    com.torneno.type.cdt.value.MessageExecutorDto messageExecutorDto = readValueBasedDto(uuid);
    return new MessageExecutorDto(serverAPIConverter.valueToTypedValue(messageExecutorDto.toValue()), typeService);
  }

  protected com.torneno.type.cdt.value.MessageExecutorDto readValueBasedDto(String uuid) {
    MessageExecutorEntity messageExecutor = this.messageExecutorDataService.getByUuid(uuid);
    com.torneno.type.cdt.value.MessageExecutorDto messageExecutorDto = messageExecutorEntityDtoConverter.convert(messageExecutor);
    // This runs after conversion, so the name and UUID looked up here are the ones the caller
    // sees.
    updateServiceAccountDetails(messageExecutorDto, messageExecutor.getServiceAccount());

    return messageExecutorDto;
  }

  private void updateServiceAccountDetails(com.torneno.type.cdt.value.MessageExecutorDto messageExecutorDto, Long serviceAccount) {
    // When no service account is stored, the DTO keeps whatever the converter set for these
    // fields.
    if (serviceAccount != null) {
      final String serviceAccountName = serviceAccountUtil.getServiceAccountNameById(serviceAccount);
      messageExecutorDto.setServiceAccountName(serviceAccountName);
      // The UUID is resolved from the name just looked up, not from the ID, so this takes two
      // lookups.
      messageExecutorDto.setServiceAccountUuid(serviceAccountUtil.getServiceAccountUuidByName(serviceAccountName));
    }
  }

  /**
   * Wraps the TypedValue directly, with no entity or service account lookup.
   */
  @Override
  public MessageExecutorDto objectFromTv(TypedValue tv) {
    return new MessageExecutorDto(tv, typeService);
  }

  @Override
  public MessageExecutorEntity getBeanFromDto(Value dto) {
    // The incoming Value goes to a TypedValue and back to a core Value so that it can back the
    // Value-based DTO the converter accepts.
    com.torneno.type.cdt.value.MessageExecutorDto messageExecutorDto =
        new com.torneno.type.cdt.value.MessageExecutorDto(API.typedValueToValue(dto.toTypedValue()));

    MessageExecutorEntity messageExecutorEntity = messageExecutorEntityDtoConverter.convertFrom(messageExecutorDto);
    // This replaces any service account the converter set with the ID found for the DTO's service
    // account name.
    messageExecutorEntity.setServiceAccount(
            serviceAccountUtil.getServiceAccountIdByName(messageExecutorDto.getServiceAccountName()));

    return messageExecutorEntity;
  }


  @Override
  public Collection<Long> getTypeIds() {
    return this.TYPE_IDS;
  }
}
