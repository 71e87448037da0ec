package com.dralerio.ui;

/**
 * Plain holder for a single public name string.
 */
public class NavigationItem
{
    public String name;
}
