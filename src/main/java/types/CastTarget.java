package types;

/**
 * The type whose casts the null-only check of androidx.activity.i_2.w stands for.
 */
public final class CastTarget {
}
