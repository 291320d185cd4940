/*
 * Checks that ObservableSafeXStream writes the fields of an @Observable bean without the listeners
 * attached to it and reads the bean back with no listeners. Also checks that
 * TZIgnoringDateConverter writes and parses dates as local wall-clock time.
 */
package com.jalveria.mrw.pace.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.aspects.observable.Observable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class ObservableSafeXStreamTest {

	@Observable
	public static class Bean {
		private String name;
		private int count;

		public void setName(String name) {
			this.name = name;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}

	public static class MarkerListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
		}
	}

	@Test
	public void writesBeanWithoutListenerStateAndReadsItBack() {
		Bean bean = new Bean();
		((JavaBean) bean).addPropertyChangeListener(new MarkerListener());
		((JavaBean) bean).addPropertyChangeListener("name", new MarkerListener());
		bean.setName("n");
		bean.setCount(3);
		ObservableSafeXStream xstream = new ObservableSafeXStream();

		String xml = xstream.toXml(bean);
		Bean read = (Bean) xstream.fromXml(xml);

		// The listener class name is absent from the XML, so neither the general listener nor the
		// named one was written.
		assertFalse(xml, xml.contains("MarkerListener"));
		assertEquals("n", read.name);
		assertEquals(3, read.count);
		// The bean that was read back starts with no listener for all properties.
		assertEquals(0, ((JavaBean) read).getPropertyChangeListeners().length);
	}

	/** The date converter writes local time, not UTC. */
	@Test
	public void dateConverterIgnoresTimeZone() {
		TimeZone saved = TimeZone.getDefault();
		// This zone differs from UTC, so a writer using UTC would show local midnight as a time on
		// the previous day.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
		try {
			Calendar midnight = new GregorianCalendar(2024, Calendar.JANUARY, 15);
			TZIgnoringDateConverter converter = new TZIgnoringDateConverter();
			String text = converter.toString(midnight.getTime());
			assertEquals("2024-01-15 00:00:00.0", text);
			// Parsing the text gives back the same instant, so the round trip is exact within the
			// same default zone.
			assertEquals(midnight.getTime(), converter.fromString(text));
		} finally {
			// Restoring the saved zone keeps later tests from running in the changed zone.
			TimeZone.setDefault(saved);
		}
	}
}
