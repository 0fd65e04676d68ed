package com.milerel.kclientlibv50;

/**
 * Holder for a boolean array; CDadosCarregados.loadProjectVariables puts the project variables'
 * "is a string" flags into it.
 */
public class StringVariableList
{
    /**
     * Null until filled; PathUtil creates it with null.
     */
    boolean[] values;

    public StringVariableList(boolean[] values) { this.values = values; }
}
