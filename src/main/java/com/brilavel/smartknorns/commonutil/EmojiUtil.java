package com.brilavel.smartknorns.commonutil;

public class EmojiUtil {

	// The same test as DataUtil's.
	public static boolean containsEmoji(String source) {
		return DataUtil.containsEmoji(source);
	}
}
