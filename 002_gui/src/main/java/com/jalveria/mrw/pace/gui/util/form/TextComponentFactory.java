/*
 * Static factory for Swing text fields, text areas and formatted fields, each bound through
 * JGoodies Bindings to a value model taken from a SwingSafePresentationModel. The short overloads
 * fill in defaults (null suffix, enabled or editable true) and delegate to longer ones. The longer
 * overloads resolve variables in the property name and fetch its model. Each builds the component
 * name as the tab's form prefix (empty when tab is null), then the trimmed prefix, the resolved
 * property name and the trimmed suffix, and passes it to ResourceUtil together with the tab.
 * limitTextArea and createDescriptionScrollPane fix a text area's width in columns and turn it red
 * when its text grows past the allowed row count.
 */
package com.jalveria.mrw.pace.gui.util.form;

import com.jalveria.mrw.pace.gui.tab.DefaultTab;
import com.jalveria.mrw.pace.gui.util.ApplicationVersionAdapter;
import com.jalveria.mrw.pace.gui.util.FormattedTextField;
import com.jalveria.mrw.pace.gui.util.MaximumLengthDocument;
import com.jalveria.mrw.pace.gui.util.PaceJScrollPane;
import com.jalveria.mrw.pace.gui.util.PaceTextArea;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.gui.util.SwingSafePresentationModel;
import com.jalveria.util.SoundUtil;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.value.ValueModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;
import javax.swing.text.PlainDocument;

import org.apache.commons.lang.StringUtils;

public class TextComponentFactory {

	/**
	 * The private constructor prevents instances; every member is static.
	 */
	private TextComponentFactory() {
		// non-public constructor
	}

	public static JTextArea createTextArea(DefaultTab<?> tab,
	    SwingSafePresentationModel<?> presentationModel, String prefix,
	    String propertyName) {
		return createTextArea(tab, presentationModel, prefix, propertyName, null);
	}

	public static JTextArea createTextArea(DefaultTab<?> tab,
	    SwingSafePresentationModel<?> presentationModel, String prefix,
	    String propertyName, String suffix) {
		return createTextArea(tab, presentationModel, prefix, propertyName, suffix,
		    true);
	}

	public static JTextArea createTextArea(DefaultTab<?> tab,
	    SwingSafePresentationModel<?> presentationModel, String prefix,
	    String propertyName, String suffix, boolean enabled) {
		// Naming example: form prefix "tab.", prefix " x ", property "name" and a null suffix give
		// "tab.xname", because trimToEmpty turns null into "" and strips the spaces.
		String resolvePropertyName = presentationModel
		    .resolveVariables(propertyName);
		return createTextArea(tab, presentationModel.getModel(resolvePropertyName, false),
		    new StringBuilder(String.valueOf(tab == null ? "" : tab.getFormPrefix()))
		        .append(StringUtils.trimToEmpty(prefix)).append(resolvePropertyName)
		        .append(StringUtils.trimToEmpty(suffix)).toString(),
		    enabled);
	}

	public static JTextArea createTextArea(DefaultTab<?> tab,
	    SwingSafePresentationModel<?> presentationModel, String prefix,
	    String propertyName, String suffix, boolean enabled,
	    int rows) {
		JTextArea textArea = createTextArea(tab, presentationModel, prefix, propertyName, suffix,
		    enabled);
		// A zero-width empty border wraps an etched border, replacing whatever border the area
		// had, before the row count is applied.
		textArea.setBorder(new CompoundBorder(BorderFactory
				.createEmptyBorder(0, 0, 0, 0), BorderFactory.createEtchedBorder()));
		textArea.setRows(rows);
		return textArea;
	}
	
	public static JTextArea createTextArea(DefaultTab<?> tab, ValueModel valueModel,
	    String componentName, boolean enabled) {
		JTextArea textArea = new PaceTextArea();
		// The third argument true makes the binding commit to the model when focus is lost, not on
		// every keystroke.
		Bindings.bind(textArea, valueModel, true);
		ResourceUtil.initComponentName(textArea, componentName);
		ResourceUtil.initComponent(textArea, tab);
		// The flag sets both editable and enabled, so a false value both greys the area out and
		// blocks typing.
		textArea.setEditable(enabled);
		textArea.setEnabled(enabled);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		return textArea;
	}

	public static JTextComponent createTextComponent(DefaultTab<?> tab,
	    SwingSafePresentationModel<?> presentationModel, String prefix,
	    String propertyName, String suffix) {
		return createTextComponent(tab, presentationModel, prefix, propertyName, suffix,
		    true);
	}

	public static JTextComponent createTextComponent(DefaultTab<?> tab,
	    SwingSafePresentationModel<?> presentationModel, String prefix,
	    String propertyName, String suffix,
	    boolean editable) {
		String resolvePropertyName = presentationModel
		    .resolveVariables(propertyName);
		// Unlike the text-area path, this path fetches the model through the one-argument getModel
		// overload.
		return createTextComponent(tab, presentationModel.getModel(resolvePropertyName),
		    new StringBuilder(String.valueOf(tab == null ? "" : tab.getFormPrefix()))
		        .append(StringUtils.trimToEmpty(prefix)).append(resolvePropertyName)
		        .append(StringUtils.trimToEmpty(suffix)).toString(),
		    editable);
	}

	public static JTextComponent createTextComponent(DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModel,
			String prefix, String propertyName, String suffix,
	    int maxLength) {
		return createTextComponent(tab, presentationModel, prefix, propertyName, suffix,
				true, maxLength);
	}

	public static JTextComponent createTextComponent(DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModel,
			String prefix, String propertyName, String suffix,
	    boolean enabled, int maxLength) {
		JTextComponent textComponent = createTextComponent(tab, presentationModel, prefix, propertyName,
		    suffix, enabled);
		// The length-limited document receives the field's current text when it replaces the
		// existing document, so text already shown is kept.
		textComponent.setDocument(new MaximumLengthDocument(maxLength, textComponent.getText()));
		return textComponent;
	}

	public static JTextComponent createTextComponent(DefaultTab<?> tab, ValueModel valueModel,
	    String componentName, boolean editable) {
		JTextComponent textComponent = BasicComponentFactory
		    .createTextField(valueModel);
		ResourceUtil.initComponentName(textComponent, componentName);
		ResourceUtil.initComponent(textComponent, tab);
		textComponent.setEditable(editable);
		// Focusability follows editable, so read-only fields are skipped when tabbing through the
		// form.
		textComponent.setFocusable(editable);
		textComponent.setEnabled(editable);
		return textComponent;
	}
	
	public static JTextComponent createOnChangeTextComponent(DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModel, String prefix,
	    String propertyName, String suffix, boolean enabled) {
		JTextField textComponent = new JTextField();
		String resolvePropertyName = presentationModel
		    .resolveVariables(propertyName);
		ResourceUtil.initComponentName(textComponent, new StringBuilder(
		    String.valueOf(tab == null ? "" : tab.getFormPrefix()))
		    .append(StringUtils.trimToEmpty(prefix)).append(resolvePropertyName)
		    .append(StringUtils.trimToEmpty(suffix)).toString());
		ResourceUtil.initComponent(textComponent, tab);
		SwingSafePresentationModel.SwingSafeValueModel valueModel = presentationModel.getModel(resolvePropertyName, false);
		// The binding uses false here, so the model is updated as the text changes instead of when
		// focus is lost.
		Bindings.bind(textComponent, valueModel, false);
		textComponent.setEnabled(enabled);
		return textComponent;
	}

	public static JTextComponent createTextComponent(DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModel,
			String prefix, String propertyName) {
		return createTextComponent(tab, presentationModel, prefix, propertyName, true);
	}

	public static JTextComponent createTextComponent(DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModel,
			String prefix, String propertyName, boolean editable) {
		return createTextComponent(tab, presentationModel, prefix, propertyName, null, editable);
	}

	/**
	 * This method dereferences tab, so a null tab throws NullPointerException. The property name
	 * is used as given, without variable resolution. The adapter is registered as a disposable on
	 * the tab, and the field is always disabled.
	 */
	public static JTextComponent createApplicationVersionComponent(DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModel,
			String prefix, String propertyName) {
		ApplicationVersionAdapter applicationVersionModel = new ApplicationVersionAdapter(
				presentationModel.getModel(propertyName));
		tab.addDisposable(applicationVersionModel);
		JTextField applicationVersionComponent = BasicComponentFactory
				.createTextField(applicationVersionModel);
		ResourceUtil.initComponentName(applicationVersionComponent,
				new StringBuilder(String.valueOf(tab.getFormPrefix())).append(StringUtils.trimToEmpty(prefix)).append(propertyName)
						.toString());
		ResourceUtil.initComponent(applicationVersionComponent, tab);
		applicationVersionComponent.setEnabled(false);
		return applicationVersionComponent;
	}

	public static JPanel limitTextArea(final JTextArea txtArea, int columns, int rows) {
		//within this component, the 'W' character can be used as a metric for the column width
		if(txtArea instanceof PaceTextArea) {
			((PaceTextArea) txtArea).setColumnWidthChar('W');
		}
		// A negative rows value leaves the area's row count unchanged and disables the overflow
		// check below.
		if(rows > -1) {
			txtArea.setRows(rows);
		}
		// limit the number of columns
		txtArea.setColumns(columns);

		JPanel txtPanel = new JPanel();
		txtPanel.setLayout(new BorderLayout());
		// With BorderLayout, the area at WEST keeps its preferred width and the empty CENTER panel
		// absorbs any extra width, so the column limit holds.
		txtPanel.add(txtArea, BorderLayout.WEST);
		JPanel fillPanel = new JPanel();
		txtPanel.add(fillPanel, BorderLayout.CENTER);



		FontMetrics metrics = txtArea.getFontMetrics(txtArea.getFont());
		// metrics gives pixel values for the current font
        int rowHeight = metrics.getHeight(); // total height of a single row
		Insets insets = txtArea.getInsets(); // margins around the text area

		// Example: 4 rows at a row height of 16 with insets of 2 at the top and 2 at the bottom
		// give 4*16+2+2 = 68 pixels. The value is computed even when rows is -1, but it is only
		// used inside the branch below.
		final int height = (rows * rowHeight) + insets.top + insets.bottom;
		if(rows > -1) {
			// marks the text area red when its content exceeds the allowed number of rows
			final DocumentListener listener = new DocumentListener() {

				@Override
				public void removeUpdate(DocumentEvent e) {
					checkSizeLater();
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					checkSizeLater();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					checkSizeLater();
				}

				public void checkSizeLater() {
					// The check runs on a later event-dispatch cycle, after the current document
					// event has finished, rather than inside the listener callback.
					SwingUtilities.invokeLater(
							new Runnable() {
								@Override
								public void run() {
									checkSize();
								}
							});
				}

				final void checkSize() {
					Dimension preferredSize = txtArea.getPreferredSize();
					// The area's preferred height is compared with the allowed height: above it
					// the background turns red, otherwise it turns white.
					if (preferredSize.height > height) {
						txtArea.setBackground(Color.RED);
					} else if (preferredSize.height <= height) {
						txtArea.setBackground(Color.WHITE);
					}
				}
			};
			txtArea.getDocument().addDocumentListener(listener);
			// One check is queued at creation so that text already in the area is flagged. The
			// null event is never read by the listener.
			SwingUtilities.invokeLater(
					new Runnable() {
						@Override
						public void run() {
							listener.changedUpdate(null);
						}
					});
		}
		return txtPanel;
	}

	public static JFormattedTextField createFormattedTextComponent(DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModel, String prefix, String propertyName, String suffix,
			boolean enabled, JFormattedTextField.AbstractFormatter formatter, PlainDocument document) {
		// The caller supplies the formatter and document. The binding uses Bindings' two-argument
		// form.
		JFormattedTextField textComponent = new FormattedTextField(formatter, document);
		final String resolvePropertyName = presentationModel.resolveVariables(propertyName);
		Bindings.bind(textComponent,
				presentationModel.getModel(resolvePropertyName, false));
		ResourceUtil.initComponentName(textComponent,
				new StringBuilder(String.valueOf(tab == null ? "" : tab.getFormPrefix()))
				.append(StringUtils.trimToEmpty(prefix)).append(resolvePropertyName)
		        .append(StringUtils.trimToEmpty(suffix)).toString());
		ResourceUtil.initComponent(textComponent, tab);
		textComponent.setEnabled(enabled);
		return textComponent;
	}

	public static JFormattedTextField createFormattedTextComponent(DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModel, String prefix, String propertyName, String suffix,
			boolean enabled, String mask, String placeHolder, String validCharacters) {
		JFormattedTextField textComponent = new JFormattedTextField();
		// If the mask is invalid, MaskFormatter throws ParseException. The method then beeps,
		// prints the stack trace and returns the field without a name, binding or enabled state.
		// On success, the formatter is installed before the field is bound.
		try {
			final MaskFormatter formatter = new MaskFormatter(
					mask);
			formatter.setValidCharacters(validCharacters);
			formatter.setPlaceholder(placeHolder);
			formatter.install(textComponent);
			final String resolvePropertyName = presentationModel.resolveVariables(propertyName);
			ResourceUtil.initComponentName(textComponent,
					new StringBuilder(String.valueOf(tab == null ? "" : tab.getFormPrefix()))
					.append(StringUtils.trimToEmpty(prefix)).append(resolvePropertyName)
			        .append(StringUtils.trimToEmpty(suffix)).toString());
			ResourceUtil.initComponent(textComponent, tab);
			SwingSafePresentationModel.SwingSafeValueModel valueModel = presentationModel.getModel(resolvePropertyName, false);
			Bindings.bind(textComponent, valueModel, false);
			textComponent.setEnabled(enabled);
		} catch (ParseException e) {
			SoundUtil.beep();
			e.printStackTrace();
		}
		return textComponent;
	}

	public static PaceJScrollPane createDescriptionScrollPane(DefaultTab<?> tab, SwingSafePresentationModel<?> presentationModel, String property, int height) {
		return createDescriptionScrollPane(tab, presentationModel, property, height, 0, 0);
	}
	
	/**
	 * When limitWidth is 0 or less, the area goes straight into the scroll pane. Otherwise
	 * limitTextArea wraps it, using limitWidth as columns and limitHeight as rows, and horizontal
	 * scrolling is turned off. The two-argument overload passes 0 for both values, so it never
	 * wraps. For example, a height of 120 gives minimum and preferred sizes of 20 by 120.
	 */
	public static PaceJScrollPane createDescriptionScrollPane(DefaultTab<?> tab, SwingSafePresentationModel<?> presentationModel, String property, int height, int limitWidth, int limitHeight) {
		final String empty = "";
		JTextArea textArea = TextComponentFactory.createTextArea(tab, presentationModel, empty, property);
		PaceJScrollPane scrollPane;
		if(limitWidth > 0) {
			final JPanel panel = TextComponentFactory.limitTextArea(textArea, limitWidth, limitHeight);
			scrollPane = new PaceJScrollPane(panel);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		} else {
			scrollPane = new PaceJScrollPane(textArea);
		}
		scrollPane.setMinimumSize(new Dimension(20, height));
		scrollPane.setPreferredSize(new Dimension(20, height));
		return scrollPane;
	}

}
