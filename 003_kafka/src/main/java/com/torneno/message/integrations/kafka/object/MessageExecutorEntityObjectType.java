/*
 * Registers message executor design objects as a queryable entity object type. The constructor
 * hands the base class the data service that loads them, the reference class, the dictionary
 * transformer, the accepted filter names, and the type id and qualified name from
 * MessageExecutorConstants.QNAME.
 */
package com.torneno.message.integrations.kafka.object;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.MessageExecutorConstants;
import com.torneno.message.integrations.kafka.designobject.services.MessageExecutorDataService;
import com.torneno.object.query.EntityObjectTypeBaseImpl;
import com.torneno.object.query.ObjectQuerySpringConfig;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.refs.MessageExecutorRefImpl;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

public class MessageExecutorEntityObjectType extends EntityObjectTypeBaseImpl {
  /**
   * Holds the only object type filter name this type accepts; the same string is given to the
   * properties transformer.
   */
  private static final Set<String> validObjectTypeFilters = ImmutableSet.of("messageExecutor");

  public MessageExecutorEntityObjectType(MessageExecutorDataService messageExecutorDataService,
      MessageExecutorPropertiesToDictionaryTransformer messageExecutorPropertiesToDictionaryTransformer,
      TypeService typeService, UserService userService) {
    super(messageExecutorDataService, ImmutableList.of(MessageExecutorRefImpl.class),
        messageExecutorPropertiesToDictionaryTransformer, typeService, userService, validObjectTypeFilters,
        Sets.newHashSet(Type.getType(MessageExecutorConstants.QNAME).getTypeId()),
        ImmutableSet.of(MessageExecutorConstants.QNAME), ObjectQuerySpringConfig.FILTER_VISITOR_COMMON);
  }

  @Override
  public Collection<Long> getTypeIds() {
    // Looks the id up from the same qualified name given to the constructor, so both give a
    // one-element set with the same type id.
    return ImmutableSet.of(Type.getType(MessageExecutorConstants.QNAME).getTypeId());
  }
}
