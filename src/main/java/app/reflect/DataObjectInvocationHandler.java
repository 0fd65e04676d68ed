/*
 * Backs data interfaces with a JSONObject through java.lang.reflect.Proxy: createProxy returns an
 * object implementing the data interface, and every call on it arrives in invoke, which routes by
 * method name. Getter names read entries keyed by the getter's own name, and attribute getters
 * read a nested object kept under that name. Setter names are rewritten to getter names before
 * setValueWithKey stores the value, so reads and writes meet at the same key. When the API level
 * is supported, nested data objects and collections of them are kept as JSON and rebuilt as new
 * proxies on each read.
 */
package app.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.g.shared.core.SdkException;
import d.g.shared.core.log.Logger;

/**
 * <p>
 * Dynamically creates proxy for Data objects to support API versioning.
 * Currently only using JSON as underlying data storage.
 */
public class DataObjectInvocationHandler implements InvocationHandler {

    /**
     * Backing store; its keys are getter names such as getLatitude, plus the special keys uid and
     * api_level.
     */
    private final JSONObject json;
    /**
     * validate writes this into json as api_level only when ReflectionUtils.isSupportedApiLevel
     * accepts it, and the same check gates handling of nested objects and collections.
     */
    private final int apiLevel;
    /**
     * Must be an interface, since Proxy.newProxyInstance only implements interfaces; validate
     * rejects null and classes that are not data classes.
     */
    private final Class<?> dataClass;
    /**
     * Filled on the first hasMethod call and reused afterwards.
     */
    private Method[] methodCache = null;

    /**
     * Creates a empty DataObjectInvocationHandler for the specified class.
     *
     * @param representedClass class which this proxy is representing
     * @param apiLevel the API level i.e. supported features
     */
    public DataObjectInvocationHandler(Class<?> representedClass, int apiLevel) {
        // A null string makes the private constructor start from an empty JSONObject and take the
        // level from this argument rather than from JSON.
        this(representedClass, apiLevel, null);
    }

    /**
     * Creates a DataObjectInvocationHandler for the specified class from a JSONObject.
     *
     * @param representedClass class which this proxy is representing
     * @param jsonObject the JSON object used to store the data
     */
    public DataObjectInvocationHandler(Class<?> representedClass, JSONObject jsonObject) {
        this.json = jsonObject;
        // The level is derived from the given JSON rather than passed in; readObject and
        // readCollection use this constructor to rebuild nested objects and collection elements.
        this.apiLevel = ReflectionUtils.getApiLevel(json);
        this.dataClass = representedClass;
        validate();
    }

    private DataObjectInvocationHandler(Class<?> representedClass, int apiLevel, String jsonString) {
        if (jsonString == null) {
            this.json = new JSONObject();
            this.apiLevel = apiLevel;
            this.dataClass = representedClass;
            validate();
        } else {
            try {
                this.json = new JSONObject(jsonString);
                this.apiLevel = ReflectionUtils.getApiLevel(json);
                this.dataClass = representedClass;
                validate();
            } catch (JSONException e) {
                throw new SdkException("Failed creating JSON from String");
            }
        }
    }

    /**
     * Created a generic Java Proxy for the data object, with this as the
     * invocation handler.
     *
     * @return the generic Java proxy
     */
    public Object createProxy() {
        // Each call makes a new proxy, but all of them share this handler and its json, so a value
        // set through one is read through the others.
        return Proxy.newProxyInstance(dataClass.getClassLoader(), new Class[] { dataClass }, this);
    }

    JSONObject getJson() {
        return json;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String methodName = method.getName();
        if (Logger.DEBUG) {
            Logger.debug("DataObjectInvocationHandler", "invoke() [" + methodName + "] api[" + apiLevel + "]");
        }
        // Order matters: the attribute check runs before the plain getter-name check, so a method
        // that passes both is served from the nested attribute object using its key argument.
        if (ReflectionUtils.isAttributeGetter(dataClass, methodName)) {
            return invokeGetter(method, methodName, args);
        } else if (ReflectionUtils.isGetterName(methodName)) {
            return invokePrimitiveGetter(method, methodName);
        } else if (methodName.equals("toString")) {
            return json.toString();
        } else if (methodName.equals("equals")) {
            // Equality uses uid when this object has one, and otherwise compares fields inside
            // invokeEquals.
            return invokeEquals(args[0]);
        } else if (methodName.equals("hashCode")) {
            // A missing uid gives 0, so every object without a uid has hash code 0.
            return json.optInt("uid");
        } else if (ReflectionUtils.isSetterName(methodName)) {
            // Builds the getter name by replacing the first letter with g; for example,
            // setLatitude becomes getLatitude, so the value lands under the key the getter reads.
            String getMethodName = 'g' + methodName.substring(1);
            // One argument is a plain value, and two arguments are an attribute key followed by
            // its value. Any other count is only logged, and the call returns null.
            if(args.length==1){
                setValue(getMethodName, args[0]);
            } else if (args.length==2){
                setValueWithKey(getMethodName, args[0], args[1]);
            } else{
                if (Logger.WARN) {
                    Logger.warn("DataObjectInvocationHandler", "invoke() called with [" + args.length + "] number of arguments");
                }
            }
            return null;
        } else {
            String message = "Can't find implementation for [" + methodName + "]";
            // Methods whose names pass none of the checks above fail here instead of returning a
            // default.
            throw new SdkException(message);
        }

    }

    public void setValue(String methodName, Object arg){
        // The empty key marks a non-attribute write; putAttribute rejects it, so attribute values
        // must be written through setValueWithKey.
        setValueWithKey(methodName, "", arg);
    }

    /**
     * Sets the value for a method key. 
     *
     * @param methodName the name of the getter of the method
     * @param key the method key (only used by attribute setters i.e. textual getters)
     * @param arg the value ot be set
     */
    public void setValueWithKey(String methodName, Object key, Object arg) {
        if (Logger.DEBUG) {
            Logger.debug("DataObjectInvocationHandler", "setter() methodName[" + methodName + "] key[" + key + "] value[" + arg + "] api[" + apiLevel + "]");
        }
        // Only names of methods on the data class, or the special keys uid and api_level, may be
        // written.
        if (!hasMethod(methodName)) {
            String message = "Method [" + methodName + "] does not exist in [" + dataClass.getName() + "]";
            throw new SdkException(message);
        }
        if (ReflectionUtils.isAttributeGetter(dataClass, methodName)) {
            putAttribute(methodName, key, arg);
        } else if (ReflectionUtils.isGetterName(methodName)) {
            putValue(methodName, arg);
        } else if (methodName.equals("uid")) {
            // The value must be an Integer; any other type throws ClassCastException.
            ReflectionUtils.addUid(json, (Integer) arg);
        } else if (methodName.equals("api_level")) {
            try {
                json.put(methodName, (Integer) arg);
            } catch (JSONException e) {
                throw new SdkException("JSONException when calling setter[" + methodName + "] arg[" + arg + "]", e);
            }
        } else {
            // Reached for names that exist on the class but pass neither getter check.
            throw new SdkException("Should be called with getter name [" + methodName + "]");
        }
    }

    private Object invokeGetter(Method method, String methodName, Object[] args) {
        // args[0] is the attribute key, and an optional args[1] is the caller's fallback.
        Object key = args[0];
        Object fallback = (args.length == 2) ? args[1] : null;
        if (Logger.DEBUG) {
            Logger.debug("DataObjectInvocationHandler", "  invokeMethodAttributeGetter() methodName[" + methodName + "] key[" + key + "] fallback[" + fallback + "]");
        }
        if (!String.class.isAssignableFrom(key.getClass())) {
            throw new SdkException("Attribute getter must have String key");
        }
        String returnTypeName = method.getReturnType().getName();
        // Lookup order is the stored value at json[methodName][key], then the fallback argument,
        // then the zero or null default for the return type. For example, with nothing stored and
        // a fallback of "n/a", the result is "n/a".
        JSONObject attr = json.optJSONObject(methodName);
        if (attr != null) {
            // org.json returns JSONObject.NULL for a stored JSON null, so that object is returned
            // rather than Java null.
            Object value = attr.opt((String) key);
            if (value != null) {
                return value;
            }
        }
        if (fallback != null) {
            return fallback;
        }
        return defaultValue(returnTypeName);
    }

    private Object invokePrimitiveGetter(Method method, String methodName) {
        Class<?> returnType = method.getReturnType();
        String returnTypeName = returnType.getName();
        if (returnTypeName.equals("float")) {
            // Float, byte and short values are narrowed from the JSON number, with 0 when the key
            // is missing; a stored 3.7 read as a byte gives 3.
            return (float) json.optDouble(methodName, 0);
        } else if (returnTypeName.equals("byte")) {
            return (byte) json.optInt(methodName, 0);
        } else if (returnTypeName.equals("short")) {
            return (short) json.optInt(methodName, 0);
        } else if (returnTypeName.equals("char")) {
            String charStr = json.optString(methodName, "");
            // Only the first character of a stored string is used; an empty or missing string
            // gives '\0'.
            return charStr != null && charStr.length() > 0 ? charStr.charAt(0) : '\0';
        } else if (returnTypeName.equals("boolean")) {
            Object rc = json.opt(methodName);
            // A missing entry gives false, and anything present is returned without conversion.
            return rc != null ? rc : false;
        } else {
            // int, long, double and all reference return types are handled here.
            return invokeGetterValue(method, methodName, returnType, returnTypeName);
        }
    }

    private Object invokeGetterValue(Method method, String methodName, Class<?> returnType, String returnTypeName) {
        Object value = json.opt(methodName);
        // Missing primitives become zero defaults because a proxy cannot return null for a
        // primitive return type.
        if (value == null && ReflectionUtils.isPrimitiveName(returnTypeName)) {
            return defaultValue(returnTypeName);
        }
        // Nested data objects and collections are rebuilt only at a supported API level; otherwise
        // the raw JSON value is returned.
        if (value != null && ReflectionUtils.isSupportedApiLevel(apiLevel)) {
            if (ReflectionUtils.isDataClass(returnType)) {
                return readObject(returnType, value);
            }
            if (ReflectionUtils.isCollectionClass(returnType)) {
                return readCollection(returnType, method, value);
            }
        }
        return value;
    }

    private boolean invokeEquals(Object arg) {
        boolean rc = false;
        if (arg != null) {
            // arg must itself be a proxy, since getInvocationHandler throws
            // IllegalArgumentException for any other object.
            InvocationHandler argumentHandler = Proxy.getInvocationHandler(arg);
            if (DataObjectInvocationHandler.class.isAssignableFrom(argumentHandler.getClass())) {
                DataObjectInvocationHandler castArgHandler = (DataObjectInvocationHandler) argumentHandler;
                int thisUid = json.optInt("uid");
                // A uid of 0 means none was set, so the objects are compared field by field
                // through new proxies instead.
                if (thisUid != 0) {
                    rc = thisUid == castArgHandler.json.optInt("uid");
                } else {
                    rc = ReflectionUtils.compareDataObjects((DataMarker) createProxy(), (DataMarker) castArgHandler.createProxy());
                }
            }
        }
        return rc;
    }

    private Object readCollection(Class<?> collectionClass, Method method, Object value) {
        Object newInstance = ReflectionUtils.newCollectionInstance(collectionClass);
        JSONArray rc = null;
        try {
            // The value is reparsed from its text, so both a JSONArray and its string form are
            // accepted.
            rc = new JSONArray(value.toString());
            for (int i = 0, n = rc.length(); i < n; i++) {
                // Every element must be a JSON object; otherwise getJSONObject throws
                // JSONException, which ends the loop.
                JSONObject jsonObject = (JSONObject) rc.getJSONObject(i);
                Type returnType = method.getGenericReturnType();
                if (!(returnType instanceof ParameterizedType)) {
                    throw new SdkException("Not supported collection [" + method.getName() + "]. Only collections of Data objects are supported.");
                }
                // The element type comes from the getter's declared generic type, so
                // List<Position> gives Position, and it must itself be a data class.
                Class<?> elementClass = (Class<?>) ((ParameterizedType) returnType).getActualTypeArguments()[ 0 ];
                if (!ReflectionUtils.isDataClass(elementClass)) {
                    throw new SdkException("Not supported collection [" + elementClass.getName() + "]. Only collections of Data objects are supported.");
                }
                ReflectionUtils.addObjectToCollection(newInstance, new DataObjectInvocationHandler(elementClass, jsonObject).createProxy());
            }
        } catch (JSONException e) {
            // JSON errors are only printed, and the collection is returned holding the elements
            // added so far.
            e.printStackTrace();
        }

        return newInstance;
    }

    private Object readObject(Class<?> returnType, Object value) {
        // Nested data objects must be stored as a JSONObject; the new handler is built over that
        // same object.
        if (ReflectionUtils.isJsonClass(value.getClass())) {
            return new DataObjectInvocationHandler(returnType, (JSONObject) value).createProxy();
        }
        throw new SdkException("Class [" + value.getClass().getName() + "] is NOT JSON");
    }

    private static Object defaultValue(String fieldType) {
        if (ReflectionUtils.isPrimitiveName(fieldType)) {
            if (fieldType.equals("boolean")) {
                return false;
            } else if (fieldType.equals("long")) {
                return 0L;
            } else if (fieldType.equals("float")) {
                return 0f;
            } else if (fieldType.equals("double")) {
                return 0d;
            } else if (fieldType.equals("byte")) {
                return (byte) 0;
            } else if (fieldType.equals("short")) {
                return (short) 0;
            } else if (fieldType.equals("char")) {
                return '\0';
            }
            // Any other primitive name, such as int, gives Integer 0.
            return 0;
        } else {
            return null;
        }
    }

    private void putAttribute(String key, Object position, Object value) {
        // The empty key passed by setValue is refused here, so every attribute write must name its
        // key.
        if ("".equals(position)) {
            throw new SdkException("key for attribute setter is needed for attribute getter");
        }

        // Existing attributes under this getter are kept; the nested object is created on the
        // first write and stored back under the getter name.
        JSONObject attr = json.optJSONObject(key);
        if (attr == null) {
            attr = new JSONObject();
        }
        if (!String.class.isAssignableFrom(position.getClass())) {
            throw new SdkException("Attribute setter must have String key");
        }
        try {
            attr.put((String) position, value);
            json.put(key, attr);
        } catch (JSONException e) {
            throw new SdkException("JSONException when calling attribute setter[" + key + "] key[" + position + "] value[" + value + "]", e);
        }
    }

    private void putValue(String key, Object value) {
        try {
            // At a supported API level, data-object values are stored as their backing JSONObject
            // so invokeGetterValue can rebuild them. Everything else is stored as given, and
            // JSONObject.put removes the key when the value is null.
            if (ReflectionUtils.isSupportedApiLevel(apiLevel) && value != null && ReflectionUtils.isDataClass(value.getClass())) {
                DataObjectInvocationHandler invHand = (DataObjectInvocationHandler) Proxy.getInvocationHandler(value);
                json.put(key, invHand.getJson());
            } else {
                json.put(key, value);
            }
        } catch (JSONException e) {
            throw new SdkException("JSONException when calling setter[" + key + "] arg[" + value + "]", e);
        }
    }

    private void validate() {
        if (dataClass == null) {
            throw new SdkException("Data object need to have an associated class");
        }
        if (!ReflectionUtils.isDataClass(dataClass)) {
            throw new SdkException("Data object should be derived from Data class, check [" + dataClass.getName() + "]");
        }
        // At an unsupported level the JSON gets no api_level entry.
        if (ReflectionUtils.isSupportedApiLevel(apiLevel)) {
            try {
                json.put("api_level", apiLevel);
            } catch (JSONException e) {
                throw new SdkException("JSONException when trying to add API level", e);
            }
        }
    }

    private boolean hasMethod(String methodName) {
        // uid and api_level are accepted without a matching method because setValueWithKey handles
        // them as special keys.
        if (methodName.equals("uid")) {
            return true;
        }
        if (methodName.equals("api_level")) {
            return true;
        }
        if (methodCache == null) {
            // getDeclaredMethods lists only methods declared by dataClass itself, not inherited
            // ones. Info classes also get the methods from ReflectionUtils.getInfoMethods.
            methodCache = dataClass.getDeclaredMethods();
            if (ReflectionUtils.isInfoClass(dataClass)) {
                List<Method> allMethods = new ArrayList<Method>();
                allMethods.addAll(Arrays.asList(methodCache));
                allMethods.addAll(Arrays.asList(ReflectionUtils.getInfoMethods()));
                methodCache = allMethods.toArray(new Method[ allMethods.size() ]);
            }
        }
        for (Method m : methodCache) {
            String mName = m.getName();
            if (methodName.equals(mName)) {
                return true;
            }
        }
        return false;
    }

}
