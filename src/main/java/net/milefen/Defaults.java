/*
 * Holds one shared EmptyDefault instance, created once when the interface initializes.
 */
package net.milefen;

public interface Defaults {

    g1.EmptyDefault EMPTY = new g1.EmptyDefault();
}
