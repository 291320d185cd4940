package com.jalveria.mrw.pace.io.testmodel;

import com.jalveria.mrw.pace.model.factory.AbstractObjectFactory;
import com.jalveria.mrw.pace.model.factory.AbstractSituationObjectFactory;

/** The factory beans of the test model (testFileFactory, testItemFactory). */
public final class TestFactories {
	private TestFactories() {
	}

	public static class TestFileFactory extends AbstractObjectFactory<TestFile> {
		@Override
		public TestFile newInstance() {
			return new TestFile();
		}
	}

	/** SECOND situation of the price follows the item's state. */
	public static class TestItemFactory extends AbstractSituationObjectFactory<TestItem> {
		@Override
		public TestItem newInstance() {
			return new TestItem();
		}

		@Override
		protected String[] getSituationProperties() {
			return new String[] { "price" };
		}
	}
}
