package com.brilavel.smartknorns.commonutil.download;

import java.io.File;

/**
 * The folder the camera downloads are kept in; it is made when missing. Nothing here trims it
 * to cacheSize.
 */
public class XFileCacheManager {

	public XFileCacheManager(String cachePath, long cacheSize) {
		new File(cachePath).mkdirs();
	}
}
