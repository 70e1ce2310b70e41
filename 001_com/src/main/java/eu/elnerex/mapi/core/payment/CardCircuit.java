/*
 * Lists payment card circuits and schemes, each tied to a label string. from turns a label back
 * into a constant by a case-insensitive scan in declaration order, falling back to UNKNOWN.
 * toString returns the label rather than the constant's identifier.
 */
package eu.elnerex.mapi.core.payment;

import org.simpleframework.xml.Root;

/**
 * Gives the type the XML element name CardCircuit for the Simple XML framework.
 */
@Root(name = "CardCircuit")
public enum CardCircuit {
    GERMAN_DEBIT_ELV("GermanDebitELV"),
    GERMAN_DEBIT_OLV("GermanDebitOLV"),
    GERMAN_DEBIT_POZ("GermanDebitPOZ"),
    GERMAN_DEBIT_EC_CASH("GermanDebitEcCash"),
    NATIONAL_DEBIT("NationalDebit"),
    GIRO_CARD_ELV("girocardELV"),
    GIRO_CARD_OLV("girocardOLV"),
    GIRO_CARD("girocard"),
    GELDKARTE("Geldkarte"),
    EURO_CARD("EuroCard"),
    MASTER_CARD("MasterCard"),
    AMEX("Amex"),
    VISA("VISA"),
    VPAY("VPAY"),
    DINERS("Diners"),
    JCB("JCB"),
    CUP("CUP"),
    MAESTRO("Maestro"),
    PAYBACK("Payback"),
    COMFORT_CARD("ComfortCard"),
    YAPTIAL("Yapital"),
    CASH("Cash"),
    ALIPAY("Alipay"),
    BAR("Bar"),
    PBPAY("PBPAY"),
    MY_CARD_4U("MyCard4u"),
    PONTOS_GIFT_CARD("PontosGiftCard"),
    TELE_CASH_GIFT_CARD("TeleCashGiftCard"),
    EPAY_GIFT_CARD("EpayGiftCard"),
    DKV("DKV"),
    NOVOFLEET("Novofleet"),
    UTA("UTA"),
    UTA_FULL_SELECT("UTA Ful Select"),
    ROUTEX("Routex"),
    LOG_PAY("LogPay"),
    ROADRUNNER("Roadrunner"),
    VIEL("viel"),
    MAES("maes"),
    ECMC("ecmc"),
    DC("dc"),
    GERMAN_EC_CARD("GermanECcard"),
    /**
     * Shares its label with an earlier constant, so from always returns that earlier one for this
     * text and never yields this constant.
     */
    GELD_KARTE("Geldkarte"),
    AKZENTA("Akzenta"),
    ALL_CASH("Allcash"),
    ALLIANZCARD("Allianzcard"),
    BAY_WA("BayWa"),
    BOECKER("Boecker"),
    BREUNINGER_EXTERN("BreuningerExtern"),
    BREUNINGER("Breuninger"),
    BSW("BSW"),
    BWE("BWE"),
    CARD_PAY_BONUS("CardPayBonus"),
    CARD_TECH("CardTech"),
    CAST("CAST"),
    CAST_BONUS("CASTBonus"),
    CONRAD("Conrad"),
    DANKORT("Dankort"),
    DOUGLAS("Douglas"),
    DRESDNER_PLUS("DresdnerPlus"),
    EAPS("EAPS"),
    EURO_SHELL_CRT("euroShell CRT"),
    EURO_SHELL_PRIVAT("euroShell Privat"),
    E_VOUCHER("EVoucher"),
    FAMILY_DENT("Family dent"),
    FRAENKY_NORIS("Fraenky-Noris"),
    GDP("GDP"),
    HAGEBAU("Hagebau"),
    HAPPY_DIGIT("HappyDigit"),
    HEM("HEM"),
    HERKULES("Herkules"),
    HORNBACH("Hornbach"),
    HORNBACH_GUTSCHEINKARTE("HornbachGutscheinkarte"),
    HORNBACH_PROFI_CARD("HornbachProfiCard"),
    HORNBACH_PROJEKT_WELTKARTE("HornbachProjektWeltkarte"),
    IKEA_FAMILY_PLUS("IKEAFamilyPlus"),
    INTERNETCARD_CARD("IntercardCard"),
    POLO("Polo"),
    PRAESENTCARD("Praesentcard"),
    RATENZ("RATENZ"),
    RUEFACH("RUEFACH"),
    SG_CARD("SGCard"),
    SHOPPING_PLUS("ShoppingPlus"),
    S_OLIVER("SOliver"),
    TAX_FREE("TaxFree"),
    VISA_ELEKTRON("VISAElektron"),
    VISA_ELECTRON("VISA electron"),
    VW_KUNDENCLUB("VWKundenclub"),
    WESTFALEN("Westfalen"),
    BANK_TRANSFER("BankTransfer"),
    GERMAN_DEBIT_ELV_FALLBACK("GermanDebitELVFallback"),
    GIRO_CARD_ELV_FALLBACK("girocardELVFallback"),
    EURO_CARD_FALLBACK("EuroCardFallback"),
    MASTER_CARD_FALLBACK("MasterCardFallback"),
    AMEX_FALLBACK("AmexFallback"),
    VISA_FALLBACK("VISAFallback"),
    DINERS_FALLBACK("DinersFallback"),
    JCB_FALLBACK("JCBFallback"),
    SODX("SODX"),
    EDRD("EDRD"),
    PAYF("PAYF"),
    /**
     * Returned by from for null or any text matching no label, which keeps it apart from OTHER;
     * from returns OTHER only for the text other, in any case.
     */
    UNKNOWN("Unknown"),
    OTHER("Other");

    /**
     * Private label string; unlike the built-in name(), which gives the identifier such as CASH,
     * this holds the label such as Cash.
     */
    private String name;

    CardCircuit(String name) {
        this.name = name;
    }

    public static CardCircuit from(String value) {
        if (value != null) {
            for (CardCircuit circuit : CardCircuit.values()) {

                // Comparison ignores case but must match the whole label, spaces and hyphens
                // included: from("cash") returns CASH, while "cash " with a trailing space returns
                // UNKNOWN.
                if (value.equalsIgnoreCase(circuit.name)) {
                    return circuit;
                }
            }
        }
        return CardCircuit.UNKNOWN;
    }

    /**
     * Because toString returns the label, string concatenation yields Cash, while valueOf expects
     * the identifier CASH and throws IllegalArgumentException for Cash.
     */
    @Override
    public String toString() {
        return name;
    }
}
