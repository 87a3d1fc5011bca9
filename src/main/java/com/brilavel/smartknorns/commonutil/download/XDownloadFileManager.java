package com.brilavel.smartknorns.commonutil.download;

/**
 * Holds one process-wide file cache path and cache manager.
 */
public class XDownloadFileManager {

    private static String mFileCachePath;
    private static XFileCacheManager mFileCacheManager;

    /**
     * Set Cache Path
     *
     * @param _fileCachePath cache path
     * @param cacheSize      File Cache Size
     */
    public static void setFileManager(String _fileCachePath, long cacheSize) {
        // A null path or a size of zero or less leaves the earlier settings unchanged.
        if (_fileCachePath == null || cacheSize <= 0) {
            return;
        }
        XDownloadFileManager.mFileCachePath = _fileCachePath;
        // The manager is built only on the first valid call; later calls change the path but the
        // manager keeps its first path and size.
        if (mFileCacheManager == null) {
            mFileCacheManager = new XFileCacheManager(XDownloadFileManager.mFileCachePath, cacheSize);
        }

    }

    /**
     * Get File Cache Path
     */
    public static String getFileCachePath() {
        return mFileCachePath;
    }
}
