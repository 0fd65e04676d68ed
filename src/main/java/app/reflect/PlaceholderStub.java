/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package app.reflect;

public class PlaceholderStub {}
