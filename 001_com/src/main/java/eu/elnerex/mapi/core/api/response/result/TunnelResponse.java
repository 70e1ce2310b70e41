/*
 * Holds a tunnel response string together with the card slot and card status it refers to. It is
 * built through the builder or the all-args constructor and read through fluent getters.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.api.response.CardSlotNo;
import eu.elnerex.mapi.core.api.response.CardStatus;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

@ToString
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class TunnelResponse {
    
    private CardSlotNo cardSlotNo;
    private String response;
    private CardStatus cardStatus;

}
