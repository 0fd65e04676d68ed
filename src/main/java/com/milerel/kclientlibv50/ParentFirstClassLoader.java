/*
 * A DexClassLoader whose loadClass first asks parentLoader for the class, temporarily repointing
 * that loader's private parent field by reflection, and falls back to its own dex lookup.
 */
package com.milerel.kclientlibv50;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Field;

class ParentFirstClassLoader extends DexClassLoader {

    ClassLoader parentLoader=null;

    public ParentFirstClassLoader(String dexPath,String optimizedDirectory,String librarySearchPath,ClassLoader parent,
    		ClassLoader parentLoader) {
        super(dexPath,optimizedDirectory,librarySearchPath,parent);
        this.parentLoader=parentLoader;
    }

     @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
		try {
			// lets parentLoader resolve the class with our parent as its parent, then chains it back through this loader
			Field f=ClassLoader.class.getDeclaredField("parent");
			if (f!=null) {
				Class clazz=null;
				f.setAccessible(true);
				f.set(parentLoader,getParent());
				try {
					clazz=parentLoader.loadClass(name);
				} catch (Exception ex) {
				}
				// The field is restored to this loader whether or not the lookup succeeded.
				f.set(parentLoader,this);
				if (clazz!=null)
					return clazz;
			}
		} catch (Exception ex) {
		}
		// A reflection failure or an unresolved name falls through to the normal DexClassLoader
		// lookup.
		return super.loadClass(name);
	}
}
