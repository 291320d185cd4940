package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.gui.tab.DefaultTab;
import com.jalveria.mrw.pace.gui.util.form.ButtonFactory;
import com.jalveria.mrw.pace.gui.util.form.FormBuilder;
import com.jalveria.mrw.pace.gui.util.form.PaceFormBuilder;
import com.jalveria.mrw.pace.util.Disposable;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideToggleButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Basic component for Foldable PaceFormPanels
 */
public class PanelTuple extends JPanel implements ActionListener, PaceFormBuilder.ColumnNames, Disposable {

    private static final long serialVersionUID = 1L;

    /**
     * the surrounding tab
     */
    private DefaultTab<?> tab;

    /**
     * left-most ColumnSpec
     */
    private FormBuilder.PaceColumnSpec leftColumnSpec = null;
    private FormBuilder.PaceColumnSpec rightColumnSpec = null;

    private JPanel headerPanel;
    private Component detailPanel;
    private JideToggleButton openCollapseButton;
    private String formPrefix;
    private boolean scrollWhenOpened;

    /**
     * Some blank space before and after the header panel so sometimes there
     * needs to be some space between this and the next component (usually
     * PanelTuples, when nested).
     * 
     * Stating a gap of 0 here means no gap.
     */
    private int gapBefore;
    private int gapAfter;

    /**
     * @param formPrefix
     * @param name
     * @param detailPanel
     */
    public PanelTuple(String formPrefix, String name, Component detailPanel) {
        this(formPrefix, name, detailPanel, false, null, null);
    }

    /**
     * @param formPrefix
     * @param name
     * @param detailPanel
     * @param scrollWhenOpened
     *            When being set a detail panel becomes scrolled up into view
     *            when being opened.
     */
    public PanelTuple(String formPrefix, String name, Component detailPanel, boolean scrollWhenOpened) {
        this(formPrefix, name, detailPanel, scrollWhenOpened, null, null);
    }

    /**
     * @param formPrefix
     * @param name
     * @param detailPanel
     * @param scrollWhenOpened
     *            When being set a detail panel becomes scrolled up into view
     *            when being opened.
     */
    public PanelTuple(String formPrefix, String name, Component detailPanel, boolean scrollWhenOpened,
            FormBuilder.PaceColumnSpec leftColumnSpec, FormBuilder.PaceColumnSpec rightColumnSpec) {
        this(formPrefix, name, detailPanel, scrollWhenOpened, leftColumnSpec, rightColumnSpec, 0, 0);
    }

    /**
     * @param formPrefix
     * @param name
     * @param detailPanel
     * @param scrollWhenOpened
     *            When being set a detail panel becomes scrolled up into view
     *            when being opened.
     * @param leftColumnSpec
     *            defines the ColumnSpec left of the "open/collapse" button in
     *            the header and all rows (may be null)
     * @param rightColumnSpec
     *            defines the ColumnSpec behind the label in the header and all
     *            rows (may be null)
     * @param gapBefore
     *            height for colspecs before
     * @param gapAfter
     *            height for colspecs after
     */
    public PanelTuple(String formPrefix, String name, Component detailPanel, boolean scrollWhenOpened,
            FormBuilder.PaceColumnSpec leftColumnSpec, FormBuilder.PaceColumnSpec rightColumnSpec, int gapBefore,
            int gapAfter) {
        // Constructors taking a prefix never set a tab, so the header separator gets a null root
        // file and the button is named from formPrefix + name.
        this.formPrefix = formPrefix;
        this.tab = null;
        this.leftColumnSpec = leftColumnSpec;
        this.rightColumnSpec = rightColumnSpec;
        this.gapBefore = gapBefore;
        this.gapAfter = gapAfter;
        // init must run last: createHeaderPanel reads formPrefix, tab, both column specs and both
        // gaps, so they have to be set first.
        init(name, detailPanel, scrollWhenOpened);
    }

    /**
     * @param tab
     * @param name
     * @param detailPanel
     */
    public PanelTuple(DefaultTab<?> tab, String name, Component detailPanel) {
        this(tab, name, detailPanel, false, null, null);
    }

    /**
     * @param tab
     * @param name
     * @param detailPanel
     * @param scrollWhenOpened
     *            When being set a detail panel becomes scrolled up into view
     *            when being opened.
     */
    public PanelTuple(DefaultTab<?> tab, String name, Component detailPanel, boolean scrollWhenOpened) {
        this(tab, name, detailPanel, scrollWhenOpened, null, null);
    }

    /**
     * @param tab
     * @param name
     * @param detailPanel
     * @param leftColumnSpec
     *            left of the "open/collapse" button in the header and all rows
     *            (may be null)
     * @param rightColumnSpec
     *            behind the label in the header and all rows (may be null)
     * @param scrollWhenOpened
     *            When being set a detail panel becomes scrolled up into view
     *            when being opened.
     */
    public PanelTuple(DefaultTab<?> tab, String name, Component detailPanel, boolean scrollWhenOpened,
            FormBuilder.PaceColumnSpec leftColumnSpec, FormBuilder.PaceColumnSpec rightColumnSpec) {
        this(tab, name, detailPanel, scrollWhenOpened, leftColumnSpec, rightColumnSpec, 0, 0);
    }

    /**
     * @param tab
     * @param name
     * @param detailPanel
     * @param leftColumnSpec
     *            left of the "open/collapse" button in the header and all rows
     *            (may be null)
     * @param rightColumnSpec
     *            behind the label in the header and all rows (may be null)
     * @param scrollWhenOpened
     *            When being set a detail panel becomes scrolled up into view
     *            when being opened.
     * @param gapBefore
     *            height for colspecs before
     * @param gapAfter
     *            height for colspecs after
     */
    public PanelTuple(DefaultTab<?> tab, String name, Component detailPanel, boolean scrollWhenOpened,
            FormBuilder.PaceColumnSpec leftColumnSpec, FormBuilder.PaceColumnSpec rightColumnSpec, int gapBefore,
            int gapAfter) {
        // The tab must not be null here, because the form prefix is read from it.
        this.formPrefix = tab.getFormPrefix();
        this.tab = tab;
        this.leftColumnSpec = leftColumnSpec;
        this.rightColumnSpec = rightColumnSpec;
        this.gapBefore = gapBefore;
        this.gapAfter = gapAfter;
        init(name, detailPanel, scrollWhenOpened);
    }

    private void init(String name, Component detailPanel, boolean scrollWhenOpened) {
        setName(formPrefix + name);
        headerPanel = createHeaderPanel(name);
        this.detailPanel = detailPanel;
        // The header keeps its own height (FIX) and the detail panel takes the rest of the space
        // (VARY).
        setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS, 1));
        add(headerPanel, JideBoxLayout.FIX);
        add(detailPanel, JideBoxLayout.VARY);
        this.scrollWhenOpened = scrollWhenOpened;
    }

    public JPanel getHeaderPanel() {
        return headerPanel;
    }

    public Component getDetailPanel() {
        return detailPanel;
    }

    /**
     * creates the ColumnSpec list with
     * <li>the optionally leftColumnSpec
     * <li>colspec for the button
     * <li>colspec for the title
     * <li>the optionally rightColumnSpec
     */
    private List<FormBuilder.PaceColumnSpec> getColSpec() {
        // The order here is the column order of the header. With both optional specs given there
        // are four columns, and with neither only the two named ones. addAt and addSeparator find
        // their columns through the names COL_BUTTON and COL_TITLE.
        List<FormBuilder.PaceColumnSpec> paceColumnSpecs = new ArrayList<FormBuilder.PaceColumnSpec>();
        if (leftColumnSpec != null) {
            paceColumnSpecs.add(leftColumnSpec);
        }
        paceColumnSpecs.add(FormBuilder.EDIT_10.withName("COL_BUTTON"));
        paceColumnSpecs.add(FormBuilder.EDIT_80.growing().withName("COL_TITLE"));
        if (rightColumnSpec != null) {
            paceColumnSpecs.add(rightColumnSpec);
        }
        return paceColumnSpecs;
    }

    /*
     * creates the headerpanel. Delegates to ButtonFactory for the creation of
     * the open/collapse button.
     */
    private JPanel createHeaderPanel(String name) {
        PaceFormBuilder builder = new PaceFormBuilder(true, getColSpec());
        builder.setPanelName(formPrefix + name + ".headerpanel");
        // The button is built before being placed. Creating it also registers this panel as its
        // action listener.
        openCollapseButton = createOpenCollapseButton(name);
        builder.addGap(gapBefore);
        builder.addAt("COL_BUTTON", openCollapseButton);
        // The separator text comes from the key formPrefix + name with the ".separator" suffix.
        // Its metadata uses the tab's root file, or null without a tab.
        builder.addSeparator(ResourceUtil.getMessage(formPrefix + name, ".separator", true, ComponentMetaDataFactory
                .getInstance().newInstance(FileGuiDataFactory.getInstance().get((tab == null) ? null : tab.getRootFile()), null)),
                "COL_TITLE", "COL_TITLE");
        builder.addGap(gapAfter);
        return builder.getPanel();
    }

    private JideToggleButton createOpenCollapseButton(String name) {
        JideToggleButton btn;
        if (tab == null) {
            btn = ButtonFactory.createToggleButton(null, formPrefix + name, ".opencollapse");
        } else {
            btn = ButtonFactory.createToggleButton(tab, name, ".opencollapse");
        }
        // init this button with special icons, so change the name...
        String btnName = btn.getName();
        Icon icon = ResourceUtil.getSmallIcon(btn.getName());
        // With no icon under the button's own name, the generic name "opencollapse.button" is used
        // for initialising and for the icon lookups below.
        if (icon == null) {
            // no specific icon, use generic name
            btn.setName("opencollapse" + ".button");
            // and init
            ResourceUtil.initComponent(btn, tab);
        }
        // finally set the correct icons
        btn.setIcon(ResourceUtil.getSmallIcon(btn.getName() + ".pressed"));
        btn.setSelectedIcon(ResourceUtil.getSmallIcon(btn.getName()));
        // remove border
        btn.setButtonStyle(JideToggleButton.FLAT_STYLE);
        btn.setBorder(BorderFactory.createEmptyBorder());
        btn.setBorderPainted(false);
        btn.setSize(10, 10);
        btn.addActionListener(this);
        // Put back the real name so the button can still be found by its own name.
        btn.setName(btnName);
        return btn;
    }

    public JideToggleButton getOpenCollapseButton() {
        return openCollapseButton;
    }

    /**
     * Searches the sub-components of the detail {@link Container} with
     * <code>ComponentUtil.getComponent(String name, Container parent)</code>,
     * and opens the detail and sets the focus only when found.
     *
     * @param componentName
     */
    public boolean requestFocusOnComponent(String componentName) {
        // Only a Container has sub-components to search; any other detail component is reported as
        // not found.
        if (!(getDetailPanel() instanceof Container)) {
            return false;
        }
        Component component = ComponentUtil.getComponent(componentName, (Container) getDetailPanel());
        if (component != null) {
            // The detail is opened before focusing, so the found component is visible when focus
            // moves to it.
            openDetail();
            ComponentUtil.focusInComponent(component);
            return true;
        }
        return false;
    }

    private void openCollapsePanel() {
        // Every button action flips visibility, so the button's selected state and the detail
        // visibility must stay in step.
        detailPanel.setVisible(!detailPanel.isVisible());
        validate();
        if (scrollWhenOpened && detailPanel.isVisible()) {
            // With scrollWhenOpened set, this panel has to sit inside a PaceJScrollPane for the
            // cast to succeed.
            PaceJScrollPane p = ComponentUtil.getParentComponentOfType(this, PaceJScrollPane.class);
            p.scrollComponentToVisibleDelayed(this, detailPanel);
        }
    }

    public void openDetail() {
        if (!detailPanel.isVisible()) {
            // Going through doClick keeps the toggle button's selected state and icon matching the
            // detail panel, instead of setting visibility directly.
            openCollapseButton.doClick();
        }
    }

    public void closeDetail() {
        if (detailPanel.isVisible()) {
            openCollapseButton.doClick();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        openCollapsePanel();
    }

    @Override
    public void cleanupAndDisconnect() {
        // Only the button listener is detached. The header and detail panels stay in place.
        openCollapseButton.removeActionListener(this);
    }

}
