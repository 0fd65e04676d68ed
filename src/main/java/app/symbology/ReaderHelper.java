/*
 * Declares an empty public class with no fields or methods.
 */
package app.symbology;

public class ReaderHelper
{
}
