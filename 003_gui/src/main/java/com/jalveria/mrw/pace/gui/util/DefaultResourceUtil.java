/*
 * Reads display resources for Swing components and actions from ResourceHelper and applies them.
 * Each lookup appends a suffix such as ".label", ".shortDescription", ".smallIcon", ".precision"
 * or ".mnemonic" to a component or action name, and most text lookups go through the static
 * getMessage, which falls back to the name or to a default when the key is missing. initComponent
 * checks the component's runtime type and can run several of its blocks for one component. It also
 * attaches shared stateless key listeners to text fields and, on request, to combo boxes. Number
 * formats are parsed from ".precision" text into BigDecimalFormatter objects, and the "default"
 * format is cached in a static field.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.ApplicationIconsFactory;
import com.jalveria.util.Log;
import com.jalveria.util.ResourceHelper;
import com.jidesoft.swing.MultilineLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;

public class DefaultResourceUtil<M> implements AbstractResourceUtil<M> {
    /**
     * Cache of the formatters parsed from "default.precision", filled on first use by
     * getDefaultFormatter and shared by all instances; it holds an empty list when that key is
     * missing.
     */
    private static List<BigDecimalFormatter>          defaultFormatter;

    /**
     * This small internal listener cleans the given combo box, if the DEL key
     * is pressed.
     */
    private static final class ComboBoxCleaner extends KeyAdapter {
        /**
         * Holding any of Shift, Ctrl or Alt turns the shortcut off, so only a bare Delete clears
         * the selection; other modifier bits are not checked.
         */
        private static final int MASK = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK;

        @Override
        public void keyPressed(final KeyEvent e) {
            if (!(e.getComponent() instanceof JComboBox<?>)) {
                return;
            }
            final JComboBox<?> comboBox = (JComboBox<?>) e.getComponent();
            if (comboBox.isEnabled() && (e.getKeyCode() == KeyEvent.VK_DELETE)
                    && ((e.getModifiersEx() & MASK) == 0)) {
                // Index -1 clears the selection, and an open popup is hidden so the list does not
                // stay open after the clear.
                comboBox.setSelectedIndex(-1);
                if (comboBox.isPopupVisible()) {
                    comboBox.hidePopup();
                }
            }
        }
    }

    /**
     * Commits a text field's edit when Enter is pressed without Shift, Ctrl or Alt; initComponent
     * adds one shared instance to each JTextField it sets up.
     */
    private static final class TextFieldCommitter extends KeyAdapter {
        private static final int MASK = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK;

        @Override
        public void keyPressed(final KeyEvent e) {
            if (!(e.getComponent() instanceof JTextField)) {
                return;
            }
            final JTextField textField = (JTextField) e.getComponent();
            // Enter without modifiers commits the text: focus moves on, which commits it, and
            // comes back to the field.
            if (textField.isEnabled() && (e.getKeyCode() == KeyEvent.VK_ENTER)
                    && ((e.getModifiersEx() & MASK) == 0)) {
                textField.transferFocus();
                textField.requestFocus();
            }
        }
    }

    /**
     * The listener holds no state, so this single instance serves all combo boxes; because it is
     * always the same object, makeComboBoxSelectionDeletable can find it in the listener list and
     * makeComboBoxSelectionUndeletable can remove it.
     */
    private static final ComboBoxCleaner COMBOBOX_CLEANER = new ComboBoxCleaner();

    /**
     * Shared in the same way; initComponent checks for this exact instance before adding it.
     */
    private static final TextFieldCommitter TEXTFIELD_COMMITTER = new TextFieldCommitter();

    /** The name whose ".precision" key gives the format of names without one. */
    private static final String DEFAULT_FORMAT_NAME = "default";

    @Override
    public String getLabel(final String name) {
        // A missing "<name>.label" key yields the name itself, so for a non-null name the result
        // is never null.
        return getMessage(name, ".label", true, (String) null, null);
    }

    @Override
    public String getLabel(final String name, boolean useNameAsDefault, M metaData) {
        // When the key is missing, the result is the name if useNameAsDefault is set and null
        // otherwise; initComponent relies on that null to keep a component's current text.
        return getMessage(name, ".label", useNameAsDefault, (String) null, null);
    }

    private String getActionCommand(final String name) {
        return getMessage(name, ".actionCommand", true, (String) null, null);
    }

    @Override
    public ImageIcon getSmallIcon(final String name) {
        // The icon name comes from "<name>.smallIcon" and does not fall back to the name, so a
        // missing key hands null to the icon factory.
        return ApplicationIconsFactory.getImageIcon(getSmallIconName(name));
    }

    @Override
    public String getSmallIconName(final String name) {
        return getMessage(name, ".smallIcon", false, (String) null, null);
    }

    @Override
    public ImageIcon getLargeIcon(final String name) {
        return ApplicationIconsFactory.getImageIcon(getMessage(name, ".largeIcon", false, (String) null, null));
    }

    @Override
    public ImageIcon getDisabledLargeIcon(final String name) {
        return ApplicationIconsFactory.getDisabledImageIcon(getMessage(name, ".largeIcon", false, (String) null, null));
    }

    @Override
    public String getShortDescription(final String name) {
        // Returns null when "<name>.shortDescription" is missing, which lets callers either keep
        // or clear an existing tooltip.
        return getMessage(name, ".shortDescription", false, (String) null, null);
    }

    @Override
    public String getShortDescription(final String name, final M metaData) {
        return getShortDescription(name);
    }

    @Override
    public String getMessage(final String name, final String postFix, boolean useNameAsDefault, M metaData, final Object[] arguments) {
        // The (String) cast selects the static overload below; a bare null would be ambiguous
        // between that overload and this one with its M parameter.
        return getMessage(name, postFix, useNameAsDefault, (String) null, arguments);
    }

    private String getLongDescription(final String name) {
        return getMessage(name, ".longDescription", false, (String) null, null);
    }

    private KeyStroke getAccelerator(final String name) {
        // ResourceHelper.getKeyStroke parses "<name>.accelerator"; a null result leaves the
        // action's accelerator untouched in initAction.
        return ResourceHelper.getKeyStroke(name + ".accelerator");
    }

    private Color getForeground(final String name) {
        return getColor(name, ".foreground");
    }

    private Color getBackground(final String name) {
        return getColor(name, ".background");
    }

    /**
     * Parses "default.precision" once and keeps the result in the static cache; each call returns
     * a new array, so callers cannot reorder or replace the cached entries.
     */
    private synchronized BigDecimalFormatter[] getDefaultFormatter() {
        if (defaultFormatter == null) {
            // getFormat never calls back here for the name "default", so this cannot recurse.
            defaultFormatter = Arrays.asList(getFormat(DEFAULT_FORMAT_NAME));
        }
        return defaultFormatter.toArray(new BigDecimalFormatter[defaultFormatter.size()]);
    }

    /**
     * The ".precision" text is either one formatter spec or "M(spec);A(spec)", which yields two
     * formatters, M at index 0 and A at index 1. For example "m(2);a(-4#2)" becomes "M(2);A(-4#2)"
     * and gives the specs "2" and "-4#2".
     */
    @Override
    public BigDecimalFormatter[] getFormat(final String name) {
        final List<BigDecimalFormatter> formatters = new ArrayList<BigDecimalFormatter>();
        String format = getMessage(name, ".precision", false, (String) null, null);
        if (format == null) {
            // Without a "default.precision" key there is no format; callers then keep their own.
            return DEFAULT_FORMAT_NAME.equals(name) ? new BigDecimalFormatter[0] : getDefaultFormatter();
        }
        final String originalFormat = format;
        // Upper-casing makes the M and A markers case-insensitive; it also turns a lowercase n
        // into N, which parseFormatter accepts either way.
        format = format.trim().toUpperCase();
        if (format.startsWith("M(")) {
            // If ");" is absent, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException instead of the IllegalArgumentException below.
            int indexOf = format.indexOf(");");
            final String manualFormat = format.substring(2, indexOf);
            formatters.add(parseFormatter(manualFormat));
            format = format.substring(indexOf + 2);
            // After M(...) an A(...) part is required, and any text after A's closing parenthesis
            // is ignored.
            if (!format.startsWith("A(")) {
                throw new IllegalArgumentException("BigDecimal Format illegal : " + originalFormat);
            }
            indexOf = format.indexOf(")");
            final String automaticFormat = format.substring(2, indexOf);
            formatters.add(parseFormatter(automaticFormat));
        } else {
            formatters.add(parseFormatter(format));
        }
        return formatters.toArray(new BigDecimalFormatter[formatters.size()]);
    }

    /**
     * Reads a spec left to right, and the prefixes are recognised only in this order: "+" or "-"
     * (negatives allowed), then "%" (percentage), then "N" (no grouping), then a precision or
     * "p1;p2", then an optional "#scale". For example "-%N3#2" gives negatives allowed,
     * percentage, no grouping, precision 3 and scale 2.
     */
    private BigDecimalFormatter parseFormatter(String format) {
        format = format.trim();
        boolean negativeAllowed = false;
        boolean percentage = false;
        boolean grouping = true;
        if (format.startsWith("+")) {
            negativeAllowed = false;
            format = format.substring(1);
        }
        if (format.startsWith("-")) {
            negativeAllowed = true;
            format = format.substring(1);
        }
        if (format.startsWith("%")) {
            percentage = true;
            format = format.substring(1);
        }
        if (format.startsWith("n") || format.startsWith("N")) {
            grouping = false;
            format = format.substring(1);
        }
        final String[] scales = format.split("#");
        // -1 is passed on when there is no "#scale" part, so "5" gives scale -1 and "5#2" gives
        // scale 2.
        int scale = -1;
        if (scales.length > 1) {
            // Text after a second "#" is ignored, and a non-numeric scale throws
            // NumberFormatException.
            scale = Integer.parseInt(scales[1]);
        }
        final String[] precisions = scales[0].split(";");
        if (precisions.length == 1) {
            // MathContext counts significant digits and rounds half-up, so precision 3 turns
            // 12.345 into 12.3; 0 means unlimited and a negative value throws
            // IllegalArgumentException.
            final int precision = Integer.parseInt(precisions[0]);
            final MathContext mathContext = new MathContext(precision, RoundingMode.HALF_UP);
            final BigDecimalFormatter bigDecimalFormatter;
            if (percentage) {
                bigDecimalFormatter = new PercentageBigDecimalFormatter(new BigDecimal("100"), mathContext, scale);
            } else {
                bigDecimalFormatter = new BigDecimalFormatter(mathContext, scale);
            }
            bigDecimalFormatter.setNegativeAllowed(negativeAllowed);
            bigDecimalFormatter.setGroupingAllowed(grouping);
            return bigDecimalFormatter;
        } else if (precisions.length == 2) {
            final int precision = Integer.parseInt(precisions[1]);
            final MathContext mathContext = new MathContext(precision, RoundingMode.HALF_UP);
            final int precisionLessThanOne = Integer.parseInt(precisions[0]);
            final MathContext lessThanOneMathContext = new MathContext(precisionLessThanOne, RoundingMode.HALF_UP);
            final BigDecimalFormatter bigDecimalFormatter = new LessThanOneBigDecimalFormatter(mathContext, lessThanOneMathContext, scale);
            bigDecimalFormatter.setNegativeAllowed(negativeAllowed);
            bigDecimalFormatter.setGroupingAllowed(grouping);
            Log.debug(DefaultResourceUtil.class, "Setting negative alled to " + negativeAllowed
                    + " for " + format);
            return bigDecimalFormatter;
        } else {
            // Three or more ";"-separated parts, such as "1;2;3", are rejected.
            throw new IllegalArgumentException("BigDecimal Format illegal : " + format);
        }
    }

    /**
     * Color.decode accepts forms such as "#FF0000", "0xFF0000" or a decimal integer. Any other
     * text is logged and then looked up as a system property name through Color.getColor, which
     * returns null when no such property holds a color.
     */
    private Color getColor(final String name, final String postfix) {
        final String color = ResourceHelper.getMessage(name + postfix);
        if (color != null) {
            try {
                return Color.decode(color);
            } catch (final NumberFormatException e) {
                Log.error(DefaultResourceUtil.class, name + postfix + "=" + color + " is not a valid color.");
                return Color.getColor(color);
            }
        }
        return null;
    }

    private Integer getMnemonic(final String name) {
        // The mnemonic is stored as a key stroke in "<name>.mnemonic" and only its key code is
        // kept, so a stroke for the O key yields KeyEvent.VK_O.
        final KeyStroke keyStroke = ResourceHelper.getKeyStroke(name + ".mnemonic");
        if (keyStroke == null) {
            return null;
        }
        return keyStroke.getKeyCode();
    }

    /**
     * Looks up the key formed from name plus postFix, for example "save" + ".label" =
     * "save.label". When ResourceHelper finds nothing, the result is the name if nameDefault is
     * set and defaultValue otherwise.
     */
    protected static String getMessage(final String name, final String postFix, boolean nameDefault, final String defaultValue, final Object[] arguments) {
        final String message = ResourceHelper.getMessage(name + postFix, arguments);
        if (message == null) {
            if (nameDefault) {
                return name;
            }
            return defaultValue;
        }
        return message;
    }

    /**
     * Turns a property path into a single field name: "a[0].item(x).specs.value.size" loses "[0]",
     * has "(x)" replaced by "s" and drops ".specs.value", which gives "a.items.size".
     */
    @Override
    public String convertToFieldName(final String name) {
        String fieldname = name.replaceAll("\\[[0-9]*\\]", ""); // remove the
                                                                 // array
                                                                 // brackets
        fieldname = fieldname.replaceAll("\\([^\\)]*\\)", "s"); // and the
                                                                 // collection
                                                                 // brackets
        fieldname = fieldname.replaceAll("\\.specs\\.value", ""); // and the
                                                                   // specs part
        fieldname = fieldname.replaceAll("\\.situations\\.value", ""); // and
                                                                        // the
                                                                        // situations
                                                                        // part
        return fieldname;
    }

    @Override
    public void initComponentName(final Component component, final String name) {
        // Names a component by its normalised field name, which initComponent later reads back for
        // all of its lookups.
        component.setName(convertToFieldName(name));
    }

    /**
     * Returns object when it is non-null; otherwise returns defaultValue if defaultIfNull is set
     * and null if not. initComponent uses the null case to clear a property whose resource is
     * missing.
     */
    protected <T> T getNullSafeValue(final T object, final T defaultValue, boolean defaultIfNull) {
        if (object != null) {
            return object;
        } else if (defaultIfNull) {
            return defaultValue;
        }
        return null;
    }

    @Override
    public <T> T getNullSafeValue(final T object, final T defaultValue) {
        return getNullSafeValue(object, defaultValue, true);
    }

    @Override
    public String getNullSafeValue(final String object) {
        // A null string becomes "".
        return getNullSafeValue(object, "");
    }

    @Override
    public void initComponent(final JComponent component, boolean defaultIfNull) {
        initComponent(component, defaultIfNull, null);
    }

    @Override
    public void initComponent(final JComponent component) {
        initComponent(component, false, null);
    }

    @Override
    public void initComponent(final JComponent component, final JPanel tab) {
        initComponent(component, false, null);
    }


    /**
     * When defaultIfNull is false, a missing resource clears tooltips and icons, while labels fall
     * back to the component name. When it is true, missing resources keep the component's current
     * values. The type checks below do not exclude each other: a JMenu is also an AbstractButton,
     * so both of those blocks run for it.
     */
    @Override
    public void initComponent(final JComponent component, boolean defaultIfNull, M metaData) {
        final String name = component.getName();
        component.setToolTipText(getNullSafeValue(getShortDescription(name, metaData), component.getToolTipText(), defaultIfNull));
        final Color foreground = getForeground(name);
        if (foreground != null) {
            component.setForeground(foreground);
        }
        final Color background = getBackground(name);
        if (background != null) {
            component.setBackground(background);
            // A background only shows on an opaque component, so setting a background also turns
            // opacity on.
            component.setOpaque(true);
        }
        if (component instanceof MultilineLabel) {
            final MultilineLabel area = (MultilineLabel) component;
            // Passing !defaultIfNull makes getLabel return the name when the key is missing in
            // clearing mode, so text is never set to null there. In keeping mode getLabel returns
            // null and the current text stays.
            area.setText(getNullSafeValue(getLabel(name, !defaultIfNull, metaData), area.getText(), defaultIfNull));
        }        
        if (component instanceof JTextField) {
            // Without this check, repeated initComponent calls on the same field would add the
            // shared committer again, and it would then run once for each copy.
            if (!Arrays.asList(component.getKeyListeners()).contains(TEXTFIELD_COMMITTER)) {
                ((JTextField) component).addKeyListener(TEXTFIELD_COMMITTER);
            }
        }
        if (component instanceof JEditorPane) {
            final JEditorPane editorPane = (JEditorPane) component;
            editorPane.setText(getNullSafeValue(getLabel(name, !defaultIfNull, metaData), editorPane.getText(), defaultIfNull));
        }
        if (component instanceof JLabel) {
            final JLabel label = (JLabel) component;
            label.setText(getNullSafeValue(getLabel(name, !defaultIfNull, metaData), label.getText(), defaultIfNull));
            // Label text that is only whitespace is replaced by null.
            if (label.getText() != null && label.getText().trim().length() == 0) {
                label.setText(null);
            }
            label.setIcon(getNullSafeValue(getSmallIcon(name), label.getIcon(), defaultIfNull));
            // For a name ending in ".label" that has no tooltip yet, the tooltip comes from the
            // base name, where 6 is the length of ".label": "order.label" becomes "order", and
            // "order.shortDescription" is read.
            if (name != null && StringUtils.isEmpty(label.getToolTipText()) && name.endsWith(".label")) {
                String tooltipName = name.substring(0, name.length() - 6);
                component.setToolTipText(getNullSafeValue(getShortDescription(tooltipName), component.getToolTipText(), defaultIfNull));                
            }
        }
        if (component instanceof JMenu) {
            final JMenu menu = (JMenu) component;
            menu.setText(getNullSafeValue(getLabel(name, !defaultIfNull, metaData), menu.getText(), defaultIfNull));
            // A mnemonic always falls back to the current value, because true is passed whatever
            // defaultIfNull is.
            menu.setMnemonic(getNullSafeValue(getMnemonic(name), menu.getMnemonic(), true));
        }
        if (component instanceof Action) {
            initAction((Action) component, name);
        }
        if (component instanceof AbstractButton) {
            final AbstractButton button = ((AbstractButton) component);
            button.setIcon(getNullSafeValue(getSmallIcon(name), button.getIcon(), defaultIfNull));
            button.setText(getNullSafeValue(getLabel(name, !defaultIfNull, metaData), button.getText(), defaultIfNull));
            // The selected icon comes from ".largeIcon" and falls back to the icon set just above,
            // because button.getIcon() is read after setIcon.
            button.setSelectedIcon(getNullSafeValue(getLargeIcon(name), button.getIcon(), defaultIfNull));
            button.setRolloverEnabled(false);
            button.setMnemonic(getNullSafeValue(getMnemonic(name), button.getMnemonic(), true));
        }
        if (component instanceof BigDecimalTextField) {
            final BigDecimalTextField field = (BigDecimalTextField) component;
            // Only the first formatter is used, which for an "M(...);A(...)" format is the M part;
            // an empty array leaves the field's formatter unchanged.
            final BigDecimalFormatter[] formatters = getFormat(name);
            if (formatters != null && formatters.length > 0) {
                field.setBigDecimalFormatter(formatters[0]);
            }
        }
        // The popup is sized to show, without scrolling, the items present at this moment; items
        // added later are not counted.
        if (component instanceof JComboBox<?>) {
            ((JComboBox<?>) component).setMaximumRowCount(((JComboBox<?>) component).getItemCount());
        }
    }

    @Override
    public void makeComboBoxSelectionDeletable(final JComboBox<?> comboBox) {
        // The contains check stops repeated calls from adding the shared listener more than once.
        if (!Arrays.asList(comboBox.getKeyListeners()).contains(COMBOBOX_CLEANER)) {
            comboBox.addKeyListener(COMBOBOX_CLEANER);
        }
    }

    @Override
    public void makeComboBoxSelectionUndeletable(final JComboBox<?> comboBox) {
        // Removing a key listener that is not attached has no effect in AWT.
        comboBox.removeKeyListener(COMBOBOX_CLEANER);
    }
    
    @Override
    public void initComponent(final JFrame component) {
        final String name = component.getName();
        // The title falls back to the frame's name when no label key exists, and the icon changes
        // only when ".smallIcon" resolves to an image.
        component.setTitle(getLabel(name));
        final ImageIcon smallIcon = getSmallIcon(name);
        if (smallIcon != null) {
            component.setIconImage(smallIcon.getImage());
        }
    }

    @Override
    public void initComponent(final JDialog component) {
        final String name = component.getName();
        component.setTitle(getLabel(name));
    }

    @Override
    public <A extends AbstractAction & Named> void initAction(final A action) {
        initAction(action, action.getName());
    }

    @Override
    public void initAction(final Action action, final String name) {
        // Only values that were actually found are stored, so properties already set on the action
        // survive a missing key.
        initValue(action, Action.NAME, getLabel(name));
        initValue(action, Action.SHORT_DESCRIPTION, getShortDescription(name));
        initValue(action, Action.LONG_DESCRIPTION, getLongDescription(name));
        initValue(action, Action.ACTION_COMMAND_KEY, getActionCommand(name));
        initValue(action, Action.MNEMONIC_KEY, getMnemonic(name));
        final ImageIcon smallIcon = getSmallIcon(name);
        initValue(action, Action.SMALL_ICON, smallIcon);
        final ImageIcon largeIcon = getLargeIcon(name);
        initValue(action, Action.LARGE_ICON_KEY, largeIcon);
        // An action that has only a large icon also uses it as its small icon.
        if ((smallIcon == null) && (largeIcon != null)) {
            initValue(action, Action.SMALL_ICON, largeIcon);
        }
        initValue(action, Action.ACCELERATOR_KEY, getAccelerator(name));
    }

    protected void initValue(final Action action, final String key, final Object value) {
        if (value != null) {
            action.putValue(key, value);
        }
    }

    @Override
    public String getEnumLabelName(final Enum<?> value) {
        return getEnumLabelName(value, "");
    }

    @Override
    public String getEnumLabelName(final Enum<?> value, final Boolean addArticle, final Boolean definite) {
        // definite matters only when addArticle is non-null, and any value of definite other than
        // TRUE, including null, selects "indefinite".
        if (addArticle != null) {
            return getEnumLabelName(value, Boolean.TRUE.equals(definite) ? "definite" : "indefinite");
        } else {
            return getEnumLabelName(value, "");
        }
    }

    @Override
    public String getEnumLabelName(final Enum<?> value, final String suffix) {
        // Builds keys of the form "<enum simple name>.<constant>[.<suffix>]", for example
        // "Status.OPEN", or "Status.OPEN.definite" with the suffix "definite"; a null or empty
        // suffix adds nothing.
        String enumLabelName = value.getClass().getSimpleName() + "." + value.name();
        if (suffix != null && !"".equals(suffix)) {
            enumLabelName = enumLabelName + "." + suffix;
        }
        return enumLabelName;
    }

    @Override
    public String getEnumLabel(final Enum<?> value) {
        // A missing key falls back to the key itself through getLabel.
        return getLabel(getEnumLabelName(value));
    }

    @Override
    public void initUIManager() {
        // use initUIManagerString("key") for Texts, initUIManagerButton("key")
        // for Buttons, ...
        initUIManagerString("FileChooser.newFolderErrorText");
        initUIManagerString("FileChooser.newFolderErrorSeparator");
        initUIManagerString("FileChooser.newFolderParentDoesntExistTitleText");
        initUIManagerString("FileChooser.newFolderParentDoesntExistText");
        initUIManagerString("FileChooser.fileDescriptionText");
        initUIManagerString("FileChooser.directoryDescriptionText");
        initUIManagerString("FileChooser.saveDialogTitleText");
        initUIManagerString("FileChooser.openDialogTitleText");
        initUIManagerButton("FileChooser.cancelButton");
        initUIManagerButton("FileChooser.openButton");
        initUIManagerButton("FileChooser.saveButton");
        initUIManagerButton("FileChooser.updateButton");
        initUIManagerButton("FileChooser.helpButton");
        initUIManagerButton("FileChooser.directoryOpenButton");
        initUIManagerButton("FileChooser.newFolderButton");
        initUIManagerButton("FileChooser.deleteFileButton");
        initUIManagerButton("FileChooser.renameFileButton");
        initUIManagerButton("FileChooser.foldersLabel");
        initUIManagerButton("FileChooser.filesLabel");
        initUIManagerString("FileChooser.saveInLabel");
        initUIManagerString("FileChooser.lookInLabel");
        initUIManagerButton("FileChooser.filterLabel");
        initUIManagerButton("FileChooser.enterFilenameLabel");
        initUIManagerButton("FileChooser.pathLabel");
        initUIManagerButton("FileChooser.fileNameLabel");
        // Writes to the error log, with its key, each look-and-feel default whose string value
        // contains "New Folder".
        for (Map.Entry<Object, Object> entry : UIManager.getLookAndFeelDefaults().entrySet()) {
            if (entry.getValue() instanceof String) {
                if ( ((String) entry.getValue()).contains("New Folder")) {
                    Log.error(DefaultResourceUtil.class, entry.getKey() + "  =  " + entry.getValue());
                }
            }

        }
    }

    /**
     * Each button name expands to three keys: "FileChooser.cancelButton" gives
     * "FileChooser.cancelButtonText", "FileChooser.cancelButtonMnemonic" and
     * "FileChooser.cancelButtonToolTipText".
     */
    private void initUIManagerButton(final String buttonName) {
        initUIManagerString(buttonName + "Text");
        // getMnemonic appends ".mnemonic" again, so the resource read is
        // "FileChooser.cancelButtonMnemonic.mnemonic", while the UIManager key stays
        // "FileChooser.cancelButtonMnemonic".
        initUIManagerMnemonic(buttonName + "Mnemonic");
        initUIManagerString(buttonName + "ToolTipText");
    }

    private void initUIManagerString(final String key) {
        final String message = ResourceHelper.getMessage(key);
        if (message != null) {
            // Only keys that have a resource are overridden, so the look and feel keeps its own
            // text for all the others.
            UIManager.getLookAndFeelDefaults().put(key, message);
        }
    }

    private void initUIManagerMnemonic(final String key) {
        final Integer mnemonic = getMnemonic(key);
        if (mnemonic != null) {
            UIManager.getLookAndFeelDefaults().put(key, mnemonic);
        }
    }

    @Override
    public String formatDate(Date date) {
        // A null date formats as the empty string.
        if (date == null) {
            return "";
        }
        return getSimpleDateFormat().format(date);
    }

    private SimpleDateFormat getSimpleDateFormat() {
        return getSimpleDateFormat("pace.dateformat");        
    }

    private SimpleDateFormat getSimpleDateFormat(String format) {
        // Builds a new SimpleDateFormat on each call because that class keeps mutable state and is
        // not thread-safe, so no instance is shared; the pattern is read from the
        // "pace.dateformat" resource.
        return new SimpleDateFormat(ResourceHelper.getMessage(format, "yyyy-MM-dd"));                
    }
}
