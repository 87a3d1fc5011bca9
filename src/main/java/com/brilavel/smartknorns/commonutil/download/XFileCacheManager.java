package com.brilavel.smartknorns.commonutil.download;

public class XFileCacheManager {
}
