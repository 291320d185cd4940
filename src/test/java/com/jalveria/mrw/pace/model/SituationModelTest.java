/*
 * Checks the factories of the test model, and the metadata and variable-map helpers they use,
 * within the context TestModelContext starts. One test looks at what createObject sets up on a
 * TestItem. Another looks at how VariableMapUtils interns and parses situation and spec maps, and
 * the third at how PropertyUsedCondition joins prefixes.
 */
package com.jalveria.mrw.pace.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalveria.mrw.pace.io.testmodel.TestFactories.TestItemFactory;
import com.jalveria.mrw.pace.io.testmodel.TestItem;
import com.jalveria.mrw.pace.io.testmodel.TestModelContext;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.AbstractObjectFactory;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.model.factory.PropertyUsedCondition;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.mrw.pace.model.metadata.ObservableSituationPropertyDetails;
import com.jalveria.mrw.pace.model.metadata.PaceObjectMetadataProvider;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

/**
 * Factories of the test model (paceio/pace-io-test.xml) and the situation/spec rules they drive.
 */
public class SituationModelTest {

	private AbstractObjectFactory<TestItem> factory;

	@Before
	public void setUp() {
		TestModelContext.start();
		// The factory for TestItem is expected to be the TestItemFactory of this context, which
		// the first test checks.
		factory = FactoryUtil.getFactory(TestItem.class);
	}

	@Test
	public void factoryCreatesObjectWithFileTypeAndChildren() {
		assertTrue(factory instanceof TestItemFactory);
		TestItem item = factory.createObject(UndefinedFileType.instance());

		// The factory remembers the file type each object was created with.
		assertSame(UndefinedFileType.instance(), factory.getObjectFileType(item));
		assertTrue(item.getChildObjects().contains(item.getPrice()));
		assertFalse(item.getChildObjects().contains(item.getPartner())); // IgnoreDirty
		// partner is the only field marked IgnoreDirty, so exactly one object is ignored.
		assertEquals(1, item.getIgnoredObjects().size());
		// A metadata path addresses one situation as situation(SECOND).value, and the type found
		// there is price's BigDecimal.
		assertEquals(BigDecimal.class, PaceObjectMetadataProvider.getTypeDetails("price.situation(SECOND).value", TestItem.class).getType());
		assertEquals(TestItem.class, ((ObservableSituationPropertyDetails) PaceObjectMetadataProvider.getTypeDetails("partner", TestItem.class)).getValueType().getType());
	}

	@Test
	public void variableMapsAreInternedPerSituationAndSpec() {
		// A null map is completed to the shared default instance rather than to a new map.
		assertSame(VariableMapUtils.getDefaultVariableMap(), VariableMapUtils.completeVariableMap(null));
		// A map naming a scenario spec converts to the interned CURRENT_STATE map of the same
		// situation, so the two are the same instance and not merely equal.
		assertSame(VariableMapUtils.getVariableMap(SituationType.INITIAL, SpecType.CURRENT_STATE),
				VariableMapUtils.convertToValidVariableMap(VariableMapUtils.getVariableMap(SituationType.INITIAL, SpecType.SCENARIO_1)));
		// Situation and spec are both parsed from one property path, while a path without
		// situation(...) yields null.
		assertEquals(SituationType.SECOND, VariableMapUtils.getSituationType(VariableMapUtils.getVariableMapForProperty("a.situation(SECOND).value.spec(SCENARIO_2).value")));
		assertEquals(SpecType.SCENARIO_2, VariableMapUtils.getSpecType(VariableMapUtils.getVariableMapForProperty("a.situation(SECOND).value.spec(SCENARIO_2).value")));
		assertNull(VariableMapUtils.getSituationType(VariableMapUtils.getVariableMapForProperty("a.b")));
	}

	/** slip: a twice prefixed condition lost the dot between the prefixes */
	@Test
	public void prefixesAreJoinedWithADot() {
		// The condition starts with prefix b, so withPrefix("a") puts a in front and gives a.b.
		PropertyUsedCondition<TestItem> condition = new PropertyUsedCondition<TestItem>(factory, "b", "x", null);

		assertEquals("a.b", condition.withPrefix("a").getPrefix());
	}
}
