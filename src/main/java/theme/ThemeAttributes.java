package theme;

public abstract class ThemeAttributes {

	/**
	 * Attribute ids read from a styled attribute set.
	 */
	public static final int[] themeAttributeIds = new int[]{
			16842948,
			16842987,
			16842993,
			2130969067,
			2130969068,
			2130969069,
			2130969070,
			2130969071,
			2130969230,
			2130969551,
			2130969617,
			2130969632
	};
}
