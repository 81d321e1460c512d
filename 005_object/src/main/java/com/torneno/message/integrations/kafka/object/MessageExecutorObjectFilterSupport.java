package com.torneno.message.integrations.kafka.object;

import static com.torneno.message.integrations.MessageIntegrationsFeatureToggleSpringConfig.MSG_PROCESSOR_FT_KEY;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.MessageExecutorConstants;
import com.torneno.features.FeatureToggleClient;
import com.torneno.object.filter.AppDesignerFilterSupport;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Provides an option that allows filtering Message Executors in Filter By checkbox list in the App Designer
 */
public class MessageExecutorObjectFilterSupport implements AppDesignerFilterSupport {

	private final FeatureToggleClient featureToggleClient;
	
	public MessageExecutorObjectFilterSupport(FeatureToggleClient featureToggleClient) {
		this.featureToggleClient = featureToggleClient;
	}
	
	/**
	 * Allows restricting the availability of this filter option in the App Designer UI
	 */
	@Override
	public boolean isEnabled() {
		// The filter option is offered only while the MSG_PROCESSOR_FT_KEY flag is on, and it is
		// checked on every call, so toggling the flag needs no restart.
		return featureToggleClient.isFeatureEnabled(MSG_PROCESSOR_FT_KEY);
	}
	
	/**
	 * Returns the SAFE type ID for the message executor type
	 */
	@Override
	public Long getType() {
		return Type.getType(MessageExecutorConstants.QNAME).getTypeId();
	}
	
	/**
	 * Returns the localized string that will be displayed in the filter checkbox list for Message Executors
	 */
	@Override
	public String bundleStringKey() {
		return LABEL_KEY;
	}
	
	/**
	 * Returns the string that will be added to the query parameters in the IMA
	 * for the checkbox option and will later be used to filter Message Executors
	 */
	@Override
	public String filterValue() {
		return FILTER_VALUE;
	}

	/**
	 * Returns the object containers that this filter can be used on
	 */
	@Override
	public List<Long> supportedContainerTypes() {
		// Offered only in the all-objects container. The list is immutable, so callers cannot add
		// containers to it.
		return ImmutableList.of(ALL_OBJECTS_VIEW);
	}

	private static final String LABEL_KEY = "sysrule.appdesigner.filter.label.type.messageExecutor";
	private static final String FILTER_VALUE = "messageExecutor";
}
