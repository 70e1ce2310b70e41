package eu.elnerex.mapi.core.terminal;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Lines the terminal shows in one of its windows.
 */
@Builder
@Getter
@ToString
@AllArgsConstructor
@Accessors(fluent = true)
public class TerminalDisplayText {
    private final TerminalDisplayTextWindow terminalDisplayTextWindow;
    private final List<String> displayLines;
}
