/*
 * Maps spec properties to and from one XML child per SpecType. getDefinedValues writes only the
 * spec types the property reports as defined. restore gives CURRENT_STATE and every type read its
 * own new entry, and points each remaining type at the CURRENT_STATE entry. It writes that map by
 * reflection and then applies the values. Unlike situations, the shared entry is always
 * CURRENT_STATE, which gets its own entry even when no value for it was read.
 */
package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.ObservableSituationSpecReferenceProperty;
import com.jalveria.mrw.pace.model.ObservableSpecListProperty;
import com.jalveria.mrw.pace.model.ObservableSpecProperty;
import com.jalveria.mrw.pace.model.ObservableSpecReferenceProperty;
import com.jalveria.mrw.pace.model.SpecProperty;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.EnumMap;
import java.util.Map;

/**
 * Writes ObservableSpecProperty and its subclasses in the VERSION_2 layout:
 * &lt;CURRENT_STATE class=".."&gt;value&lt;/CURRENT_STATE&gt;[&lt;SCENARIO_1 ..&gt;][&lt;SCENARIO_2 ..&gt;].
 * Reference properties get their values back through setValue, so their addReference hooks run.
 */
public class ObservableSpecPropertyConverter extends AbstractObservablePropertyConverter<SpecType> {

    public ObservableSpecPropertyConverter(final Mapper mapper, final ReflectionProvider reflectionProvider) {
        // SpecType lets the base unmarshal tell spec children apart from the property's other
        // fields.
        super(mapper, reflectionProvider, SpecType.class);
    }

    @Override
    public boolean canConvert(final Class type) {
        return type != null && ObservableSpecProperty.class.isAssignableFrom(type);
    }

    @Override
    Map<SpecType, Object> getDefinedValues(final Object source) {
        final ObservableSpecProperty<?> property = (ObservableSpecProperty<?>) source;
        final Map<SpecType, Object> values = new EnumMap<SpecType, Object>(SpecType.class);
        // Only the types that getDefinedSpecTypes reports become children; all others are left out
        // of the file.
        for (final SpecType specType : property.getDefinedSpecTypes()) {
            values.put(specType, getRawValue(property.getSpec(specType)));
        }
        return values;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    void restore(final Object result, final Map<SpecType, Object> values) {
        final ObservableSpecProperty property = (ObservableSpecProperty) result;
        // An empty map means no child was named after a SpecType, so the entries came from a map
        // field instead.
        if (values.isEmpty()) {
            property.initDone(); // older layout: the map was read as a field
            return;
        }
        final Map<SpecType, SpecProperty<?>> map = new EnumMap<SpecType, SpecProperty<?>>(SpecType.class);
        // Sharing types read map.get(CURRENT_STATE), which relies on CURRENT_STATE coming before
        // them in SpecType's declaration order. Example: if only SCENARIO_1 was read,
        // CURRENT_STATE and SCENARIO_1 get new entries and SCENARIO_2 shares the CURRENT_STATE
        // entry.
        for (final SpecType specType : SpecType.values()) {
            if (values.containsKey(specType) || SpecType.CURRENT_STATE.equals(specType)) {
                map.put(specType, newEntry(property, specType));
            } else {
                map.put(specType, map.get(SpecType.CURRENT_STATE)); // shares the current state
            }
        }
        // The map is written before any value is applied, so the values below go into these new
        // entries.
        reflectionProvider.writeField(property, "map", map, ObservableSpecProperty.class);
        for (final Map.Entry<SpecType, Object> value : values.entrySet()) {
            if (property instanceof ObservableSpecReferenceProperty) {
                // Only the types read get a value; types sharing CURRENT_STATE see its value
                // through the shared entry.
                property.setValue(value.getKey(), value.getValue());
            } else {
                setRawValue(map.get(value.getKey()), value.getValue());
            }
        }
    }

    private static SpecProperty<?> newEntry(final ObservableSpecProperty<?> property, final SpecType specType) {
        // Subclasses are checked before the base type; the spec reference type nested in
        // ObservableSituationSpecReferenceProperty gets that class's own entry type.
        if (property instanceof ObservableSpecListProperty) {
            return new ObservableSpecListProperty.SpecListProperty<Object>(specType);
        } else if (property instanceof ObservableSpecReferenceProperty) {
            return new ObservableSpecReferenceProperty.SpecReferenceProperty<Object>(specType);
        } else if (property instanceof ObservableSituationSpecReferenceProperty.ObservableSpecReferenceProperty) {
            return new ObservableSituationSpecReferenceProperty.SpecReferenceProperty<Object>(specType);
        }
        return new SpecProperty<Object>(specType);
    }
}
