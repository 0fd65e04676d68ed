/*
 * Exposes the library's API level, read by reflection from a public static field of a class looked
 * up by name when this class is initialized. If that class is absent, the level stays 0. If the
 * class exists but the field cannot be found or read, a RuntimeException escapes the static
 * initializer and surfaces as ExceptionInInitializerError.
 */
package app.nav;

import java.lang.reflect.Field;

/**
 * SDK version information.
 */
public class SdkVersion
{
    /**
     * The API level for this version of the library.
     */
    public static final int apiLevel = readApiLevel();

    static {
        // Runs after apiLevel is assigned, because static initializers execute in textual order,
        // and it throws under the same conditions as readApiLevel.
        readSdkVersion();
    }
    
    private static String readSdkVersion()
    {
        // Returned unchanged when the class is not present.
        String tmpSdkVersion = "-1";

        try {
            Class<?> c = Class.forName("d.g.a.i.g");
            Field node = c.getField("SDK_VERSION");
            tmpSdkVersion = (String)node.get(null);
            return tmpSdkVersion;
        } catch (ClassNotFoundException e) {
            // Ignore it. This is not an error.
            // Defaults are set.
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("SDK_VERSION field not found in generated code - check SDK/build.xml");
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Is SDK_VERSION field non-static in generated code? - check SDK/build.xml");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Can't access SDK_VERSION field in generated code - check SDK/build.xml");
        }

        return tmpSdkVersion;
    }
    
    private static int readApiLevel()
    {
        int tmpApiLevel = 0;
        try {
            Class<?> c = Class.forName("d.g.a.i.g");
            Field node = c.getField("API_LEVEL");
            // getField sees only public fields. The cast expects an Integer, so a value of another
            // type throws ClassCastException, which none of these catches handle.
            tmpApiLevel = (Integer)node.get(null);
        } catch (ClassNotFoundException e) {
            // Ignore it. This is not an error.
            // Defaults are set.
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("API_LEVEL field not found in generated code - check SDK/build.xml");
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Is API_LEVEL field non-static in generated code? - check SDK/build.xml");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Can't access API_LEVEL field in generated code - check SDK/build.xml");
        }
        return tmpApiLevel;
    }
}
