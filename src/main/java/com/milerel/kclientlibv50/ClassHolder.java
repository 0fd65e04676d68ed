/*
 * Mutable box that holds any object, so a value can be handed back by reference.
 */
package com.milerel.kclientlibv50;

public class ClassHolder
{
    Object value;

    public ClassHolder(Object value) { this.value = value; }
}
