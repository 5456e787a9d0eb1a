/*
 * Orders SortableClass items by name in natural order. Names are lowercased and cut into
 * alternating digit and non-digit runs. Digit runs compare by numeric size, so "a9" sorts before
 * "a10", and other runs compare as strings.
 */
package com.elrimex.aeropedia.utils;

import com.elrimex.aeropedia.classes.SortableClass;

import java.util.Comparator;

public class AlphanumComparator implements Comparator<SortableClass> {
	/**
	 * Only the ASCII characters '0' to '9' count, so other Unicode digits fall into text runs.
	 */
	private final boolean isDigit(char c) {
		return c >= 48 && c <= 57;
	}

	/**
	 * Returns the longest run starting at marker whose characters are all of the same kind as the
	 * first. marker must be below slength, so the run is never empty and the caller's markers
	 * always advance.
	 */
	private final String getChunk(String s, int slength, int marker) {
		StringBuilder chunk = new StringBuilder();
		char c = s.charAt(marker);
		chunk.append(c);
		marker++;
		if (isDigit(c)) {
			while (marker < slength) {
				c = s.charAt(marker);
				if (!isDigit(c)) {
					break;
				}
				chunk.append(c);
				marker++;
			}
		} else {
			while (marker < slength) {
				c = s.charAt(marker);
				if (isDigit(c)) {
					break;
				}
				chunk.append(c);
				marker++;
			}
		}
		return chunk.toString();
	}

	public int compare(SortableClass sc1, SortableClass sc2) {

		if (sc1 == null || sc2 == null) {
			return 0;
		}

		String s1 = sc1.getName();
		String s1Lower = s1.toLowerCase();
		String s2 = sc2.getName();
		String s2Lower = s2.toLowerCase();

		int s1Length = s1.length();
		int s2Length = s2.length();

		int compare;
		int thisMarker = 0;
		int thatMarker = 0;
		while (thisMarker < s1Length && thatMarker < s2Length) {
			String nextChunk1 = getChunk(s1Lower, s1Length, thisMarker);
			thisMarker += nextChunk1.length();
			String nextChunk2 = getChunk(s2Lower, s2Length, thatMarker);
			thatMarker += nextChunk2.length();
			if (isDigit(nextChunk1.charAt(0)) && isDigit(nextChunk2.charAt(0))) {
				int result;
				// A longer digit run counts as the larger number: "9" against "10" gives 1 - 2 =
				// -1. Leading zeros count toward length, so "007" sorts after "10". Runs of equal
				// length compare digit by digit.
				if ((result = nextChunk1.length() - nextChunk2.length()) == 0) {
					int length = nextChunk1.length();
					for (int i = 0; i < length; i++) {
						if ((result = nextChunk1.charAt(i) - nextChunk2.charAt(i)) != 0) {
							return result;
						}
					}
				}
				compare = result;
			} else {
				compare = nextChunk1.compareTo(nextChunk2);
			}
			if (compare != 0) {
				return compare;
			}
		}

		// Every run compared so far matched, so the shorter name sorts first.
		return s1Length - s2Length;

	}
}
