/*
 * Mutable box that lets a double array be passed and replaced by reference.
 */
package com.milerel.kclientlibv50;

public class DoubleArrayHolder
{
    public double[] values;

    public DoubleArrayHolder(double[] value) { values = value; }
}
