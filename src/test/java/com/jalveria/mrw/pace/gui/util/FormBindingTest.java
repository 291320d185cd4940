/*
 * Tests binding form fields through a presentation model and building number formatters from
 * resource precision specs, after GuiUtilTestContext.init() has loaded the widget context. The
 * binding test runs on the event dispatch thread. It binds a text field to an Item's name and a
 * BigDecimal field to its amount, then checks that values flow from field to bean and from bean to
 * field. After cleanupAndDisconnect, the field must stop following the bean. The format test
 * compares the parse and print results of the formatters with the given precision specs.
 */
package com.jalveria.mrw.pace.gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalveria.mrw.pace.gui.util.GuiUtilTestContext.EdtCode;
import com.jalveria.mrw.pace.gui.util.GuiUtilTestContext.Item;
import com.jalveria.mrw.pace.gui.util.form.NumberComponentFactory;
import com.jalveria.mrw.pace.gui.util.form.TextComponentFactory;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;

import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Bound form fields through SwingSafePresentationModelImpl, and number formats from the
 * ".precision" resources.
 */
public class FormBindingTest {

	@BeforeClass
	public static void context() {
		GuiUtilTestContext.init();
	}

	@Test
	public void boundFieldsWriteAndFollowTheBeanUntilCleanup() throws Throwable {
		GuiUtilTestContext.onEdt(new EdtCode() {
			public void run() throws Exception {
				Item item = new Item();
				SwingSafePresentationModel<Item> pm = SwingSafePresentationModelImpl.newInstance(item,
						VariableMapUtils.getDefaultVariableMap(), null);
				// The component is named by joining the prefix and the property, giving
				// "item.name".
				JTextComponent text = TextComponentFactory.createOnChangeTextComponent(null, pm, "item.", "name", null, true);
				BigDecimalTextField number = NumberComponentFactory.createBigDecimalComponent(null, pm, "item.", "amount");
				assertEquals("item.name", text.getName());

				text.setText("abc");
				assertEquals("abc", item.getName());
				number.setText("12.5");
				// The formatted field hands its value to the bean only on commitEdit, so setText
				// alone would leave the amount unchanged.
				number.commitEdit();
				// item.amount.precision=N2 rounds to two decimals
				assertEquals(new BigDecimal("12.50"), item.getAmount());

				item.setName("xyz");
				item.setAmount(new BigDecimal("7"));
				assertEquals("xyz", text.getText());
				// compareTo ignores scale, so a value of 7.00 from the field still counts as equal
				// to 7.
				assertEquals(0, new BigDecimal("7").compareTo((BigDecimal) number.getValue()));
				// one shared model per property
				assertEquals(pm.getModel("name"), pm.getModel("name"));

				pm.cleanupAndDisconnect();
				item.setName("after");
				assertEquals("xyz", text.getText());
				// After cleanup the nested property factory no longer has an entry for the item's
				// name.
				assertNull(FactoryUtil.getNestedPropertyFactory().findNestedProperty(item, "name"));
			}
		});
	}

	@Test
	public void precisionSpecGivesTheFormatters() throws Exception {
		// Reads the decimal separator of the default locale, so the printed value matches on any
		// machine.
		char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		// formatter.amount.precision=M(N2);A(-0): a manual and an automatic formatter
		BigDecimalFormatter[] formatters = ResourceUtil.getFormat("formatter.amount");
		assertEquals(2, formatters.length);
		// 1234.567 rounds to two decimals, giving 1234.57.
		assertEquals(new BigDecimal("1234.57"), formatters[0].stringToValue("1234.567"));
		assertEquals("1234" + separator + "50", formatters[0].valueToString(new BigDecimal("1234.5")));
		// The automatic formatter keeps no decimals, so -1234.5 becomes -1235.
		assertEquals(new BigDecimal("-1235"), formatters[1].stringToValue("-1234.5"));
		// no spec of its own: default.precision=3
		assertEquals(new BigDecimal("0.333"), ResourceUtil.getFormat("unknown")[0].stringToValue("0.3333"));
	}
}
