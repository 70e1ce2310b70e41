/*
 * Carries a card tunnel exchange as four optional string elements: the card slot number, the
 * command, the response and the card status. Values pass through unchanged, with no parsing or
 * checks, so their format is whatever the message holds. Instances come from the builder, the full
 * constructor or the public no-argument constructor used while reading XML.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;

import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
public class Tunnel {

    @XmlElement(name = "CardSlotNo")
    @Element(name = "CardSlotNo", required = false)
    private String cardSlotNo;

    @XmlElement(name = "Command")
    @Element(name = "Command", required = false)
    private String command;

    @XmlElement(name = "Response")
    @Element(name = "Response", required = false)
    private String response;

    @XmlElement(name = "CardStatus")
    @Element(name = "CardStatus", required = false)
    private String cardStatus;

    public Tunnel(String cardSlotNo, String command, String response, String cardStatus) {
        this.cardSlotNo = cardSlotNo;
        this.command = command;
        this.response = response;
        this.cardStatus = cardStatus;
    }

    public String cardSlotNo() {
        return cardSlotNo;
    }

    public String command() {
        return command;
    }

    public String response() {
        return response;
    }

    public String cardStatus() {
        return cardStatus;
    }

}
