/*
 * An invocation handler whose every call throws: throwUnsupported executes throw null, which Java
 * turns into a NullPointerException.
 */
package app.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class NullHandler implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        throwUnsupported();
        return null;
    }

    public void throwUnsupported() {
        throw null;
    }

}
