/*
 * Card reader and SAM slots of a terminal, each tied to a text value that findByValue maps back to
 * a constant.
 */
package eu.elnerex.mapi.core.api.response;

public enum CardSlotNo {
    CUSTOMER_CONTACTLESS_READER("CustomerContactlessReader"),
    CUSTOMER_CARD_READER("CustomerCardReader"),
    SAM_SLOT_1("SAMSlot1"),
    SAM_SLOT_2("SAMSlot2"),
    SAM_SLOT_3("SAMSlot3"),
    SAM_SLOT_4("SAMSlot4"),
    UNKNOWN("Unknown");
    
    private final String value;
	public String value() {
		return value;
	}
	private CardSlotNo(String value) {
		this.value = value;
	}
	/**
	 * Scans the constants for an exact match, so "SAMSlot2" gives SAM_SLOT_2; null or unmatched
	 * text returns UNKNOWN rather than null.
	 */
	public static CardSlotNo findByValue (String value) {
    	for(CardSlotNo v: values()) {
    		if(v.value.equals(value)) {
    			return v;
    		}
    	}
    	return UNKNOWN;
    }
}
