/*
 * Lists the language codes an external terminal can use, each pairing a two-letter value with a
 * three-letter ISO 639-2 value, and maps a three-letter code back to its constant, falling back to
 * UNKNOWN.
 */
package eu.elnerex.mapi.core.terminal;

import java.util.Arrays;

/**
 * The available language codes for an external terminal, each with an ISO 639-1 value
 * and an ISO 639-2 value.
 */
public enum LanguageCode {
    CS("cs", "ces"), DA("da", "dan"), DE("de", "deu"), EL("el", "ell"), EN("en", "eng"), ES("es", "spa"), FI("fi", "fin"), FR("fr", "fra"), HU("hu", "hun"), IT("it", "ita"), NL("nl", "nld"), NO("no", "nor"), PL("pl", "pol"), PT("pt", "por"), SK("sk", "slk"), SL("sl", "slv"), SV("sv", "swe"), TR("tr", "tur"), CA("ca", "cat"), BG("bg", "bul"), BS("bs", "bos"), ET("et", "est"), FY("fy", "fry"), GA("ga", "gle"), HR("hr", "hrv"), IS("is", "isl"), LV("lv", "lav"), LT("lt", "lit"), MK("mk", "mkd"), MT("mt", "mlt"), RO("ro", "ron"), RU("ru", "rus"), SR("sr", "srp"),

    /**
     * UNKNOWN carries "unknown" in both fields, so fromIso639Value("Unknown") also resolves to it.
     */
    UNKNOWN("unknown", "unknown");

    private String value;

    private String iso639Value;

    public String value() {
        return this.value;
    }

    public String iso639Value() {
        return this.iso639Value;
    }

    LanguageCode(String value, String iso639Value) {
        this.value = value;
        this.iso639Value = iso639Value;
    }

    /**
     * Matching ignores case, so "DEU" yields DE; null or an unlisted code such as "xyz" yields
     * UNKNOWN.
     */
    public static LanguageCode fromIso639Value(String iso639Value) {
        if (iso639Value != null) {
            return Arrays.stream(LanguageCode.values())
                    .filter(languageCode -> languageCode.iso639Value.equalsIgnoreCase(iso639Value))
                    .findFirst()
                    .orElse(UNKNOWN);
        }

        return UNKNOWN;
    }
}
