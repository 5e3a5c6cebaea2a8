/*
 * Holds a fixed three-element int array shared through a static field.
 */
package app.irc.receiver;

public abstract class ThemeAttrs {
    public static final int[] themeAttrs = {2130969143, 2130969575, 2130969714};
}
