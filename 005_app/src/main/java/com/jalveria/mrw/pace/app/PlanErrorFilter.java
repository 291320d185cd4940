package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.errors.AbstractErrorFilter;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * The errors panel's filter, read from a classpath resource (lines "regex = visible|...").
 */
public class PlanErrorFilter extends AbstractErrorFilter {

	private final String resource;

	public PlanErrorFilter(String resource) {
		super(false);
		this.resource = resource;
		initProperties();
	}

	@Override
	public Resource loadFilterResource() {
		return new ClassPathResource(resource);
	}
}
