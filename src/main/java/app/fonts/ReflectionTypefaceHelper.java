/*
 * Adapts the androidx API 26 typeface helper to call the Typeface.createFromFamiliesWithDefault
 * overload that takes a FontFamily array, a String and two ints. That overload is looked up and
 * invoked through reflection.
 */
package app.fonts;

import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompatApi26Impl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionTypefaceHelper extends TypefaceCompatApi26Impl {
    @Override
    public final Typeface createFromFamiliesWithDefault(Object object) {
        try {
            // Wraps the single family in a one-element array of the reflected FontFamily class and
            // passes "sans-serif" and -1 for both ints. Access or invocation failures are rethrown
            // unchecked.
            Object array = Array.newInstance(mFontFamily, 1);
            Array.set(array, 0, object);

            return (Typeface) mCreateFromFamiliesWithDefault.invoke(
                null,
                array,
                "sans-serif",
                -1,
                -1);
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public final Method obtainCreateFromFamiliesWithDefaultMethod(Class<?> fontFamilyClass) throws NoSuchMethodException {
        Method createFromFamiliesWithDefaultMethod;
        // The array instance is created only to get the array class for the parameter lookup.
        // setAccessible lets the reflective call go through even if the method is not public.
        Object array = Array.newInstance(fontFamilyClass, 1);
        createFromFamiliesWithDefaultMethod = Typeface.class.getDeclaredMethod(
            "createFromFamiliesWithDefault",
            array.getClass(),
            String.class,
            int.class,
            int.class);

        createFromFamiliesWithDefaultMethod.setAccessible(true);

        return createFromFamiliesWithDefaultMethod;
    }
}
