/*
 * Context wrapper whose assets, resources and theme come from the given path, while every other
 * call goes to the wrapped context. The constructor builds an AssetManager on that path. It then
 * makes Resources from it, using the wrapped context's display metrics and configuration, and a
 * theme copied from the wrapped context's theme.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Method;

public class AssetPathContext extends android.content.ContextWrapper
{
	Resources.Theme theme = null;
	Resources resources = null;
	AssetManager assets = null;
	
	AssetPathContext(Context c, String fPathAsString)
	{
		super(c); // this context will be retained
		
	    String assetPath = fPathAsString;
	    
	    try
	    {
	        @SuppressWarnings("deprecation")
			AssetManager am = AssetManager.class.newInstance();
	        Method addAssetPath = am.getClass().getMethod("addAssetPath", new Class[] {String.class});
	        addAssetPath.invoke(am, assetPath);
	        assets = am;
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    
        Resources r = c.getResources();
		resources = new Resources(assets, r.getDisplayMetrics(), r.getConfiguration());
		theme = resources.newTheme();
		theme.setTo(c.getTheme());
	}
	
	// Override the following three functions in order to create an aggregate context
	@Override public AssetManager getAssets()
	{
		return assets;
	}

	@Override public Resources getResources()
	{
		return resources;
	}

	@Override public Resources.Theme getTheme() 
	{ 
       return theme; 
    } 
}
