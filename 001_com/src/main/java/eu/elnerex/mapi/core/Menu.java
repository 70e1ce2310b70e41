/*
 * Mutable data carrier for a terminal menu exchange, with fluent getters and chained setters. Its
 * one helper hashes the stored password followed by a given number with SHA-256 and returns the
 * digest as lowercase hex.
 */
package eu.elnerex.mapi.core;

import eu.elnerex.mapi.core.payment.TextLine;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

@NoArgsConstructor
@AllArgsConstructor
@Accessors(fluent = true, chain = true)
@Getter
@Setter
public class Menu {
    private String title;
    private Map<String, String> item;
    private Integer selectedItem;
    private String unpredictableNumber;
    private String password;
    private Integer length;
    private String command;
    private Integer decimal;
    private String chars;
    private Double amount;
    private List<String> ticket;
    private List<TextLine> textLines;
    private Boolean confirmation;

    /**
     * Uses the parameter, which shadows the unpredictableNumber field, so the field's value is
     * ignored. A null password or argument is concatenated as the text "null".
     */
    public String generateHash(String unpredictableNumber) throws NoSuchAlgorithmException {
        return sha256(password + unpredictableNumber);
    }

    private String sha256(String input) throws NoSuchAlgorithmException {
        // Every Java platform is required to provide SHA-256, so the declared exception is not
        // expected here.
        MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
        // Encoding as UTF-8 fixes the input bytes, so the hash does not depend on the platform's
        // default charset.
        byte[] hash = mDigest.digest(input.getBytes(StandardCharsets.UTF_8));
        return bytesToHex(hash);
    }

    private String bytesToHex(byte[] bytes) {
        // Sized for two hex digits per byte, so the 32-byte SHA-256 digest yields 64 characters.
        StringBuilder hexString = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into a value from 0 to 255. Without it, byte -1 would
            // print as ffffffff instead of ff.
            String hex = Integer.toHexString(0xff & bytes[i]);
            // Pads values below 16 with a leading zero: byte 10 gives "a" and becomes "0a",
            // keeping every byte two characters wide.
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }
}
