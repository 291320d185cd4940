package com.jalveria.mrw.pace.gui.util.renderers;

import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * Text field UI for {@code BigDecimal} values in table column cells.
 *
 */
public class BigDecimalTableTextUI extends BasicTextFieldUI {
	
}
