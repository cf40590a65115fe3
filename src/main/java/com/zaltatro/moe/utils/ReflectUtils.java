/*
 * Loads a class by name, makes an instance through its no-argument constructor, and calls its
 * public get(String) method to read a String value.
 */
package com.zaltatro.moe.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
    public static Class loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }


    public static String invokeGetter(Class cls,String key) {
        String result = null;
        try {
            Method myMethod = cls.getMethod("get",String.class);

            // setAccessible allows a private no-argument constructor, and every call creates a new
            // instance.
            Constructor constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object obj = constructor.newInstance();

            result =  (String)myMethod.invoke(obj,key);

        } catch (SecurityException e) {
        }
        catch (NoSuchMethodException e) {
        }
        catch (IllegalAccessException e) {
        }
        catch (InstantiationException e) {
        }  catch (IllegalArgumentException e){
        } catch (InvocationTargetException e) {
        }
        // null when get returns null or when one of the listed reflection exceptions is caught; a
        // non-String result is not caught and throws.
        return result;
    }
}
