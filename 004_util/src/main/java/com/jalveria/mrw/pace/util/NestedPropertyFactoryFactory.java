/*
 * Spring factory bean that creates the shared NestedPropertyFactory with the configured fire
 * handler.
 */
package com.jalveria.mrw.pace.util;

import com.jalveria.aspects.observable.BeforeAndAfterFireHandler;

import org.springframework.beans.factory.FactoryBean;

public class NestedPropertyFactoryFactory implements FactoryBean<Object> {

	private BeforeAndAfterFireHandler beforeAndAfterFireHandler = null;

	public NestedPropertyFactoryFactory() {
		super();
	}

	public NestedPropertyFactoryFactory(BeforeAndAfterFireHandler beforeAndAfterFireHandler) {
		super();
		this.beforeAndAfterFireHandler = beforeAndAfterFireHandler;
	}

	@Override
	public Object getObject() throws Exception {
		// Each call replaces the static instance; isSingleton returning true lets the container
		// call it once.
		return NestedPropertyFactory.initInstance(beforeAndAfterFireHandler);
	}

	@Override
	public Class<?> getObjectType() {
		return NestedPropertyFactory.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}
}
