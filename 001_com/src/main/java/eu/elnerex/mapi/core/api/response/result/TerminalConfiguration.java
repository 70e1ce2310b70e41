/*
 * Collects a terminal's identity and status in one mutable object. It is created through the
 * generated builder and read or changed through fluent accessors such as serialNumber(). Three
 * fields share ReaderStatus, one for each reader.
 */
package eu.elnerex.mapi.core.api.response.result;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Builder
@Accessors(fluent = true)
@ToString
@Getter
@Setter
public class TerminalConfiguration {

    private String hardware;
    private String serialNumber;
    private String configurationName;
    private String configurationVersion;
    private TerminalState terminalState;
    private TerminalAction terminalAction;
    private ReaderStatus iccReaderStatus;
    private ReaderStatus magstripeReaderStatus;
    private ReaderStatus ctlsReaderStatus;
    private PrinterStatusType localPrinterStatus;
    
}
