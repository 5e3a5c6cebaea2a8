package g1;

/**
 * The unidentified value that net.milefen.Defaults.EMPTY holds.
 */
public final class EmptyDefault {
}
