package com.seldedex.android.support.util;

import java.lang.reflect.Method;

public class SystemPropertiesProxy 
{
  /**
   * Stays null when the class is missing. Each getter then throws inside its own try and returns
   * null or the default.
   */
  private static Class<?> CLASS;

  static
  {
    try
    {
      CLASS = Class.forName("android.os.SystemProperties");
    }
    catch(ClassNotFoundException e)
    {
    	// SystemProperties not available, lookups fall back to defaults
    }
  }

  public static String get(String key)
  {
    String ret = null;
    try
    {
      // Unlike the other getters, this one has no default and returns null on any failure.
      Method get = CLASS.getMethod("get", String.class);
      ret = (String) get.invoke(null, key);
    }
    catch(Exception e)
    {
    	// returns null
    }

    return ret;
  }

  //Returns def if the lookup fails or if SystemProperties class is
  //absent
  public static String get(String key, String def)
  {
    String ret = def;
    try
    {
      Method get = CLASS.getMethod("get", String.class, String.class);
      ret = (String) get.invoke(null, key, def);
    }
    catch(Exception e)
    {
    	// returns def
    }
    return ret;
  }

  //Returns def if the lookup fails or if SystemProperties class is
  //absent
  public static int getInt(String key, int def)
  {
    int ret = def;
    try
    {
      Method get = CLASS.getMethod("getInt", String.class, int.class);
      // The reflective result arrives boxed and is unboxed here. Any exception, including a failed
      // cast, leaves def in place.
      ret = (Integer) get.invoke(null, key, def);
    }
    catch(Exception e)
    {
    	// returns def
    }
    return ret;
  }

  //Returns def if the lookup fails or if SystemProperties class is
  //absent
  public static long getLong(String key, long def)
  {
    long ret = def;
    try
    {
      Method get = CLASS.getMethod("getLong", String.class, long.class);
      ret = (Long) get.invoke(null, key, def);
    }
    catch(Exception e)
    {
    	// returns def
    }
    return ret;
  }

  //Returns def if the lookup fails or if SystemProperties class is
  //absent
  public static boolean getBoolean(String key, boolean def)
  {
    boolean ret = def;
    try
    {
      Method get = CLASS.getMethod("getBoolean", String.class, boolean.class);
      ret = (Boolean) get.invoke(null, key, def);
    }
    catch(Exception e)
    {
    	// returns def
    }
    return ret;
  }

  //Prevents instantiation.
  private SystemPropertiesProxy() {}
}
