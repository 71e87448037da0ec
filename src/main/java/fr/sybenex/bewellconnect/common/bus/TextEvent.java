/*
 * Carries one text string, set at construction and read through getText.
 */
package fr.sybenex.bewellconnect.common.bus;

public class TextEvent {

    private String text;

    public TextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
