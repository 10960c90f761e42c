package com.next.config;

/**
 * A dotted version number such as 1.2.10, compared part by part.
 */
public class SHVersion {
	private final String text;
	private final int[] parts;

	public SHVersion(String text) {
		// Null becomes "", which splits into one empty part that reads as 0.
		this.text = text == null ? "" : text.trim();
		String[] s = this.text.split("\\.");
		parts = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			// Keeps at most 9 leading digits, so parseInt cannot overflow: "10beta" becomes 10,
			// "x" becomes 0.
			String digits = s[i].replaceAll("^(\\d{0,9}).*$", "$1");
			parts[i] = digits.length() == 0 ? 0 : Integer.parseInt(digits);
		}
	}

	/** Whether this version is later than other (missing parts count as 0). */
	public boolean isNewer(SHVersion other) {
		// For example, 1.2.10 against 1.2.9 is newer because 10 > 9, and 2.0 against 2 is equal,
		// so false.
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int a = i < parts.length ? parts[i] : 0, b = i < other.parts.length ? other.parts[i] : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return text;
	}
}
