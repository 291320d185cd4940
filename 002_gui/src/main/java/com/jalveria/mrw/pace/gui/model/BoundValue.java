/*
 * Holds a single value with a manual/automatic flag. The pair lives either in the instance itself
 * or in two bean properties of another object, read and written through Commons BeanUtils
 * PropertyUtils. The nested Descriptor names the two properties and performs the reflective
 * access, wrapping reflection failures in RuntimeExceptions that name the property and the bean's
 * class. Each outer accessor checks whether object is this instance and either uses its own fields
 * or delegates to the descriptor with the bound object.
 */
package com.jalveria.mrw.pace.gui.model;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

public class BoundValue {
	private Object value;
	private boolean manualAutomatic;
	/**
	 * This instance after the standalone constructor, otherwise the bean holding the value and
	 * flag properties. setObject and setDescriptor can rebind it later, which changes where later
	 * calls read and write.
	 */
	private Object object;
	private Descriptor descriptor;
	
	public static class Descriptor {
		private String valueProperty;
		private String manualAutomaticProperty;

		public Descriptor(String valueProperty, String manualAutomaticProperty) {
			this.valueProperty = valueProperty;
			this.manualAutomaticProperty = manualAutomaticProperty;
		}

		public String getValueProperty() {
			return valueProperty;
		}

		public String getManualAutomaticProperty() {
			return manualAutomaticProperty;
		}

		public Object getValue(Object bean) {
			try {
				// No cast is applied, so the property comes back with whatever type the bean
				// holds; any exception, runtime ones included, is rewrapped with the property
				// name.
				return PropertyUtils.getProperty(bean,
						getValueProperty());
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Property : " + getValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Property : " + getValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Property : " + getValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (ClassCastException e) {
				throw new RuntimeException("Property : " + getValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (RuntimeException e) {
				throw new RuntimeException("Property : " + getValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			}
		}

		public boolean getManualAutomatic(Object bean) {
			try {
				// Reads false for null or any non-Boolean property value.
				return Boolean.TRUE.equals(PropertyUtils.getProperty(bean,
						getManualAutomaticProperty()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Property : " + getManualAutomaticProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Property : " + getManualAutomaticProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Property : " + getManualAutomaticProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (ClassCastException e) {
				throw new RuntimeException("Property : " + getManualAutomaticProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (RuntimeException e) {
				throw new RuntimeException("Property : " + getManualAutomaticProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			}
		}

		public void setValue(Object aBean, Object aValue) {
			try {
				// Runtime exceptions from the bean's setter are not caught and reach the caller
				// unwrapped.
				PropertyUtils.setProperty(aBean, getValueProperty(),
						aValue);
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Property : " + getValueProperty()
						+ " on " + (aBean == null ? null : aBean.getClass()), e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Property : " + getValueProperty()
						+ " on " + (aBean == null ? null : aBean.getClass()), e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Property : " + getValueProperty()
						+ " on " + (aBean == null ? null : aBean.getClass()), e);
			}
		}

		public void setManualAutomatic(Object aBean, Boolean aValue) {
			try {
				PropertyUtils.setProperty(aBean, getManualAutomaticProperty(),
						aValue);
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Property : " + getManualAutomaticProperty()
						+ " on " + (aBean == null ? null : aBean.getClass()), e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Property : " + getManualAutomaticProperty()
						+ " on " + (aBean == null ? null : aBean.getClass()), e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Property : " + getManualAutomaticProperty()
						+ " on " + (aBean == null ? null : aBean.getClass()), e);
			}
		}
	}
	
	public BoundValue(Object value, boolean manualAutomatic){
		// Object is set to this right after the descriptor, so the two setters below store into
		// the fields; in the other order they would call the descriptor with a null bean.
		this(null, new Descriptor("value", "manualAutomatic"));
		this.object=this;
		setValue(value);
		setManualAutomatic(manualAutomatic);
		
	}
	
	public BoundValue(Object object, Descriptor descriptor){
		this.object=object;
		this.descriptor=descriptor;
	}
	
	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Descriptor getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(Descriptor descriptor) {
		this.descriptor = descriptor;
	}
	
	public Object getValue() {
		// Uses identity, so another BoundValue passed as object is accessed through its properties
		// rather than treated as standalone.
		if(object==this)
			return value;
		else
			return descriptor.getValue(object);
	}

	public boolean getManualAutomatic() {
		if(object==this)
			return manualAutomatic;
		else
			return descriptor.getManualAutomatic(object);
	}

	public void setValue(Object value) {
		if(object==this)
			this.value = value;
		else
			descriptor.setValue(object, value);
	}

	public void setManualAutomatic(Boolean manualAutomatic) {
		if(object==this)
			this.manualAutomatic = manualAutomatic;
		else
			descriptor.setManualAutomatic(object, manualAutomatic);
	}

}
