package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.api.request.type.Button;
import eu.elnerex.mapi.core.api.request.type.ScreenBeep;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * A window to show on the terminal display: its name, lines, buttons and beep.
 */
@Builder
@Getter
@Accessors(fluent = true)
public class DisplayRequest {
	private final String name;
	private final Boolean delayedResponse;
	private final Integer timeout;
	private final ScreenBeep screenBeep;
	private final List<String> displayLines;
	private final List<Button> buttons;
	private final Button bottomLineButton;
	private final String eReceiptUrl;
}
