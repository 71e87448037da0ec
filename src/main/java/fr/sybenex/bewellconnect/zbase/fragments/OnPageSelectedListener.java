/*
 * Declares one callback that receives the position of a selected page.
 */
package fr.sybenex.bewellconnect.zbase.fragments;

public interface OnPageSelectedListener {
    public void onPageSelected(int position);

}
