package eu.elnerex.mapi.core.util;

import java.util.concurrent.ThreadLocalRandom;

public class Id {

    private Id() {
    }

    /**
     * A new request id: a positive decimal number, as OPI RequestID attributes carry.
     */
    public static String generate() {
        return String.valueOf(ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE));
    }
}
