package eu.elnerex.mapi.opi.de.payment.convert;

import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;
import eu.elnerex.mapi.opi.de.payment.DefaultPrivateData;
import eu.elnerex.mapi.opi.de.payment.ProcessingUnit;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

import java.util.ArrayList;

/**
 * Reads private data in two ways: a CONFIG_DATA element is walked child by child, while anything
 * else is read as receipt lines until the first other child, from which a Persister reads on.
 */
public class DefaultPrivateDataConverter implements Converter<DefaultPrivateData> {
    @Override
    public DefaultPrivateData read(InputNode node) throws Exception {
        final DefaultPrivateData defaultPrivateData = new DefaultPrivateData();
        final InputNode type = node.getAttribute("type");
        DeviceTarget deviceTarget = null;
        // Only a "type" attribute equal to the CONFIG_DATA description takes this path. A missing
        // or different type falls through to the generic loop below.
        if (type != null && node.getAttribute("type").getValue().equals(TerminalAdministrationOperationType.CONFIG_DATA.description())) {
            defaultPrivateData.type(node.getAttribute("type").getValue());
            InputNode next = node.getNext();
            while (next !=null) {
                if (next.getName().equalsIgnoreCase("ProcessingUnit")) {
                    defaultPrivateData.processingUnits()
                            .add(new ProcessingUnit(Integer.valueOf(next.getAttribute("PUNumber").getValue()), next.getValue()));
                } else if (next.getName().equalsIgnoreCase("AvailableLanguages")) {
                    defaultPrivateData.availableLanguages(next.getValue());
                } else if (next.getName().equalsIgnoreCase("Output") && next.getAttribute("OutDeviceTarget").getValue().equalsIgnoreCase("PrinterReceipt")) {
                    deviceTarget = DeviceTarget.PRINTER_RECEIPT;
                    defaultPrivateData.customerReceipt(new ArrayList<>());
                } else if (next.getName().equalsIgnoreCase("Output") && next.getAttribute("OutDeviceTarget").getValue().equalsIgnoreCase("Printer")) {
                    deviceTarget = DeviceTarget.PRINTER;
                    defaultPrivateData.merchantReceipt(new ArrayList<>());
                } else if (next.getName().equalsIgnoreCase("TextLine")) {
                        // A TextLine seen before any Output has no target and is dropped.
                        if (DeviceTarget.PRINTER_RECEIPT.equals(deviceTarget)) {
                            defaultPrivateData.addCustomerReceiptLine(next.getValue());
                        } else if (DeviceTarget.PRINTER.equals(deviceTarget)) {
                            defaultPrivateData.addMerchantReceiptLine(next.getValue());
                        }
                } else {
                    // Any other child is kept as configuration data under its element name.
                    defaultPrivateData.addConfigurationData(next.getName(), next.getValue());
                }
                next = node.getNext();
            }
            return defaultPrivateData;
        }
        InputNode next = nextReceiptNode(node);
        while (next != null) {
            if (next.getName().equalsIgnoreCase("Output") && next.getAttribute("OutDeviceTarget").getValue().equalsIgnoreCase("PrinterReceipt")) {
                deviceTarget = DeviceTarget.PRINTER_RECEIPT;
                defaultPrivateData.customerReceipt(new ArrayList<>());
            } else if (next.getName().equalsIgnoreCase("Output") && next.getAttribute("OutDeviceTarget").getValue().equalsIgnoreCase("Printer")) {
                deviceTarget = DeviceTarget.PRINTER;
                defaultPrivateData.merchantReceipt(new ArrayList<>());
            } else if (next.getName().equalsIgnoreCase("TextLine")) {
                if (DeviceTarget.PRINTER_RECEIPT.equals(deviceTarget)) {
                    defaultPrivateData.addCustomerReceiptLine(next.getValue());
                } else if (DeviceTarget.PRINTER.equals(deviceTarget)) {
                    defaultPrivateData.addMerchantReceiptLine(next.getValue());
                }
            } else {
                // An Output for another device: a Persister reads the rest of the node into the
                // receipt lines gathered so far.
                return new Persister(XmlSerializer.instance().matcher()).read(defaultPrivateData, node,false);
            }
            next = nextReceiptNode(node);
        }
        // The first child that is neither Output nor TextLine is still unread, so a Persister reads
        // it and the rest of the node into the receipt lines gathered so far.
        return new Persister(XmlSerializer.instance().matcher()).read(defaultPrivateData, node, false);

    }

    /**
     * The next child if it is an Output or a TextLine; any other child is left unread.
     */
    private static InputNode nextReceiptNode(InputNode node) throws Exception {
        InputNode next = node.getNext("Output");
        return next != null ? next : node.getNext("TextLine");
    }

    @Override
    public void write(OutputNode node, DefaultPrivateData value) throws Exception {
        // The converter's own node is removed and the value is written under the parent by a
        // default Persister, so the value's own annotations decide the element layout.
        OutputNode parent = node.getParent();
        node.remove();
        new Persister().write(value, parent);
    }
}
