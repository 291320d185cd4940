/*
 * Shared BeanCondition, reached through NEVER, that rejects every bean, null included; the private
 * constructor leaves NEVER as its sole instance.
 */
package com.jalveria.mrw.pace.model.factory;

import com.jalveria.util.condition.BeanCondition;

/**
 * Condition that is never true
 */
public final class NeverCondition implements BeanCondition {

	public static final NeverCondition NEVER = new NeverCondition();
	
	private NeverCondition() {}
	
	@Override
	public boolean isValid(Object bean) {
		return false;
	}
	
}
