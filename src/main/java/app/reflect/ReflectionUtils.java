/*
 * Gives static reflection and comparison helpers for data objects, which the attribute comparison
 * treats as dynamic proxies whose handler holds a JSONObject. Class references for the marker,
 * Info, collection and JSON types are resolved by name while the class initialises, and the type
 * tests then use them through isAssignableFrom. compareDataObjects drives a structural comparison:
 * it walks each public getter, sends Info attribute getters to compareAttributeGetters, nested
 * data objects back to itself and JSONObject values to compareJsonObjects, and stops at the first
 * difference. The other helpers create List instances, stamp a uid, read and check an API level,
 * and call methods while turning checked reflection exceptions into unchecked ones.
 */
package app.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.nav.base.common.InternalException;
import sdk.nav.base.common.log.Logger;

/**
 * Central place for having reflection information.
 * <p/>
 * Provide methods that use reflection to provide useful simple information about the class during de-/serialisation (for example)
 */
public class ReflectionUtils {
	/**
	 * These Class references are looked up by name during class initialisation, so a name that
	 * cannot be resolved makes loading this class fail.
	 */
	private static final Class<?> dataClass = getClassFromName("app.reflect.DataMarker");
    private static final Class<?> infoClass = getClassFromName("app.nav.Info");
    static{
    	// Resolved only so that a missing class is reported while this class loads
    	getClassFromName("app.reflect.DataObjectInvocationHandler");
    	getClassFromName("java.lang.Exception");
    	getClassFromName("java.lang.RuntimeException");
    	getClassFromName("sdk.nav.base.common.InternalException");
    }
    private static final Class<?> collectionClass = getClassFromName("java.util.Collection");
    private static final Class<?> listClass =  getClassFromName("java.util.List");
    private static final Class<?> arrayListClass =  getClassFromName("java.util.ArrayList");
    private static final Class<?> jsonObjectClass = getClassFromName("org.json.JSONObject");
    static{
    	getClassFromName("org.json.JSONArray");
    }
    /**
     * Maps Java primitive keywords, plus the extra alias "bool", to their primitive Class objects,
     * so getClassFromName can resolve "int" to int.class where Class.forName cannot.
     */
    private static final Map<String, Class<?>> primitiveTypes;
    static{
    	primitiveTypes = new HashMap<String, Class<?>>();
    	primitiveTypes.put("int", int.class);
    	primitiveTypes.put("float", float.class);
    	primitiveTypes.put("long", long.class);
    	primitiveTypes.put("double", double.class);
    	primitiveTypes.put("bool", boolean.class);
    	primitiveTypes.put("byte", byte.class);
    	primitiveTypes.put("short", short.class);
    	primitiveTypes.put("char", char.class);
    	primitiveTypes.put("void", void.class);
    	primitiveTypes.put("boolean", boolean.class);
    }
    /**
     * Holds the nine boxed wrapper classes, Void included.
     */
    private static final List<Class<?>> wrapperTypes;
    static{
    	wrapperTypes = new ArrayList<Class<?>>();
    	wrapperTypes.add(Integer.class);
    	wrapperTypes.add(Float.class);
    	wrapperTypes.add(Long.class);
    	wrapperTypes.add(Double.class);
    	wrapperTypes.add(Boolean.class);
    	wrapperTypes.add(Byte.class);
    	wrapperTypes.add(Short.class);
    	wrapperTypes.add(Character.class);
    	wrapperTypes.add(Void.class);
    }

    /**
     * When false, the step-by-step trace messages are suppressed; messages reporting why a
     * comparison failed depend only on Logger.enabled.
     */
    public static boolean loggingEnabled = false;

	/**
	 * Method that add an object to a Collection regardless of the Collection's type 
	 */
	@SuppressWarnings("unchecked")
	static boolean addObjectToCollection( Object colObj, Object obj) {
		
		// A null colObj fails with NullPointerException before this type check. The add result
		// follows the Collection contract, and for the ArrayList made by newCollectionInstance it
		// is true.
		if( !isCollectionClass(colObj.getClass())) {
			throw new InternalException("addObjectToCollection - NOT a collection ["+colObj.getClass().getName()+"]");
		}
		return ((Collection<Object>) colObj).add(obj);
	}

	static void addUid(JSONObject json, int uid) {
		// Zero is refused because optInt below returns 0 for a missing key, so 0 means "no uid"
		// here; for example addUid(json, 7) succeeds on {} but throws on {"uid":5}.
		if( uid == 0 ) {
			throw new InternalException("Trying to remove UID from DataObject");
		}
		int tempUid = json.optInt("uid");
		if( tempUid != 0 ) {
			throw new InternalException("DataObject already contains a UID");
		}
		try {
			json.put("uid", uid);
		} catch (JSONException e) {
			throw new InternalException("JSONException when trying to add UID", e );
		}
	}

	/**
	 * Compare two attribute getter methods
	 * 
	 * @return TRUE if objects are the same, FALSE otherwise
	 */
	private static boolean compareAttributeGetters(DataMarker obj1, DataMarker obj2, Method method, String methodName){
		// Only getters of Info classes whose names start with "getAttribute" qualify, and each
		// object is checked against its own class.
		if( loggingEnabled && Logger.enabled ) Logger.debug(TAG, ">> compareTwoAttributeGetterMethods methodName[" + methodName + "]");
		if( !isAttributeGetter(obj1.getClass(), methodName)) {
			if( Logger.enabled ) Logger.debug(TAG, "compareTwoAttributeGetterMethods fail arg 1 ["+obj1+"] is not a AttributeGetter object");
			return false;
		}
		if( !isAttributeGetter(obj2.getClass(), methodName)) {
			if( Logger.enabled ) Logger.debug(TAG, "compareTwoAttributeGetterMethods fail arg 2 ["+obj2+"] is not a AttributeGetter object");
			return false;
		}
		
		Class<?>[] parameters = method.getParameterTypes();
		if( loggingEnabled && Logger.enabled ) Logger.debug( TAG, "   > params["+parameters.length+"]");
		// Only one-parameter attribute getters are compared, through the nested JSONObject each
		// handler holds under a key equal to the method name. Both objects must be proxies with a
		// DataObjectInvocationHandler, or the calls below throw. Getters with any other number of
		// parameters count as equal without being invoked.
		if( parameters.length == 1) {
			// This is the case for Attributes that requires some parameter on the getter
			DataObjectInvocationHandler argReq1 = (DataObjectInvocationHandler)Proxy.getInvocationHandler(obj1);
			JSONObject json1 = argReq1.getJson();
			String attributeName1 = methodName;
			JSONObject jsonParam1 = json1.optJSONObject(attributeName1);
			
			DataObjectInvocationHandler argReq2 = (DataObjectInvocationHandler)Proxy.getInvocationHandler(obj2);
			JSONObject json2 = argReq2.getJson();
			String attributeName2 = methodName;
			JSONObject jsonParam2 = json2.optJSONObject(attributeName2);
			
			return compareJsonObjects(jsonParam1, jsonParam2);
		}
		else {
			return true;
		}
	}

	/**
	 * Compare two dataObjects recursively
	 */
	public static boolean compareDataObjects(DataMarker obj1, DataMarker obj2){
		// Walks every public getter of obj1's class and compares the values from both objects,
		// recursing into nested data objects and JSONObjects; the first difference returns false.
		if( loggingEnabled && Logger.enabled ) Logger.debug(TAG, ">> compareTwoDataObjects obj1["+obj1+"] obj2["+obj2+"]");
		// Two nulls count as equal; one null against a non-null does not.
		if( obj1 == null || obj2 == null ) {
			if( obj1 != obj2 ) {
				if( Logger.enabled ) Logger.debug(TAG, "compareTwoDataObjects fail obj1["+obj1+"] obj2["+obj2+"]");
				return false;
			}
			return true;
		}
		
		if( !isDataClass(obj1.getClass())) {
			if( Logger.enabled ) Logger.debug(TAG, "compareTwoDataObjects fail arg 1 ["+obj1+"] is not a Data object");
			return false;
		}
		if( !isDataClass(obj2.getClass())) {
			if( Logger.enabled ) Logger.debug(TAG, "compareTwoDataObjects fail arg 2 ["+obj2+"] is not a Data object");
			return false;
		}
		// The runtime classes must match exactly, so an instance of a subclass never equals an
		// instance of its superclass here.
		if( !obj1.getClass().equals(obj2.getClass())) {
			if( Logger.enabled ) Logger.debug(TAG, "compareTwoDataObjects fail Data objects are not the same class");
			return false;
		}
		
		Method[] methods2 = obj2.getClass().getMethods();
		Method[] methods = obj1.getClass().getMethods();
		if( methods.length != methods2.length ) {
			if( Logger.enabled ) Logger.debug(TAG, "compareTwoDataObjects fail different number of methods ["+methods.length+"]["+methods2.length+"]");
			return false;
		}
		for( Method method : methods ) {
			String methodName = method.getName();
			// getClass starts with "get" but is also a public method of Proxy, inherited from
			// Object, so it is dropped here. Any getter named like a Proxy method is skipped the
			// same way.
			if( !isGetterName(methodName) ) continue;
			if( isProxyMethodName(methodName) ) continue;
			
			if( loggingEnabled && Logger.enabled ) Logger.debug(TAG, "   > methodName[" + methodName + "]");
			Class<?> retType = method.getReturnType();

			if( isAttributeGetter(obj1.getClass(), methodName)) {
				if( loggingEnabled && Logger.enabled ) Logger.debug(TAG, "     isAttributeGetter");
				if( !compareAttributeGetters(obj1, obj2, method, methodName) ) return false;
			}			
			else {
				// Results start as null, so a getter that cannot be called with no arguments, or
				// that throws InternalException, yields null. When both sides fail that way, null
				// matches null and the getter counts as equal. Exceptions from the getter body
				// come back from invokeMethod as RuntimeException, which these blocks do not
				// catch.
				Object obj1Returned = null;
				Object obj2Returned = null;
				try {
					obj1Returned = invokeMethod(method, obj1);
				}
				catch( InternalException e ) {
					// don't care about the exception... we just want to compare the objects
				}
				try {
					obj2Returned = invokeMethod(method, obj2);
				}
				catch( InternalException e ) {
					// don't care about the exception... we just want to compare the objects
				}
					
				// Dispatch is on the declared return type, not on the runtime class of the
				// returned value.
				if( isDataClass(retType)) {
					if( loggingEnabled && Logger.enabled ) Logger.debug(TAG, "     isDataClass["+retType+"]");
					if( !compareDataObjects((DataMarker)obj1Returned, (DataMarker)obj2Returned)) {
						return false;
					}
				}
				else if( isJsonClass(retType)) {
					if( loggingEnabled && Logger.enabled ) Logger.debug(TAG, "     isJsonClass["+retType+"]");
					if( !compareJsonObjects((JSONObject)obj1Returned, (JSONObject)obj2Returned)) {
						return false;
					}
				}
				else {
					if( loggingEnabled && Logger.enabled ) Logger.debug(TAG, "     comparing ["+obj1Returned+"]["+obj2Returned+"]");
					// Equality uses the returned value's equals, so for boxed numbers an Integer 1
					// and a Long 1 differ, and Lists compare element by element in order.
					if( obj1Returned != null && obj2Returned != null ) {
						if( !obj1Returned.equals(obj2Returned)) {
							if( Logger.enabled ) Logger.debug(TAG, "compareTwoDataObjects fail method["+methodName+"] ret1["+obj1Returned+"] ret2["+obj2Returned+"]");
							return false;
						}
					}
					else {
						// There's nothing else left to compare other than into if any of the references is null
						if( obj1Returned != obj2Returned ) {
							if( Logger.enabled ) Logger.debug(TAG, "compareTwoDataObjects fail method["+methodName+"] ret1["+obj1Returned+"] ret2["+obj2Returned+"]");
							return false;
						}
					}
				}
			}
		}
		
		// No differences found
		return true;
	}

	/**
	 * Compares two JSONObjects recursively
	 */
	private static boolean compareJsonObjects(JSONObject json1, JSONObject json2){
		// Compares key by key after checking sizes. For {"a":1,"b":{"c":2}} against
		// {"b":{"c":2},"a":1} the sizes match, each key of the first is found in the second and
		// the nested object recurses, so key order does not matter and the result is true.
		if( loggingEnabled && Logger.enabled ) Logger.debug(TAG, ">> compareTwoJSONObjects obj1["+json1+"] obj2["+json2+"]");
		if( json1 == null || json2 == null ) {
			if( json1 != json2 ) {
				if( Logger.enabled ) Logger.debug(TAG, "compareTwoJSONObjects fail obj1["+json1+"] obj2["+json2+"]");
				return false;
			}
			if( Logger.enabled ) Logger.debug(TAG, "compareTwoJSONObjects both are null");
			return true;
		}
		
		if( !isJsonClass(json1.getClass())) {
			if( Logger.enabled ) Logger.debug(TAG, "compareTwoJSONObjects fail arg 1 ["+json1+"] is not a JSONObject");
			return false;
		}
		if( !isJsonClass(json2.getClass())) {
			if( Logger.enabled ) Logger.debug(TAG, "compareTwoJSONObjects fail arg 2 ["+json2+"] is not a JSONObject");
			return false;
		}
		
		// With equal sizes and unique keys, a key missing from json2 shows up below as opt
		// returning null against a non-null value, so iterating json1's keys alone is enough.
		if( json1.length() != json2.length()) {
			if( Logger.enabled ) Logger.debug(TAG, "compareTwoJSONObjects fail different number of keys ["+json1.length()+"]["+json2.length()+"]");
			return false;
		}
		
		Iterator<String> keys = json1.keys();
		while( keys.hasNext() ) {
			String key = keys.next();
			if( loggingEnabled && Logger.enabled ) Logger.debug(TAG, "   > json-key["+key+"]");
			Object obj1 = json1.opt(key);
			Object obj2 = json2.opt(key);
			
			// opt gives null only for an absent key, because org.json stores explicit JSON nulls
			// as JSONObject.NULL.
			if( obj1 == null || obj2 == null ) {
				if( loggingEnabled && Logger.enabled ) Logger.debug(TAG, "     comparing ["+obj1+"]["+obj2+"]");
				if( obj1 != obj2 ) {
					if( Logger.enabled ) Logger.debug(TAG, "compareTwoJSONObjects fail method["+key+"] ret1["+obj1+"] ret2["+obj2+"]");
					return false;
				}
			}
			else if( isJsonClass(obj1.getClass())) {
				if( loggingEnabled && Logger.enabled ) Logger.debug(TAG, "     isJsonClass["+obj1.getClass()+"]");
				if( !compareJsonObjects((JSONObject)obj1, (JSONObject)obj2) ) {
					return false;
				}
			}
			else {
				if( loggingEnabled && Logger.enabled ) Logger.debug(TAG, "     comparing ["+obj1+"]["+obj2+"]");
				if( !obj1.equals(obj2) ) {
					if( Logger.enabled ) Logger.debug(TAG, "compareTwoJSONObjects fail method["+key+"] ret1["+obj1+"] ret2["+obj2+"]");
					return false;
				}
			}
		}
		
		// no difference has been found
		return true;
	}

	/**
	 * This method will create an instance of one of the Collection child classes supported with the ability to de-serialize it.
	 */
	static Object newCollectionInstance( Class<?> retType) {
		
		// Accepts List and its subtypes only. List passes, while Set or a plain Collection is
		// rejected because List is not assignable from them.
		if( !isCollectionClass(retType) || !listClass.isAssignableFrom(retType)) {
			throw new InternalException("getCollectionType - non supported Collection type ["+retType.getName()+"]");
		}
		
		// Every supported List type is created as an ArrayList
		Object colObj;
		try {
			// newInstance uses the public no-argument constructor, and its two checked exceptions
			// become InternalException.
			colObj = arrayListClass.newInstance();
		} catch (InstantiationException e) {
			throw new InternalException("Failed instantiating ["+arrayListClass.getName()+"]", e);
		} catch (IllegalAccessException e) {
			throw new InternalException("Can't access constructor for ["+arrayListClass.getName()+"]", e);
		}
		
		return colObj;
	}

	static int getApiLevel(JSONObject json) {
		// A missing key gives 0, which isSupportedApiLevel rejects because it needs at least 3.
		return json.optInt("api_level", 0);
	}

	static Class<?> getClassFromName(String className) {
		Class<?> clazz;
		try {
			// Class.forName cannot resolve primitive keywords, so "int" or "bool" reach the
			// fallback. A name found in neither place throws InternalException.
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			if( Logger.enabled ) Logger.debug(TAG+".getClassFromName", "Cannot find class["+className+"] trying to find a Primitive type instead...");
			if( !primitiveTypes.containsKey(className)) throw new InternalException("Cannot find class["+className+"]");
			clazz = primitiveTypes.get(className);
		}
		return clazz;
	}
	
	static Method[] getInfoMethods() {
		// getDeclaredMethods returns the methods declared on Info itself at every access level but
		// no inherited ones, unlike the getMethods calls in compareDataObjects.
		final Method[] methods = infoClass.getDeclaredMethods();
		return methods;
	}

	/**
	 * wraps invoke method so no need to catch exceptions any more
	 */
	static Object invokeMethod(Method method, Object obj, Object... args) {
		// IllegalArgumentException and IllegalAccessException, from wrong arguments or missing
		// access, become InternalException. An exception thrown by the invoked method itself
		// arrives wrapped in InvocationTargetException and is passed on as RuntimeException
		// instead, so callers that catch only InternalException do not absorb it.
		try {
			return method.invoke(obj, args);
		} catch (IllegalArgumentException e) {
			throw new InternalException(e);
		} catch (IllegalAccessException e) {
			throw new InternalException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	static boolean isCollectionClass(Class<?> retType) {
		// isAssignableFrom is true for the class itself and for every subtype or implementation,
		// so both ArrayList.class and Collection.class pass.
		return collectionClass.isAssignableFrom(retType);
	}

	static boolean isDataClass(Class<?> cls){
		return dataClass.isAssignableFrom(cls);
	}
	
	static boolean isInfoClass(Class<?> cls){
		return infoClass.isAssignableFrom(cls);
	}
	
	static boolean isJsonClass(Class<?> cls){
		return jsonObjectClass.isAssignableFrom(cls);
	}
	
	static boolean isGetterName(String methodName) {
		// Any name starting with "get" qualifies, getClass included, so callers filter such names
		// separately.
		return methodName.startsWith("get");    
	}
	
	static boolean isAttributeGetter(Class<?> cls, String methodName) {
		// Both conditions are required, so a method named getAttributeX on a class that is not an
		// Info class is treated as an ordinary getter.
		return isInfoClass(cls) && methodName.startsWith("getAttribute");    
	}
	
	static boolean isSetterName(String methodName) {
		return methodName.startsWith("set");    
	}

	private static boolean isProxyMethodName(String methodName) {
		// naive way to do it...
		Method[] methods = Proxy.class.getMethods();
		for( Method method : methods ) {
			if( methodName.equals(method.getName())) {
				return true;
			}
		}
		return false;
	}

	static boolean isPrimitiveName(String retType) {
		// Lookup is by keyword, so "bool" counts as primitive just as "boolean" does.
		return primitiveTypes.containsKey(retType);
	}

	public static boolean isSupportedApiLevel(int level) {
		// Levels 3 and above pass. Level 0, which getApiLevel reports for a missing key, does not.
		return level >= 3;
	}

	/**
	 * TAG is a compile-time constant, so its value is inlined and available to the static
	 * initialisers above even though it is declared last.
	 */
	private static final String TAG = "ReflectionUtils";
}
