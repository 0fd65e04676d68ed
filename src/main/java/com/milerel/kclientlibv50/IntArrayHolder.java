package com.milerel.kclientlibv50;

/**
 * Mutable holder for an int array (int codes, e.g. symbology lists).
 */
public class IntArrayHolder
{
    /**
     * Null until assigned; a callee can hand back a whole new array through it.
     */
    int[] values;
}
