package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.ObservableSituationProperty;
import com.jalveria.mrw.pace.model.ObservableSpecProperty;
import com.jalveria.mrw.pace.model.SituationProperty;
import com.jalveria.mrw.pace.model.SpecProperty;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.reflection.AbstractReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.core.util.HierarchicalStreams;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.Map;

import org.springframework.util.ReflectionUtils;

/**
 * Base of the converters writing observable situation and spec properties in the VERSION_2
 * layout (see XStreamNode): attribute v="2", the other fields of the property (owner, parent ...)
 * as usual, then one child per defined situation or spec, named after the enum constant and
 * holding the value itself with its class attribute. An undefined situation or spec is not
 * written; on reading it shares the entry of the defined one again. A null value is an empty
 * child without class attribute.
 */
abstract class AbstractObservablePropertyConverter<E extends Enum<E>> extends AbstractReflectionConverter {

    private static final String VERSION_ATTRIBUTE = "v";
    private static final String VERSION_2 = String.valueOf(XStreamNode.SituationSpecVersion.VERSION_2.getVersion());
    private static final String MAP_FIELD = "map";
    private static final Field SITUATION_VALUE_FIELD = valueField(SituationProperty.class);
    private static final Field SPEC_VALUE_FIELD = valueField(SpecProperty.class);

    private final Class<E> enumType;

    AbstractObservablePropertyConverter(final Mapper mapper, final ReflectionProvider reflectionProvider, final Class<E> enumType) {
        // the map of entries is written by this converter itself
        super(new MapperWrapper(mapper) {
            @Override
            public boolean shouldSerializeMember(final Class definedIn, final String fieldName) {
                if (MAP_FIELD.equals(fieldName) && (ObservableSituationProperty.class.equals(definedIn) || ObservableSpecProperty.class.equals(definedIn))) {
                    return false;
                }
                return super.shouldSerializeMember(definedIn, fieldName);
            }
        }, reflectionProvider);
        this.enumType = enumType;
    }

    private static Field valueField(final Class<?> clazz) {
        final Field field = ReflectionUtils.findField(clazz, "value");
        ReflectionUtils.makeAccessible(field);
        return field;
    }

    /** @return the stored value of an entry, for list entries the list itself, not its read-only view */
    static Object getRawValue(final Object entry) {
        return ReflectionUtils.getField(entry instanceof SituationProperty ? SITUATION_VALUE_FIELD : SPEC_VALUE_FIELD, entry);
    }

    /** sets the value of an entry without events and rebuilds derived state (list views) */
    static void setRawValue(final Object entry, final Object value) {
        ReflectionUtils.setField(entry instanceof SituationProperty ? SITUATION_VALUE_FIELD : SPEC_VALUE_FIELD, entry, value);
        if (entry instanceof SituationProperty) {
            ((SituationProperty<?>) entry).initDone();
        } else {
            ((SpecProperty<?>) entry).initDone();
        }
    }

    /** @return the defined types mapped to their stored values */
    abstract Map<E, Object> getDefinedValues(Object source);

    /** rebuilds the entries from the values read; empty when the file holds the older layout */
    abstract void restore(Object result, Map<E, Object> values);

    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        writer.addAttribute(VERSION_ATTRIBUTE, VERSION_2);
        doMarshal(source, writer, context);
        for (final Map.Entry<E, Object> value : getDefinedValues(source).entrySet()) {
            writer.startNode(value.getKey().name());
            if (value.getValue() != null) {
                writer.addAttribute(mapper.aliasForSystemAttribute("class"), mapper.serializedClass(value.getValue().getClass()));
                context.convertAnother(value.getValue());
            }
            writer.endNode();
        }
    }

    @Override
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        final Object result = instantiateNewInstance(reader, context);
        final Map<E, Object> values = new EnumMap<E, Object>(enumType);
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            final E type = toEnum(reader.getNodeName());
            final String classAttribute = HierarchicalStreams.readClassAttribute(reader, mapper);
            if (type != null) {
                values.put(type, classAttribute == null ? null : context.convertAnother(result, mapper.realClass(classAttribute)));
            } else {
                unmarshalOtherField(reader, context, result, classAttribute);
            }
            reader.moveUp();
        }
        restore(result, values);
        return result;
    }

    private E toEnum(final String nodeName) {
        for (final E constant : enumType.getEnumConstants()) {
            if (constant.name().equals(nodeName)) {
                return constant;
            }
        }
        return null;
    }

    private void unmarshalOtherField(final HierarchicalStreamReader reader, final UnmarshallingContext context, final Object result,
            final String classAttribute) {
        final String fieldName = mapper.realMember(result.getClass(), reader.getNodeName());
        final Field field = reflectionProvider.getFieldOrNull(result.getClass(), fieldName);
        if (field == null) {
            return; // unknown element: ignored
        }
        final Class<?> type = classAttribute == null ? mapper.defaultImplementationOf(field.getType()) : mapper.realClass(classAttribute);
        final Object value = Mapper.Null.class.equals(type) ? null : unmarshallField(context, result, type, field);
        reflectionProvider.writeField(result, fieldName, value, field.getDeclaringClass());
    }

    /**
     * Uses the public no-arg constructor, so the property is complete even for types without a
     * value in the file.
     */
    @Override
    protected Object instantiateNewInstance(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        try {
            return context.getRequiredType().getConstructor().newInstance();
        } catch (final ReflectiveOperationException e) {
            return super.instantiateNewInstance(reader, context);
        }
    }
}
