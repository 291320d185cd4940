/*
 * Tests the model of a Spring context built from `spring.xml`, without the GUI. `startContext`
 * builds the context only if it is not yet there and creates one shared `PlanFile`. `newTask` adds
 * tasks to that file. The tests check the task rate looked up by category, the cost and total
 * computed from hours, and how the project's state and the project factory set up and reset the
 * SECOND situation and scenario values. All tests add to the same file, so totals are compared as
 * differences.
 */
package com.jalveria.mrw.pace.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalveria.mrw.pace.app.PlanFile;
import com.jalveria.mrw.pace.app.model.enums.PlanCategory;
import com.jalveria.mrw.pace.model.UndefinedFileType;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.util.ApplicationContextHelper;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start's model through its own spring.xml: the lookup table, computed properties,
 * situations and scenarios set up and reset by the factories.
 */
public class PlanModelTest {

	private static PlanFile file;

	@BeforeClass
	public static void startContext() {
		// Points `user.home` at the system temp directory before the context starts.
		System.setProperty("user.home", System.getProperty("java.io.tmpdir"));
		// Another test class in the same JVM may have built the context already; building it only
		// once keeps one set of beans.
		if (!ApplicationContextHelper.isContextInitialised()) {
			ApplicationContextHelper.initApplicationContext(new String[] { "classpath:/spring.xml" });
		}
		file = FactoryUtil.getFactory(PlanFile.class).createObject(UndefinedFileType.instance());
	}

	/**
	 * Each new task is added to the shared file, so the file's totals include every task made by
	 * earlier tests.
	 */
	private static PlanTask newTask(PlanCategory category, String hours) {
		PlanTask task = FactoryUtil.getFactory(PlanTask.class).createObject(UndefinedFileType.instance());
		task.setCategory(category);
		task.setHours(new BigDecimal(hours));
		file.getTasks().add(task);
		return task;
	}

	/** A task's rate is read from the def(LOOKUP) table by its category; a category without a row takes the default row. */
	@Test
	public void rateIsLookedUpByCategory() {
		PlanTask task = newTask(PlanCategory.DESIGN, "1");
		// `compareTo` ignores scale, so a rate of 90.00 equals 90; DESIGN reads 90. SUPPORT has no
		// row of its own and reads the default row's 50.
		assertEquals(0, new BigDecimal("90").compareTo(task.getRate()));
		task.setCategory(PlanCategory.SUPPORT);
		assertEquals(0, new BigDecimal("50").compareTo(task.getRate()));
	}

	/** The computed cost of a task and the plan's totals follow edits. */
	@Test
	public void computedPropertiesFollowEdits() {
		PlanTask task = newTask(PlanCategory.BUILD, "10");
		// BUILD at 10 hours costs 700, a rate of 70. At 12 hours it costs 840, and the file's
		// total grows by the 2 × 70 = 140 difference.
		assertEquals(0, new BigDecimal("700").compareTo(task.getCost()));
		BigDecimal total = file.getTotalCost();
		task.setHours(new BigDecimal("12"));
		assertEquals(0, new BigDecimal("840").compareTo(task.getCost()));
		assertEquals(0, total.add(new BigDecimal("140")).compareTo(file.getTotalCost()));
	}

	/** The project's state sets up and resets the SECOND situation of its members; scenarios of the budget. */
	@Test
	public void secondSituationAndScenariosAreSetUpAndReset() {
		PlanProject project = file.getProject();
		PlanMemberFactory memberFactory = (PlanMemberFactory) FactoryUtil.getFactory(PlanMember.class);
		PlanMember kept = memberFactory.createObject(UndefinedFileType.instance());
		PlanMember dropped = memberFactory.createObject(UndefinedFileType.instance());
		// Both members exist in the INITIAL situation, and only `kept` has hours (1).
		project.getMembers().add(SituationType.INITIAL, kept);
		project.getMembers().add(SituationType.INITIAL, dropped);
		kept.getHours().setValue(SituationType.INITIAL, BigDecimal.ONE);

		// Setting the project to CHANGED sets up the SECOND situation of its members. In SECOND,
		// one member is added, one is removed through the factory and `kept` gets 10 hours.
		project.setState(SituationState.CHANGED);
		assertTrue(project.getMembers().isDefined(SituationType.SECOND));
		PlanMember added = memberFactory.createObject(UndefinedFileType.instance());
		project.getMembers().add(SituationType.SECOND, added);
		memberFactory.removeObject(SituationType.SECOND, dropped);
		kept.setState(SituationState.CHANGED);
		kept.getHours().setValue(SituationType.SECOND, BigDecimal.TEN);
		assertEquals(SituationState.ADDED, added.getState());
		assertEquals(SituationState.REMOVED, dropped.getState());
		// The SECOND list still holds 2 members after one add and one remove, and `kept`'s INITIAL
		// hours stay 1, so SECOND values are kept apart from INITIAL.
		assertEquals(2, project.getMembers().getValue(SituationType.SECOND).size());
		assertEquals(BigDecimal.ONE, kept.getHours().getValue(SituationType.INITIAL));

		// Back to UNCHANGED, SECOND is no longer defined: reading it gives the 2 INITIAL members,
		// the removed member is UNCHANGED again and the added one has no project.
		project.setState(SituationState.UNCHANGED);
		assertFalse(project.getMembers().isDefined(SituationType.SECOND));
		assertEquals(2, project.getMembers().getValue(SituationType.SECOND).size());
		assertEquals(SituationState.UNCHANGED, dropped.getState());
		assertEquals(null, added.getProject());

		PlanProjectFactory projectFactory = (PlanProjectFactory) FactoryUtil.getFactory(PlanProject.class);
		project.getBudget().setValue(SpecType.CURRENT_STATE, new BigDecimal("1000"));
		// The scenario starts from the current state's budget of 1000. Setting 1500 on SCENARIO_1
		// leaves the current state at 1000, and after the reset SCENARIO_1 is undefined and reads
		// 1000 again.
		projectFactory.initScenario(project, SpecType.SCENARIO_1);
		project.getBudget().setValue(SpecType.SCENARIO_1, new BigDecimal("1500"));
		assertEquals(new BigDecimal("1000"), project.getBudget().getValue(SpecType.CURRENT_STATE));
		projectFactory.resetScenario(project, SpecType.SCENARIO_1);
		assertFalse(project.getBudget().isDefined(SpecType.SCENARIO_1));
		assertEquals(new BigDecimal("1000"), project.getBudget().getValue(SpecType.SCENARIO_1));
	}
}
