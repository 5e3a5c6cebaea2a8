package net.milefen;

public interface Defaults {

    /**
     * A single shared instance; interface fields are implicitly public, static and final.
     */
    g1.k_2 EMPTY = new g1.k_2();
}
