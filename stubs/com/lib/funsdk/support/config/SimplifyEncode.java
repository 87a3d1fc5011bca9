// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "Simplify.Encode" config (resolution
// and quality of the main and the extra stream).
package com.lib.funsdk.support.config;

public class SimplifyEncode extends BaseConfig {

    public static final String CONFIG_NAME = "Simplify.Encode";

    public final Format mainFormat = new Format("1080P", 4);
    public final Format extraFormat = new Format("D1", 3);

    public static class Format {
        public final Video video = new Video();

        Format(String resolution, int quality) {
            video.Resolution = resolution;
            video.Quality = quality;
        }
    }

    public static class Video {
        public String Resolution;
        public int Quality;
    }

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
