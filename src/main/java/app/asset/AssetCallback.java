package app.asset;

public interface AssetCallback {

    // Called when an asset cannot be opened because it is stored compressed.
    void onCompressedAsset();

    void onResult(int flag, Object retval);
}
