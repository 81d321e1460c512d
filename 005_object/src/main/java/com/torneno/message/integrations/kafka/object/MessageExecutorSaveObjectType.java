/*
 * Saves Message Executors. The DTO is converted to an entity, its service account ID and topic are
 * resolved, and the entity is written through the data service. When an executor that is already
 * activated changes in a field that affects consumption, the save marks it as activation in
 * progress and publishes an integration request after writing it. Privilege and not-found failures
 * are rewrapped with the executor UUID, and a failed publish surfaces as an unchecked exception.
 */
package com.torneno.message.integrations.kafka.object;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.MessageExecutorConstants;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.expr.server.ServerAPIConverter;
import com.torneno.message.integrations.exceptions.ErrorMessage;
import com.torneno.message.integrations.exceptions.IntegrationDataProducerException;
import com.torneno.message.integrations.exceptions.MessageExecutorRuntimeException;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorEntity;
import com.torneno.message.integrations.kafka.designobject.MessageExecutorTopicEntity;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorEntityDtoConverter;
import com.torneno.message.integrations.kafka.util.ServiceAccountUtil;
import com.torneno.message.integrations.model.IntegrationRequest;
import com.torneno.message.integrations.model.PublishStatus;
import com.torneno.message.integrations.producer.MessageIntegrationProducer;
import com.torneno.object.action.create.ObjectSaveResult;
import com.torneno.object.action.create.ObjectSaveSupport;
import com.torneno.object.action.security.AbstractEntityObjectSecuritySupport;
import com.torneno.object.action.security.SecurityRoleMapTransformer;
import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.value.MessageExecutorDto;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Contains a method to handle save request of the object Message Executor
 *
 */
public class MessageExecutorSaveObjectType extends AbstractEntityObjectSecuritySupport implements ObjectSaveSupport<MessageExecutorDto> {

	private final MessageExecutorDataService messageExecutorDataService;
	private final ServerAPIConverter serverAPIConverter;
	private final MessageExecutorEntityDtoConverter messageExecutorEntityDtoConverter;
	private final MessageIntegrationProducer messageIntegrationProducer;
	private final ServiceAccountUtil serviceAccountUtil;
	private final Set<Long> TYPE_IDS = ImmutableSet.of(Type.getType(MessageExecutorConstants.QNAME).getTypeId());

	public MessageExecutorSaveObjectType(MessageExecutorDataService messageExecutorDataService, ServerAPIConverter serverAPIConverter,
			SecurityRoleMapTransformer roleMapTransformer, MessageExecutorEntityDtoConverter messageExecutorEntityDtoConverter, MessageIntegrationProducer messageIntegrationProducer, ServiceAccountUtil serviceAccountUtil) {
		super(roleMapTransformer, messageExecutorDataService);
		this.serverAPIConverter = serverAPIConverter;
		this.messageExecutorDataService = messageExecutorDataService;
		this.messageExecutorEntityDtoConverter = messageExecutorEntityDtoConverter;
		this.messageIntegrationProducer = messageIntegrationProducer;
		this.serviceAccountUtil = serviceAccountUtil;
	}

	/**
	 * Saves the new or updated values of message processor
	 *
	 * @param messageExecutorDto data transfer object for Message Executor details
	 * @return appian object save result
	 * @throws AppianObjectActionException throws AppianObjectActionException
	 */
	@Override
	public ObjectSaveResult save(MessageExecutorDto messageExecutorDto) throws AppianObjectActionException {
		// Only the two checked exceptions are caught here; unchecked exceptions from
		// saveValueBasedDto, including a failed publish, pass through unchanged.
		try {
			return saveValueBasedDto(messageExecutorDto);
		} catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
			// The executor UUID is passed as the message argument for the error code.
			throw new AppianObjectActionException(e.getErrorCode(), e, new Object[] { messageExecutorDto.getUuid() });
		}
	}

	@VisibleForTesting
	public ObjectSaveResult saveValueBasedDto(MessageExecutorDto messageExecutorDto)
		throws InsufficientPrivilegesException, ObjectNotFoundException {
		MessageExecutorEntity messageExecutor = messageExecutorEntityDtoConverter.convertFrom(messageExecutorDto);
		// The service account ID is resolved from the name before the reactivation check, because
		// that check compares service accounts.
		messageExecutor.setServiceAccount(
				serviceAccountUtil.getServiceAccountIdByName(messageExecutorDto.getServiceAccountName()));
		// Topic names are also set before the check, because the check compares them with the
		// stored ones.
		updateTopicName(messageExecutorDto, messageExecutor);
		final boolean reactivationRequired = checkIfReactivationRequired(messageExecutor);
		Long messageExecutorId;
		if(reactivationRequired) {
			// The status is set before writing, so the stored entity shows activation in progress
			// when the request is published.
			messageExecutor.setPublishStatus(PublishStatus.ACTIVATION_IN_PROGRESS);
			messageExecutorId = messageExecutorDataService.createOrUpdate(messageExecutor);
			try {
				messageIntegrationProducer.publishIntegrationDefinition(
						new IntegrationRequest(messageExecutor.getUuid(), PublishStatus.ACTIVATION_IN_PROGRESS));
			} catch (IntegrationDataProducerException e) {
				// This is thrown after createOrUpdate has already run; it is unchecked, so save
				// does not convert it.
				throw new MessageExecutorRuntimeException(e, ErrorMessage.ACTIVATION_STATUS_CHANGE_FAILED);
			}
		} else {
			messageExecutorId = messageExecutorDataService.createOrUpdate(messageExecutor);
		}
		return new ObjectSaveResult(Type.getType(MessageExecutorConstants.QNAME).valueOf(messageExecutorId.intValue()));
	}

	/**
	 * Returns true only when the executor already exists, is currently ACTIVATED, and differs from
	 * the stored copy in at least one of the seven compared fields. For example, an activated
	 * executor whose filter expression changed returns true, while one in any other status with
	 * the same change returns false.
	 */
	protected boolean checkIfReactivationRequired(MessageExecutorEntity updatedEntity) {
		// A null UUID means the executor is new, so there is nothing to reactivate and no lookup
		// is made.
		if (updatedEntity.getUuid() == null) {
			return false;
		}

		MessageExecutorEntity existingEntity = messageExecutorDataService.getByUuid(updatedEntity.getUuid());

		if (existingEntity.getPublishStatus() != PublishStatus.ACTIVATED) {
			return false;
		}

		// EqualsBuilder compares each pair with equals, so topic name sets are compared by
		// content; changes to any other field never trigger reactivation.
		return !new EqualsBuilder()
				.append(existingEntity.getConnectedSystemUuid(), updatedEntity.getConnectedSystemUuid())
				.append(existingEntity.getTopicNames(), updatedEntity.getTopicNames())
				.append(existingEntity.getMessageKeyFormat(), updatedEntity.getMessageKeyFormat())
				.append(existingEntity.getMessageValueFormat(), updatedEntity.getMessageValueFormat())
				.append(existingEntity.getFilterExp(), updatedEntity.getFilterExp())
				.append(existingEntity.getMsgHandlerExp(), updatedEntity.getMsgHandlerExp())
				.append(existingEntity.getServiceAccount(), updatedEntity.getServiceAccount())
				.isEquals();
	}

	private void updateTopicName(MessageExecutorDto messageExecutorDto, MessageExecutorEntity messageExecutor) {
		// Only executors that already have an ID get their topic replaced; a new executor keeps
		// whatever topic names the converter set.
		if (messageExecutor.getId() != null) {
			// The first stored topic is kept and renamed to the DTO's topic name; if there is
			// none, a new topic entity is created for this executor ID.
			MessageExecutorTopicEntity topicEntity = messageExecutorDataService.getFirstTopicByExecutorId(messageExecutor.getId())
					.map(topic -> topic.withUpdatedTopicName(messageExecutorDto.getTopicName()))
					.orElse(new MessageExecutorTopicEntity(messageExecutor.getId(), messageExecutorDto.getTopicName()));
			// The result is a one-element immutable set, so any other stored topics are dropped
			// from the entity.
			messageExecutor.setTopicNames(Set.of(topicEntity));
		}
	}

	@Override
	public MessageExecutorDto objectFromTv(TypedValue tv) {
		// The TypedValue is converted to a core Value and wrapped in the Value-based DTO that
		// saveValueBasedDto expects.
		return new MessageExecutorDto(serverAPIConverter.toCore().apply(tv));
	}

	@Override
	public Collection<Long> getTypeIds() {
		return this.TYPE_IDS;
	}
}
