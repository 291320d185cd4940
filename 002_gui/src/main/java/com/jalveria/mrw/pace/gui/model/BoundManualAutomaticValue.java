/*
 * Pairs a manually entered value, an automatically derived value and a flag choosing between them.
 * These are held either in the instance itself or in three bean properties of another object. The
 * nested Descriptor names the three properties and reads or writes them on a bean with Commons
 * BeanUtils PropertyUtils, wrapping reflection failures in a RuntimeException that names the
 * property and the bean's class. The outer accessors check whether object is this instance and
 * either use the local fields or delegate to the descriptor with the bound object. Only the manual
 * value and the flag can be written; the automatic value is read-only here.
 */
package com.jalveria.mrw.pace.gui.model;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

public class BoundManualAutomaticValue {
	/**
	 * These local fields are used only while object is this instance.
	 */
	private Object manualValue;
	private Object automaticValue;
	private boolean manualAutomatic;
	private Object object;
	private Descriptor descriptor;
	
	/**
	 * Holds the three property names; it offers getters and setters for the manual value and the
	 * flag, but only a getter for the automatic value.
	 */
	public static class Descriptor {
		private String manualValueProperty;
		private String automaticValueProperty;
		private String manualAutomaticProperty;

		public Descriptor(String manualValueProperty, String automaticValueProperty, String manualAutomaticProperty) {
			this.manualValueProperty = manualValueProperty;
			this.automaticValueProperty = automaticValueProperty;
			this.manualAutomaticProperty = manualAutomaticProperty;
		}

		public String getManualValueProperty() {
			return manualValueProperty;
		}

		public String getAutomaticValueProperty() {
			return automaticValueProperty;
		}

		public String getManualAutomaticProperty() {
			return manualAutomaticProperty;
		}

		public Object getManualValue(Object bean) {
			try {
				// Returns the property as found, with no cast; any failure, runtime ones included,
				// becomes a RuntimeException carrying the property name and the bean class.
				return PropertyUtils.getProperty(bean,
						getManualValueProperty());
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Property : " + getManualValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Property : " + getManualValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Property : " + getManualValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (ClassCastException e) {
				throw new RuntimeException("Property : " + getManualValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (RuntimeException e) {
				throw new RuntimeException("Property : " + getManualValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			}
		}

		public Object getAutomaticValue(Object bean) {
			try {
				return PropertyUtils.getProperty(bean,
						getAutomaticValueProperty());
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Property : " + getAutomaticValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Property : " + getAutomaticValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Property : " + getAutomaticValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (ClassCastException e) {
				throw new RuntimeException("Property : " + getAutomaticValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (RuntimeException e) {
				throw new RuntimeException("Property : " + getAutomaticValueProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			}
		}

		public boolean getManualAutomatic(Object bean) {
			try {
				// A null or non-Boolean property reads as false; only Boolean.TRUE gives true.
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

		public void setManualValue(Object aBean, Object aValue) {
			try {
				// Only checked reflection exceptions are wrapped here; runtime exceptions from the
				// bean's setter propagate as thrown.
				PropertyUtils.setProperty(aBean, getManualValueProperty(),
						aValue);
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Property : " + getManualValueProperty()
						+ " on " + (aBean == null ? null : aBean.getClass()), e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Property : " + getManualValueProperty()
						+ " on " + (aBean == null ? null : aBean.getClass()), e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Property : " + getManualValueProperty()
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
	
	public BoundManualAutomaticValue(Object manualValue, Object automaticValue, boolean manualAutomatic){
		// The descriptor names this class's own properties. Object is set to this before the
		// setters run, so they store into the local fields instead of passing a null bean to the
		// descriptor.
		this(null, new Descriptor("manualValue", "automaticValue", "manualAutomatic"));
		this.object=this;
		// Assigned directly because no setter exists for the automatic value.
		this.automaticValue=automaticValue;
		setManualValue(manualValue);
		setManualAutomatic(manualAutomatic);
		
	}
	
	public BoundManualAutomaticValue(Object object, Descriptor descriptor){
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
	
	public Object getManualValue() {
		// Identity comparison decides the mode: only this exact instance is standalone, and any
		// other object is read through the descriptor.
		if(object==this)
			return manualValue;
		else
			return descriptor.getManualValue(object);
	}
	
	public Object getAutomaticValue() {
		if(object==this)
			return automaticValue;
		else
			return descriptor.getAutomaticValue(object);
	}

	public boolean getManualAutomatic() {
		if(object==this)
			return manualAutomatic;
		else
			return descriptor.getManualAutomatic(object);
	}

	public void setManualValue(Object manualValue) {
		if(object==this)
			this.manualValue = manualValue;
		else
			descriptor.setManualValue(object, manualValue);
	}

	/**
	 * In bound mode the Boolean is handed to the descriptor as is; in standalone mode it is
	 * unboxed into the primitive field.
	 */
	public void setManualAutomatic(Boolean manualAutomatic) {
		if(object==this)
			this.manualAutomatic = manualAutomatic;
		else
			descriptor.setManualAutomatic(object, manualAutomatic);
	}

}
