package com.quasavex.util;

// Stand-in for com.quasavex.util.Dimensions of the Cortex decoder SDK (not served): a size.
public class Dimensions
{
    public int width;
    public int height;

    public Dimensions(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
