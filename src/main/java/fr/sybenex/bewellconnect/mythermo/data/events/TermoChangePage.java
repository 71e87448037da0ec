/*
 * Event carrying the index of the page to switch to; the index cannot change once it is set.
 */
package fr.sybenex.bewellconnect.mythermo.data.events;

public class TermoChangePage {
    private final int index;

    public TermoChangePage(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
