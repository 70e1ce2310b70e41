/*
 * Answers an input prompt with the entered text, or aborts it.
 */
package eu.elnerex.mapi.core.machine;

public interface InputCommandCallback {
    void input(String input);

    void abort();
}
