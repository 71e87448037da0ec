/*
 * Plain holder for three int values that AutoSaveSportSession carries with a saved session; it has
 * no behaviour or validation, and each field is 0 until set.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.data;

public class SessionUiArgs {
    private int secondValue;
    private int firstValue;
    private int thirdValue;

    public int getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(int secondValue) {
        this.secondValue = secondValue;
    }

    public int getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(int firstValue) {
        this.firstValue = firstValue;
    }

    public int getThirdValue() {
        return thirdValue;
    }

    public void setThirdValue(int thirdValue) {
        this.thirdValue = thirdValue;
    }
}
