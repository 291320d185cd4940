/*
 * Maps situation properties to and from one XML child per SituationType. getDefinedValues collects
 * the stored value of each defined situation for writing. restore takes the values the base
 * unmarshal read and builds a fresh entry map: one new entry per situation read, with every other
 * situation pointing at one of those entries. It writes that map into the property by reflection
 * and only then applies the values. For spec reference properties nested in situations,
 * restoreSpecReferences replays the spec values afterwards.
 */
package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.ObservableSituationListProperty;
import com.jalveria.mrw.pace.model.ObservableSituationProperty;
import com.jalveria.mrw.pace.model.ObservableSituationReferenceProperty;
import com.jalveria.mrw.pace.model.ObservableSituationSpecProperty;
import com.jalveria.mrw.pace.model.ObservableSituationSpecReferenceProperty;
import com.jalveria.mrw.pace.model.ObservableSpecProperty;
import com.jalveria.mrw.pace.model.SituationProperty;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.EnumMap;
import java.util.Map;

/**
 * Writes ObservableSituationProperty and its subclasses in the VERSION_2 layout:
 * &lt;INITIAL class=".."&gt;value&lt;/INITIAL&gt;[&lt;SECOND ..&gt;]. Reference properties get
 * their values back through setValue, so their addReference hooks run.
 */
public class ObservableSituationPropertyConverter extends AbstractObservablePropertyConverter<SituationType> {

    public ObservableSituationPropertyConverter(final Mapper mapper, final ReflectionProvider reflectionProvider) {
        // SituationType lets the base unmarshal tell situation children apart from the property's
        // other fields.
        super(mapper, reflectionProvider, SituationType.class);
    }

    @Override
    public boolean canConvert(final Class type) {
        // isAssignableFrom accepts every subclass, and a null type is refused before the call.
        return type != null && ObservableSituationProperty.class.isAssignableFrom(type);
    }

    @Override
    Map<SituationType, Object> getDefinedValues(final Object source) {
        final ObservableSituationProperty<?> property = (ObservableSituationProperty<?>) source;
        final Map<SituationType, Object> values = new EnumMap<SituationType, Object>(SituationType.class);
        for (final SituationType situationType : SituationType.values()) {
            // Only defined situations get a child element, written in the enum's declaration order
            // because EnumMap keeps it.
            if (property.isDefined(situationType)) {
                values.put(situationType, getRawValue(property.getSituation(situationType)));
            }
        }
        return values;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    void restore(final Object result, final Map<SituationType, Object> values) {
        // A raw type is used so values read as Object can be passed to setValue.
        final ObservableSituationProperty property = (ObservableSituationProperty) result;
        // An empty map means no child was named after a SituationType, so the entries came from a
        // map field instead.
        if (values.isEmpty()) {
            property.initDone(); // older layout: the map was read as a field
            return;
        }
        // New entries are made for the property's subclass by newEntry, so list, reference and
        // spec properties get matching entry types.
        final Map<SituationType, SituationProperty<?>> map = new EnumMap<SituationType, SituationProperty<?>>(SituationType.class);
        for (final SituationType situationType : values.keySet()) {
            map.put(situationType, newEntry(property, situationType));
        }
        for (final SituationType situationType : SituationType.values()) {
            if (!map.containsKey(situationType)) {
                // values is known not to be empty here, so the first created entry in declaration
                // order exists. Example: if only INITIAL was read, SECOND gets the very same entry
                // object as INITIAL.
                map.put(situationType, map.values().iterator().next()); // shares the defined one
            }
        }
        // The map is written before any value is applied, so the values below go into these new
        // entries.
        reflectionProvider.writeField(property, "map", map, ObservableSituationProperty.class);
        for (final Map.Entry<SituationType, Object> value : values.entrySet()) {
            // Only situations read get a value; a situation that shares an entry sees it through
            // that shared entry.
            if (property instanceof ObservableSituationReferenceProperty) {
                property.setValue(value.getKey(), value.getValue());
            } else {
                // setRawValue sets the value without events and calls initDone on the entry.
                setRawValue(map.get(value.getKey()), value.getValue());
            }
        }
        // This runs after every situation value is in place, so the spec values are read from the
        // restored situation values.
        if (property instanceof ObservableSituationSpecReferenceProperty) {
            restoreSpecReferences((ObservableSituationSpecReferenceProperty) property, values);
        }
    }

    /** sets each spec value again through the property, so its addReference hooks run */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void restoreSpecReferences(final ObservableSituationSpecReferenceProperty property, final Map<SituationType, Object> values) {
        for (final Map.Entry<SituationType, Object> value : values.entrySet()) {
            final ObservableSpecProperty<?> specProperty = (ObservableSpecProperty<?>) value.getValue();
            for (final SpecType specType : specProperty.getDefinedSpecTypes()) {
                final Object specValue = specProperty.getValue(specType);
                if (specValue != null) {
                    // The entry is cleared without events first, so the following setValue starts
                    // from null and not from the value already stored.
                    setRawValue(specProperty.getSpec(specType), null);
                    property.setValue(value.getKey(), specType, specValue);
                }
            }
        }
    }

    private static SituationProperty<?> newEntry(final ObservableSituationProperty<?> property, final SituationType situationType) {
        // Subclasses are checked before the base type, and any other property falls back to a
        // plain SituationProperty.
        if (property instanceof ObservableSituationListProperty) {
            return new ObservableSituationListProperty.SituationListProperty<Object>(situationType);
        } else if (property instanceof ObservableSituationReferenceProperty) {
            return new ObservableSituationReferenceProperty.SituationReferenceProperty<Object>(situationType);
        } else if (property instanceof ObservableSituationSpecProperty) {
            return new ObservableSituationSpecProperty.SituationSpecProperty<Object>(situationType);
        }
        return new SituationProperty<Object>(situationType);
    }
}
