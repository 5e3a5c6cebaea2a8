/*
 * Exposes one shared static int array that holds a single attribute ID.
 */
package app.theme;

public abstract class ThemeAttrs {
    public static final int[] attrIds = new int[]{
        2130969008
    };
}
