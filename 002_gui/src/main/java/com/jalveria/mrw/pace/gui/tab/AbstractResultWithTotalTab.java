/*
 * Builds a scrollable tab of vertically stacked parts: an optional top panel, a result table with
 * totals supplied by the subclass, and an optional bottom panel, each at its natural height. The
 * result table exists only after setup has run. Its layout is saved into and restored from the
 * tab's GUI config as a sub-config.
 */
package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.gui.AbstractConfigManager;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.util.PaceJScrollPane;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jidesoft.swing.JideBoxLayout;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * DefaultTab showing a result table with totals, optionally framed by a top
 * and a bottom panel.
 */
public abstract class AbstractResultWithTotalTab<BEANT, RESULTT, TOTALT> extends DefaultTab<BEANT> {
    private static final long serialVersionUID = 1L;

    private ResultWithMultipleTotalsTable<TOTALT, RESULTT> resultTable;

    /**
     * The name set here is the resource key for the title and for initializing this component.
     */
    public AbstractResultWithTotalTab(String name, Class<BEANT> beanClass) {
        super(beanClass);
        setName(name);
        ResourceUtil.initComponent(this, this);
    }

    protected String createTitle() {
        return ResourceUtil.getLabel(getName());
    }

    /**
     * super.setup runs first, and the title is set before the content is built. The trailing VARY
     * panel takes up the extra height, so the fixed parts stay packed at the top.
     */
    @Override
    public void setup() {
        super.setup();
        setTitle(createTitle());

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new JideBoxLayout(contentPanel, JideBoxLayout.Y_AXIS));

        JPanel topPanel = createTopPanel();
        if (topPanel != null) {
            contentPanel.add(topPanel, JideBoxLayout.FIX);
        }

        resultTable = createResultTable();
        addDisposable(resultTable);
        contentPanel.add(resultTable, JideBoxLayout.FIX);

        JPanel bottomPanel = createBottomPanel();
        if (bottomPanel != null) {
            contentPanel.add(bottomPanel, JideBoxLayout.FIX);
        }

        contentPanel.add(new JPanel(), JideBoxLayout.VARY);
        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, new PaceJScrollPane(contentPanel));
    }

    /**
     * A null return from this hook or createBottomPanel leaves that slot out.
     */
    protected JPanel createTopPanel() {
        return null;
    }

    protected JPanel createBottomPanel() {
        return null;
    }

    abstract protected ResultWithMultipleTotalsTable<TOTALT, RESULTT> createResultTable();

    /**
     * Before setup the result table is null, so no table state is stored or restored.
     */
    @Override
    public PaceConfig getGuiState(PaceConfig config) {
        PaceConfig newConfig = super.getGuiState(config);
        if (resultTable != null) {
            AbstractConfigManager.addSubConfig(resultTable, newConfig);
        }
        return newConfig;
    }

    @Override
    public void setGuiState(PaceConfig config) {
        super.setGuiState(config);

        if (resultTable != null) {
            AbstractConfigManager.restoreSubConfig(resultTable, config);
        }
    }

    public ResultWithMultipleTotalsTable<TOTALT, RESULTT> getResultTable() {
        return resultTable;
    }

}
