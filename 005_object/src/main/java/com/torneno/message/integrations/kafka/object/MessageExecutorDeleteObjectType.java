/*
 * Registers Message Executor objects for deletion by passing the data service to the shared entity
 * delete support and reporting the one type ID that support applies to.
 */
package com.torneno.message.integrations.kafka.object;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.MessageExecutorConstants;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.object.action.delete.AbstractEntityObjectDeleteSupport;

import java.util.Collection;
import java.util.Collections;

/**
 * Object type for deleting Message Executor.
 */
public class MessageExecutorDeleteObjectType extends AbstractEntityObjectDeleteSupport {

	public MessageExecutorDeleteObjectType(MessageExecutorDataService messageExecutorDataService) {
		super(messageExecutorDataService);
	}
	
	@Override
	public Collection<Long> getTypeIds() {
		// The ID is looked up on each call and returned in an immutable one-element list.
		return Collections.singletonList(Type.getType(MessageExecutorConstants.QNAME).getTypeId());
	}
	
}
