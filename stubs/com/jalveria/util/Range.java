/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

/**
 * Half-open range of indexes: from is included, to is not. Indexes 3..5 are Range(3, 6).
 */
public class Range {

	private final int from;

	private final int to;

	public Range(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public boolean contains(int index) {
		return index >= from && index < to;
	}

	/**
	 * True when the two ranges share at least one index.
	 */
	public boolean intersects(Range other) {
		return from < other.to && other.from < to;
	}

	@Override
	public String toString() {
		return "[" + from + ", " + to + ")";
	}
}
