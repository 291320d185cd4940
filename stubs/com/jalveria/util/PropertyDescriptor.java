/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * An immutable pair of a root object and a bean property path on it, such as
 * (order, "customer.address.city") or (item, "amount.situation(INITIAL).value"). The path is cut
 * into levels at the dots outside () and []; "" is the root itself (0 levels). The values along
 * the path are read anew on every call, so the answers follow the beans.
 * <p>
 * Two descriptors are equal when they have the same root (identity) and the same path.
 */
public class PropertyDescriptor {

	private final Object object;

	private final String propertyName;

	/** the levels of the path */
	private final List<String> segments;

	public PropertyDescriptor(Object object, String propertyName) {
		this.object = object;
		this.propertyName = propertyName;
		this.segments = StringUtils.isEmpty(propertyName) ? Collections.<String> emptyList()
			: Collections.unmodifiableList(PropertyNameUtil.splitIncludeIndexes(propertyName));
	}

	private static PropertyDescriptor create(Object object, List<String> segments) {
		return new PropertyDescriptor(object, StringUtils.join(segments.iterator(), '.'));
	}

	/**
	 * @return the root object
	 */
	@SuppressWarnings("unchecked")
	public <T> T getObject() {
		return (T) object;
	}

	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * @return the number of levels of the path, 0 for ""
	 */
	public int getLevels() {
		return segments.size();
	}

	/**
	 * @return the first level of the path ("amount" of "amount.situation(INITIAL).value"), "" for ""
	 */
	public String getFirstPropertyName() {
		return segments.isEmpty() ? "" : segments.get(0);
	}

	/**
	 * @return the value at the end of the path; null when it or a link on the way is null
	 * @throws IllegalArgumentException when a level cannot be read
	 */
	public Object getPropertyValue() {
		Object value = object;
		for (String segment : segments) {
			if (value == null) {
				return null;
			}
			value = read(value, segment);
		}
		return value;
	}

	/**
	 * Simplifies as far as the values allow: the longest part of the path (at most all levels but
	 * the last) whose values are all non-null is split off.
	 *
	 * @return never null: [0] = (root, the part split off), whose getLevels() tells how many
	 *         levels were split off; [1] = (the value there, the rest of the path). When nothing
	 *         can be split off, [0] = (root, "") and [1] = this.
	 */
	public PropertyDescriptor[] simplify() {
		Object[] values = readValues(getLevels() - 1);
		int levels = 0;
		while (levels + 1 < values.length && values[levels + 1] != null) {
			levels++;
		}
		return split(levels, values[levels]);
	}

	/**
	 * Splits off the first levels of the path.
	 *
	 * @return [0] = (root, the first levels), [1] = (the value there, the rest); [(root, ""), this]
	 *         for 0 levels; null when no level would be left or a value on the way is null
	 */
	public PropertyDescriptor[] simplify(int levels) {
		if (levels < 0 || levels >= getLevels()) {
			return null;
		}
		Object[] values = readValues(levels);
		for (Object value : values) {
			if (value == null) {
				return null;
			}
		}
		return split(levels, values[levels]);
	}

	/**
	 * Splits off the path up to the deepest object on it that is a stopType and none of the
	 * excludeTypes, looking at most levels deep (-1: all levels but the last).
	 *
	 * @return never null: [0] = (root, the part split off), [1] = (that object, the rest); when no
	 *         such object is found, [(root, ""), this]
	 */
	public PropertyDescriptor[] simplify(int levels, Class<?> stopType, Class<?>[] excludeTypes) {
		int maxLevels = getLevels() - 1;
		if (levels >= 0 && levels < maxLevels) {
			maxLevels = levels;
		}
		Object[] values = readValues(maxLevels);
		int found = 0;
		for (int i = 1; i < values.length && values[i] != null; i++) {
			if (stopType.isInstance(values[i]) && !isInstanceOfOne(values[i], excludeTypes)) {
				found = i;
			}
		}
		return split(found, values[found]);
	}

	/**
	 * Puts a descriptor of an object on this path in front: when child's root is the value of this
	 * path or of a part of it (the deepest such part is taken; "" is the root), the result is
	 * (this root, that part + "." + child's path).
	 *
	 * @return the joined descriptor, or null when child's root is not on this path
	 */
	public PropertyDescriptor join(PropertyDescriptor child) {
		Object[] values = readValues(getLevels());
		for (int i = values.length - 1; i >= 0; i--) {
			if (values[i] != null && values[i] == child.object) {
				List<String> joined = new ArrayList<String>(segments.subList(0, i));
				joined.addAll(child.segments);
				return create(object, joined);
			}
		}
		return null;
	}

	/**
	 * Drops every section of the path that leads back to an object met before on it:
	 * (a, "b.parent.c") with a.b.parent == a gives (a, "c").
	 *
	 * @return the descriptor without cycles (this when there are none)
	 */
	public PropertyDescriptor removeCycles() {
		List<String> kept = new ArrayList<String>(getLevels());
		List<Object> chain = new ArrayList<Object>(getLevels());
		chain.add(object);
		boolean changed = false;
		for (int i = 0; i < segments.size(); i++) {
			String segment = segments.get(i);
			Object value = i < segments.size() - 1 ? readOrNull(chain.get(chain.size() - 1), segment) : null;
			if (value == null) {
				// the last level, or no object to follow: the rest stays as it is
				kept.addAll(segments.subList(i, segments.size()));
				break;
			}
			int earlier = indexOfIdentical(chain, value);
			if (earlier >= 0) {
				kept.subList(earlier, kept.size()).clear();
				chain.subList(earlier + 1, chain.size()).clear();
				changed = true;
			} else {
				kept.add(segment);
				chain.add(value);
			}
		}
		return changed ? create(object, kept) : this;
	}

	/**
	 * @return (root, this path + "." + childPath)
	 */
	public PropertyDescriptor getDescriptorForChild(String childPath) {
		if (StringUtils.isEmpty(childPath)) {
			return new PropertyDescriptor(object, propertyName);
		}
		if (segments.isEmpty()) {
			return new PropertyDescriptor(object, childPath);
		}
		return new PropertyDescriptor(object, propertyName + "." + childPath);
	}

	/**
	 * @return (root, the shortest part of the path whose value is null), where that part is
	 *         shorter than the whole path; null when every value before the last level is set
	 * @throws IllegalArgumentException when a level cannot be read
	 */
	public PropertyDescriptor getDescriptorForFirstNull() {
		Object value = object;
		for (int i = 0; i < segments.size() - 1; i++) {
			value = read(value, segments.get(i));
			if (value == null) {
				return create(object, segments.subList(0, i + 1));
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PropertyDescriptor)) {
			return false;
		}
		PropertyDescriptor other = (PropertyDescriptor) obj;
		return object == other.object && ObjectUtils.equals(propertyName, other.propertyName);
	}

	@Override
	public int hashCode() {
		return 31 * System.identityHashCode(object) + ObjectUtils.hashCode(propertyName);
	}

	@Override
	public String toString() {
		String root = object == null ? "null" : object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object));
		return root + ":" + propertyName;
	}

	private PropertyDescriptor[] split(int levels, Object value) {
		if (levels == 0) {
			return new PropertyDescriptor[] { new PropertyDescriptor(object, ""), this };
		}
		return new PropertyDescriptor[] { create(object, segments.subList(0, levels)),
			create(value, segments.subList(levels, segments.size())) };
	}

	/**
	 * @return the root and the values of the first levels (at most levels, at most all levels);
	 *         after a null, or a level that cannot be read, the rest stays null
	 */
	private Object[] readValues(int levels) {
		int count = Math.max(0, Math.min(levels, getLevels()));
		Object[] values = new Object[count + 1];
		values[0] = object;
		for (int i = 1; i <= count && values[i - 1] != null; i++) {
			values[i] = readOrNull(values[i - 1], segments.get(i - 1));
		}
		return values;
	}

	private static Object readOrNull(Object bean, String segment) {
		try {
			return read(bean, segment);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Reads one level. A list index past the end reads as null.
	 */
	private static Object read(Object bean, String segment) {
		try {
			return PropertyUtils.getProperty(bean, segment);
		} catch (NestedNullException e) {
			return null;
		} catch (IndexOutOfBoundsException e) {
			return null;
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Property " + segment + " cannot be read on " + bean, e);
		} catch (InvocationTargetException e) {
			throw new IllegalArgumentException("Property " + segment + " cannot be read on " + bean, e);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("Property " + segment + " cannot be read on " + bean, e);
		}
	}

	private static int indexOfIdentical(List<Object> list, Object value) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == value) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isInstanceOfOne(Object value, Class<?>[] types) {
		if (types != null) {
			for (Class<?> type : types) {
				if (type.isInstance(value)) {
					return true;
				}
			}
		}
		return false;
	}
}
