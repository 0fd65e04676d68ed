package com.milerel.kclientlibv50;

/**
 * Holder for a String array; CDadosCarregados.loadProjectVariables puts the project's variable
 * values into it.
 */
public class VariableList
{
    /**
     * Null until filled; PathUtil creates it with null.
     */
    String[] value;

    public VariableList(String[] value) { this.value = value; }
}
