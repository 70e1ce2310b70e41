/*
 * Checks a GermanEichrecht before use. A null object passes. A present one must have a non-empty
 * public key and signed meter value made only of hex digits, or a ValidationException carrying
 * GERMAN_EICHRECHT_VALUE_ERROR is thrown.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.MAPIError;

import org.apache.commons.lang3.ObjectUtils;

import java.util.regex.Pattern;

public class GermanEichrechtValidator {
    public static void validateGermanEichrecht(GermanEichrecht germanEichrecht) throws ValidationException {
        if (ObjectUtils.isNotEmpty(germanEichrecht)
                && (ObjectUtils.isEmpty(germanEichrecht.publicKey())
                || ObjectUtils.isEmpty(germanEichrecht.signedMeterValue())
                || isNotHexadecimal(germanEichrecht.publicKey())
                || isNotHexadecimal(germanEichrecht.signedMeterValue()))) {
            throw new ValidationException(MAPIError.GERMAN_EICHRECHT_VALUE_ERROR);
        }
    }

    private static boolean isNotHexadecimal(String hexStr) {
        // The whole string must match, so "0a1F" passes while "0x1F" fails.
        Pattern pattern = Pattern.compile("\\p{XDigit}+");
        return !pattern.matcher(hexStr).matches();
    }
}
