package eu.elnerex.mapi.core.util;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * One log record of a transaction or terminal action, written by ElkLogger.
 */
@Builder
@Getter
@ToString
@Accessors(fluent = true)
public class LogRequest {
    private final LogType type;
    private final String protocol;
    private final String transaction_type;
    private final LogStatus transaction_status;
    private final String transaction_result;
    private final String terminal_action_type;
    private final LogStatus terminal_action_status;
    private final String terminal_action_result;
}
