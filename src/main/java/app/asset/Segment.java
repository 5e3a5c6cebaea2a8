package app.asset;

/**
 * One dex file's profile data that AssetLoader holds (profileinstaller's DexProfileData).
 */
public final class Segment {
}
