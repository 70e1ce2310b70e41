/*
 * Builder-made request pairing an applicationId with a display request and a tunnel request, read
 * through fluent getters.
 */
package eu.elnerex.mapi.core.api.request;

import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

@Builder
@Getter
@Accessors(fluent = true)
public class OnlineAgentRequest {
	private final String applicationId;
	private final DisplayRequest displayRequest;
	private final TunnelRequest tunnelRequest;
}
