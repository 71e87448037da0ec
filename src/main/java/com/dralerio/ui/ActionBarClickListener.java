package com.dralerio.ui;

/**
 * Callback for custom action bar buttons, given the index of the clicked button.
 */
public interface ActionBarClickListener
{
    public void onButtonClick(int btnIndex);
}
