package com.jalveria.mrw.pace.model.metadata;

import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSituationProperty;
import com.jalveria.mrw.pace.model.ObservableSpecProperty;
import com.jalveria.mrw.pace.model.SituationProperty;
import com.jalveria.mrw.pace.model.SpecProperty;
import com.jalveria.mrw.pace.model.dirty.IgnoreDirty;
import com.jalveria.mrw.pace.model.dirty.ParentDirty;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.core.ResolvableType;
import org.springframework.util.ReflectionUtils;

/**
 * Reflective metadata of pace objects. The properties of a class are its non-static fields and
 * those of its superclasses (AspectJ, synthetic and transient fields excepted). A property is a
 * parent property when the field or its getter carries ParentDirty, and an ignore property when
 * it carries IgnoreDirty. Metadata is built on first use and cached per class; classes are never
 * instantiated for it.
 */
public class PaceObjectMetadataProvider {

	private static final PaceObjectMetadataProvider INSTANCE = new PaceObjectMetadataProvider();

	private final Map<Class<?>, PaceObjectMetadata> metadataCache = new ConcurrentHashMap<Class<?>, PaceObjectMetadata>();

	private PaceObjectMetadataProvider() {
	}

	public static PaceObjectMetadataProvider getInstance() {
		return INSTANCE;
	}

	public PaceObjectMetadata getMetadata(Class<?> clazz) {
		PaceObjectMetadata metadata = metadataCache.get(clazz);
		if (metadata == null) {
			metadata = createMetadata(clazz);
			metadataCache.put(clazz, metadata);
		}
		return metadata;
	}

	/**
	 * @return the current non-null values of all properties of obj that are neither parent nor
	 *         ignore properties
	 */
	public List<Object> getChildObjects(AbstractPaceObject obj) {
		List<Object> children = new ArrayList<Object>();
		for (PropertyDetails property : getMetadata(obj.getClass()).getPropertyDetails().values()) {
			if (!property.isParentProperty() && !property.isIgnoreProperty()) {
				Object value = ReflectionUtils.getField(property.getField(), obj);
				if (value != null) {
					children.add(value);
				}
			}
		}
		return children;
	}

	/**
	 * Resolves a dotted property path on a class. Segments may be field names, indexed names
	 * (name[3]), situation(X), spec(Y) and value.
	 */
	public static TypeDetails getTypeDetails(String propertyPath, Class<?> clazz) {
		TypeDetails details = new TypeDetails(clazz);
		for (String segment : StringUtils.split(propertyPath, '.')) {
			details = getDetailsOfProperty(segment, details);
		}
		return details;
	}

	/**
	 * @return the details of one path segment on owner
	 * @throws IllegalArgumentException when owner has no such property
	 */
	public static TypeDetails getDetailsOfProperty(String segment, TypeDetails owner) {
		String name = segment;
		int indexStart = segment.indexOf('[');
		if (indexStart >= 0) {
			name = segment.substring(0, indexStart);
		}
		TypeDetails details;
		if (name.startsWith("situation(") && owner instanceof ObservableSituationPropertyDetails) {
			details = new EntryDetails(SituationProperty.class, ((ObservableSituationPropertyDetails) owner).getValueType());
		} else if (name.startsWith("spec(") && owner instanceof ObservableSpecPropertyDetails) {
			details = new EntryDetails(SpecProperty.class, ((ObservableSpecPropertyDetails) owner).getValueType());
		} else if ("value".equals(name) && owner instanceof EntryDetails) {
			details = ((EntryDetails) owner).valueType;
		} else {
			details = createTypeDetails(resolveProperty(name, owner));
		}
		if (indexStart >= 0) {
			if (details instanceof ListDetails) {
				details = ((ListDetails) details).getElementType();
			} else if (details.getResolvableType().isArray()) {
				details = createTypeDetails(details.getResolvableType().getComponentType());
			} else {
				throw new IllegalArgumentException("Property " + name + " of " + owner + " is not indexed");
			}
		}
		return details;
	}

	static TypeDetails createTypeDetails(ResolvableType type) {
		Class<?> rawType = type.toClass();
		if (ObservableSituationProperty.class.isAssignableFrom(rawType)) {
			return new ObservableSituationPropertyDetails(type);
		} else if (ObservableSpecProperty.class.isAssignableFrom(rawType)) {
			return new ObservableSpecPropertyDetails(type);
		} else if (List.class.isAssignableFrom(rawType)) {
			return new ListDetails(type);
		}
		return new TypeDetails(type);
	}

	/** A SituationProperty or SpecProperty entry, reached by situation(X) or spec(Y). */
	private static final class EntryDetails extends TypeDetails {
		private final TypeDetails valueType;

		private EntryDetails(Class<?> entryClass, TypeDetails valueType) {
			super(entryClass);
			this.valueType = valueType;
		}
	}

	private static ResolvableType resolveProperty(String name, TypeDetails owner) {
		Field field = findPropertyField(owner.getType(), name);
		if (field != null) {
			return ResolvableType.forField(field, owner.getResolvableType());
		}
		// bean properties without a field of their own
		java.beans.PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(owner.getType(), name);
		if (descriptor != null && descriptor.getReadMethod() != null) {
			return ResolvableType.forMethodReturnType(descriptor.getReadMethod(), owner.getType());
		}
		throw new IllegalArgumentException("Property " + name + " not found on " + owner);
	}

	private static Field findPropertyField(Class<?> clazz, String name) {
		for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
			for (Field field : current.getDeclaredFields()) {
				if (field.getName().equals(name) && isProperty(field)) {
					return field;
				}
			}
		}
		return null;
	}

	private static boolean isProperty(Field field) {
		int modifiers = field.getModifiers();
		return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic() && !field.getName().startsWith("ajc$");
	}

	private PaceObjectMetadata createMetadata(Class<?> clazz) {
		LinkedList<Class<?>> hierarchy = new LinkedList<Class<?>>();
		for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
			hierarchy.addFirst(current);
		}
		ResolvableType classType = ResolvableType.forClass(clazz);
		Map<String, PropertyDetails> properties = new LinkedHashMap<String, PropertyDetails>();
		// superclasses first, so a field of a subclass replaces a hidden one of the same name
		for (Class<?> current : hierarchy) {
			for (Field field : current.getDeclaredFields()) {
				if (isProperty(field)) {
					ReflectionUtils.makeAccessible(field);
					properties.put(field.getName(), new PropertyDetails(field, createTypeDetails(ResolvableType.forField(field, classType)),
							isAnnotated(clazz, field, ParentDirty.class), isAnnotated(clazz, field, IgnoreDirty.class)));
				}
			}
		}
		return new PaceObjectMetadata(properties);
	}

	private static boolean isAnnotated(Class<?> clazz, Field field, Class<? extends Annotation> annotation) {
		if (field.isAnnotationPresent(annotation)) {
			return true;
		}
		String capitalized = StringUtils.capitalize(field.getName());
		for (String getter : new String[] { "get" + capitalized, "is" + capitalized }) {
			Method method = ReflectionUtils.findMethod(clazz, getter);
			if (method != null && method.isAnnotationPresent(annotation)) {
				return true;
			}
		}
		return false;
	}
}
