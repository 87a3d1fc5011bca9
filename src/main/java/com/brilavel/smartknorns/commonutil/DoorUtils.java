package com.brilavel.smartknorns.commonutil;

public class DoorUtils {

	// Digits only (and at least one).
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}

	// An 11-digit mainland mobile number starting with 1.
	public static boolean isTelephone(String str) {
		return str != null && str.matches("1[0-9]{10}");
	}
}
