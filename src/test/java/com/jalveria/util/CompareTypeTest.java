package com.jalveria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class CompareTypeTest {

	/** Lookup table cells try the operators in this order; each must find itself first. */
	@Test
	public void operatorsArePrefixSafeInLookupOrder() {
		CompareType[] order = { CompareType.GTE, CompareType.LTE, CompareType.NEQ, CompareType.GT, CompareType.LT, CompareType.EQ };
		for (CompareType type : CompareType.values()) {
			for (CompareType candidate : order) {
				if (type.getOperator().startsWith(candidate.getOperator())) {
					assertEquals(type, candidate);
					break;
				}
			}
		}
	}

	@Test
	public void compareUsesCompareToAndNullIsOnlyEqualToNull() {
		assertTrue(CompareType.EQ.compare(new BigDecimal("1.0"), new BigDecimal("1.00")));
		assertTrue(CompareType.GTE.compare(2, 2));
		assertFalse(CompareType.GT.compare(2, 2));
		assertTrue(CompareType.LT.compare(1, 2));
		assertTrue(CompareType.NEQ.compare(1, 2));
		assertTrue(CompareType.LTE.compare(null, null));
		assertFalse(CompareType.NEQ.compare(null, null));
		assertTrue(CompareType.NEQ.compare(BigDecimal.ONE, null));
		assertFalse(CompareType.EQ.compare(null, BigDecimal.ONE));
		assertFalse(CompareType.GT.compare(BigDecimal.ONE, null));
	}
}
