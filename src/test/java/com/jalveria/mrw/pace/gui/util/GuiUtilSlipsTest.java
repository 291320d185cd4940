package com.jalveria.mrw.pace.gui.util;

import static org.junit.Assert.assertEquals;

import com.jalveria.mrw.pace.gui.util.form.FormBuilder;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test per slip mended in the widget layer.
 */
public class GuiUtilSlipsTest {

	@BeforeClass
	public static void context() {
		GuiUtilTestContext.init();
	}

	/** The file chooser mnemonics go to the UIManager keys Swing reads ("...Mnemonic"). */
	@Test
	public void fileChooserMnemonicReachesSwingKey() {
		ResourceUtil.initUIManager();
		assertEquals(KeyEvent.VK_U, UIManager.getLookAndFeelDefaults().get("FileChooser.cancelButtonMnemonic"));
	}

	/** After a glue row, the next component lands in the first content column, not the margin. */
	@Test
	public void addGlueRowContinuesInFirstContentColumn() {
		FormBuilder builder = new FormBuilder(FormBuilder.MARGIN_BORDER, FormBuilder.LABEL_25, FormBuilder.MARGIN_BORDER);
		builder.addGlueRow();
		JLabel label = new JLabel();
		builder.add(label);
		assertEquals(2, ((FormLayout) builder.getPanel().getLayout()).getConstraints(label).gridX);
	}

	/** A disposed wrapper no longer listens to its subject. */
	@Test
	public void disposedWrapperLeavesSubject() {
		ValueHolder subject = new ValueHolder("a");
		SwingSafeValueModelWrapper wrapper = new SwingSafeValueModelWrapper(subject);
		wrapper.cleanupAndDisconnect();
		assertEquals(0, subject.getPropertyChangeListeners("value").length);
	}
}
