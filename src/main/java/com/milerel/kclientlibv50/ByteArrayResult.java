package com.milerel.kclientlibv50;

/**
 * Mutable holder for an int array (despite the name, it holds int codes, e.g. symbology lists).
 */
public class ByteArrayResult
{
    int[] values;
}
