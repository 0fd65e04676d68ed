package app.reflect;

/**
 * All objects coming from the NavApp SDK should be marked with the DataMarker interface.
 *
 */
public interface DataMarker {

}
