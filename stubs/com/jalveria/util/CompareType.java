/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

/**
 * The comparisons of formulas, conditions and lookup tables. The constant names are used in
 * formula text; the operators in lookup table cells, where they are tried in the order GTE, LTE,
 * NEQ, GT, LT, EQ (so the two-character operators come first).
 */
public enum CompareType {
	EQ("="), NEQ("<>"), GT(">"), GTE(">="), LT("<"), LTE("<=");

	private final String operator;

	private CompareType(String operator) {
		this.operator = operator;
	}

	public String getOperator() {
		return operator;
	}

	/**
	 * @param compareToResult the result of a.compareTo(b)
	 * @return whether "a operator b" holds
	 */
	public boolean check(int compareToResult) {
		switch (this) {
		case EQ:
			return compareToResult == 0;
		case NEQ:
			return compareToResult != 0;
		case GT:
			return compareToResult > 0;
		case GTE:
			return compareToResult >= 0;
		case LT:
			return compareToResult < 0;
		default:
			return compareToResult <= 0;
		}
	}

	/**
	 * Compares a with b by compareTo. Null is only equal to null: two nulls hold for EQ, GTE and
	 * LTE; one null holds only for NEQ.
	 */
	public <T> boolean compare(Comparable<? super T> a, T b) {
		if (a == null || b == null) {
			boolean bothNull = a == null && b == null;
			switch (this) {
			case EQ:
			case GTE:
			case LTE:
				return bothNull;
			case NEQ:
				return !bothNull;
			default:
				return false;
			}
		}
		return check(a.compareTo(b));
	}
}
