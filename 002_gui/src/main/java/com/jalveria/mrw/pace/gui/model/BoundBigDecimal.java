/*
 * Presents a decimal value and its manual/automatic flag as one editable object. The object either
 * holds both values itself or reads and writes them through bean properties of another object. A
 * nested Descriptor names the two properties and reaches them with Commons BeanUtils
 * PropertyUtils. As a table column descriptor, it also turns a row object into a BoundBigDecimal
 * and copies an edited one back into the row. Two Descriptor subclasses change only the flag: one
 * pins it to a constant, the other stores its negation. Each accessor of the outer class picks its
 * path by checking whether object is the instance itself.
 */
package com.jalveria.mrw.pace.gui.model;

import com.jalveria.mrw.pace.gui.util.ObservableListTableModel;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.util.Log;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;

import org.apache.commons.beanutils.PropertyUtils;

public class BoundBigDecimal {
	/**
	 * Used only when object is this instance; in bound mode the values live on the bound object
	 * instead.
	 */
	private BigDecimal bigDecimal;
	private boolean manualAutomatic;
	/**
	 * Target of the accessors: set to this by the standalone constructor, otherwise the bean whose
	 * properties hold the values.
	 */
	private Object object;
	private Descriptor descriptor;
	
	/**
	 * Column descriptor that maps two bean properties, the decimal value and the flag, onto one
	 * table cell of type BoundBigDecimal.
	 */
	public static class Descriptor implements ObservableListTableModel.ValidatableCustomPropertyDescriptor {
		private String property;
		private String manualAutomaticProperty;

		public Descriptor(String property, String manualAutomaticProperty) {
			this.property = property;
			this.manualAutomaticProperty = manualAutomaticProperty;
		}

		@Override
		public Class<?> getClazz() {
			return BoundBigDecimal.class;
		}
		
		@Override
		public boolean isEditable() {
			return true;
		}
		
		@Override
		public String getColumnId(String name) {
			// Joins the given name and the value property with a dot before conversion, so name
			// "price" and property "amount" pass "price.amount" to convertToFieldName.
			return ResourceUtil.convertToFieldName(name
					+ "." + this.property);
		}

		@Override
		public Object getValue(Object rowObject) {
			// Each call returns a fresh wrapper bound to the row, so reads and writes on it go
			// straight to the row's properties.
			return new BoundBigDecimal(rowObject, this);
		}

		@Override
		public void setValue(Object anObject, Object aValue) {
			// Reads both values from the edited wrapper, which may be standalone, and writes them
			// onto the row through a wrapper bound to it. The value is written before the flag, so
			// a flag write that throws, such as a fixed-flag descriptor refusing a change, leaves
			// the new value already written.
			BoundBigDecimal newValues = (BoundBigDecimal) aValue;
			BoundBigDecimal object = (BoundBigDecimal) getValue(anObject);
			Log.debug(this, "Values becomes : "
					+ object.getBigDecimal() + " to "
					+ newValues.getBigDecimal() + " and "
					+ object.getManualAutomatic() + " to "
					+ newValues.getManualAutomatic());
			object.setBigDecimal(newValues.getBigDecimal());
			object.setManualAutomatic(newValues
					.getManualAutomatic());
		}

		@Override
		public boolean isForColumnProperty(String property) {
			// True when the name matches either property; with a null flag property only the value
			// property can match, since equals(null) is false.
			if (property.equals(this.property)
					|| property.equals(this.manualAutomaticProperty))
				return true;
			else
				return false;
		}
		
		@Override
		public void validate(PropertyDescriptor[] descriptors, Class<?> clz) {
			// A value property name containing a dot skips the lookup check, so "a.b" passes even
			// when getPropertyDescriptor finds nothing for it.
			boolean nestedProperty = property.contains(".");
			PropertyDescriptor pd = ObservableListTableModel.getPropertyDescriptor(descriptors,
					this.property);
			if (!nestedProperty && pd == null)
				throw new IllegalArgumentException("property "
						+ this.property + " not found in object of class "
						+ clz);

			// The flag property is checked only when one is set, and only when neither name
			// contains a dot.
			if (manualAutomaticProperty != null) {
				PropertyDescriptor manualAutomaticPd = ObservableListTableModel.getPropertyDescriptor(
						descriptors, this.manualAutomaticProperty);
				if (!nestedProperty && !manualAutomaticProperty.contains(".")
						&& manualAutomaticPd == null)
					throw new IllegalArgumentException("property "
							+ this.manualAutomaticProperty
							+ " not found in object of class " + clz);
			}
		}


		public String getProperty() {
			return property;
		}

		public String getManualAutomaticProperty() {
			return manualAutomaticProperty;
		}

		public BigDecimal getPropertyValue(Object bean) {
			try {
				// Casts the property to BigDecimal; any failure, including a wrong type or a
				// runtime exception from the getter, is rethrown as a RuntimeException naming the
				// property and the bean's class.
				return (BigDecimal) PropertyUtils.getProperty(bean,
						getProperty());
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (ClassCastException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (RuntimeException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			}
		}

		public boolean getManualAutomaticValue(Object bean) {
			try {
				// Only Boolean.TRUE counts as set, so a null or non-Boolean property value reads
				// as false.
				return Boolean.TRUE.equals(PropertyUtils.getProperty(bean,
						getManualAutomaticProperty()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (ClassCastException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			} catch (RuntimeException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (bean == null ? null : bean.getClass()), e);
			}
		}

		public void setPropertyValue(Object aBean, BigDecimal aValue) {
			try {
				// Unlike the getters, this catches only the three checked reflection exceptions;
				// runtime exceptions from the setter pass through unwrapped.
				PropertyUtils.setProperty(aBean, getProperty(), aValue);
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (aBean == null ? null : aBean.getClass()), e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (aBean == null ? null : aBean.getClass()), e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (aBean == null ? null : aBean.getClass()), e);
			}
		}

		public void setManualAutomaticValue(Object aBean, Boolean aValue) {
			try {
				PropertyUtils.setProperty(aBean, getManualAutomaticProperty(),
						aValue);
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (aBean == null ? null : aBean.getClass()), e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (aBean == null ? null : aBean.getClass()), e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Property : " + getProperty()
						+ " on " + (aBean == null ? null : aBean.getClass()), e);
			}
		}
	}
	
	/**
	 * Descriptor with no flag property: the flag is a constant, and writes must leave it
	 * unchanged.
	 */
	public static class DescriptorFixedManualAutomatic extends Descriptor{
		private boolean manualAutomaticValue;
		
		public DescriptorFixedManualAutomatic(String property, boolean manualAutomaticValue) {
			super(property, null);
			this.manualAutomaticValue = manualAutomaticValue;
		}

		@Override
		public boolean getManualAutomaticValue(Object bean) {
			return manualAutomaticValue;
		}
		
		@Override
		public void setManualAutomaticValue(Object aBean, Boolean aValue) {
			// Accepts only the fixed value: with a fixed true, setting true does nothing, while
			// false or null throws, since Boolean.valueOf(true).equals(null) is false.
			if(!Boolean.valueOf(manualAutomaticValue).equals(aValue))
				throw new UnsupportedOperationException("setManualAutomaticValue should not change the manualAutomatic value (from "+manualAutomaticValue+" to "+aValue+") for a fixedManualAutomatic");
		}
	}

	/**
	 * Descriptor for a bean whose stored flag is the opposite of the one shown.
	 */
	public static class DescriptorInvertManualAutomatic extends Descriptor {
		public DescriptorInvertManualAutomatic(String property, String manualAutomaticProperty) {
			super(property, manualAutomaticProperty);
		}

		@Override
		public boolean getManualAutomaticValue(Object bean) {
			// Example: a stored false reads as true, and a missing or null property, which reads
			// as false, shows as true.
			return !super.getManualAutomaticValue(bean);
		}
		
		@Override
		public void setManualAutomaticValue(Object aBean, Boolean aValue) {
			// Null is written as null instead of being negated, which avoids unboxing it;
			// otherwise setting true stores false.
			if(aValue==null)
				super.setManualAutomaticValue(aBean, null);
			else
				super.setManualAutomaticValue(aBean, !aValue);
		}
	}
	
	public BoundBigDecimal(BigDecimal bigDecimal, boolean manualAutomatic){
		// Builds a descriptor naming this class's own value and flag properties. Object is then
		// pointed at this instance before the setters run, because with a null object they would
		// hand a null bean to the descriptor.
		this(null, "bigDecimal", "manualAutomatic");
		this.object=this;
		setBigDecimal(bigDecimal);
		setManualAutomatic(manualAutomatic);
		
	}
	
	public BoundBigDecimal(Object object, String bigDecimalProperty, String manualAutomaticProperty){
		this(object, new Descriptor(bigDecimalProperty, manualAutomaticProperty));
	}
	
	public BoundBigDecimal(Object object, Descriptor descriptor){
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
	
	public BigDecimal getBigDecimal() {
		// The check uses identity, not equals: only this exact instance counts as standalone, and
		// any other object, even another BoundBigDecimal, is read through the descriptor.
		if(object==this)
			return bigDecimal;
		else
			return descriptor.getPropertyValue(object);
	}

	public boolean getManualAutomatic() {
		if(object==this)
			return manualAutomatic;
		else
			return descriptor.getManualAutomaticValue(object);
	}

	public void setBigDecimal(BigDecimal bigDecimal) {
		if(object==this)
			this.bigDecimal = bigDecimal;
		else
			descriptor.setPropertyValue(object, bigDecimal);
	}

	public void setManualAutomatic(Boolean manualAutomatic) {
		if(object==this)
			this.manualAutomatic = manualAutomatic;
		else
			descriptor.setManualAutomaticValue(object, manualAutomatic);
	}

}
