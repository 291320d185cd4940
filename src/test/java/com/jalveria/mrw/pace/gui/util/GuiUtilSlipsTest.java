package com.jalveria.mrw.pace.gui.util;

import static org.junit.Assert.assertEquals;

import com.jalveria.mrw.pace.gui.util.form.FormBuilder;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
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

	/** After a separator between named columns, the next component starts right after it, not on it. */
	@Test
	public void componentAfterNamedColumnSeparatorDoesNotOverlapIt() {
		FormBuilder builder = new FormBuilder(true, FormBuilder.LABEL_25.withName("A"), FormBuilder.EDIT_50.withName("B"),
				FormBuilder.UNIT_10.withName("C"));
		JComponent separator = builder.addSeparator("title", "A", "B");
		JLabel label = new JLabel();
		builder.add(label);
		FormLayout layout = (FormLayout) builder.getPanel().getLayout();
		CellConstraints separatorCell = layout.getConstraints(separator);
		assertEquals(separatorCell.gridX + separatorCell.gridWidth, layout.getConstraints(label).gridX);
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
