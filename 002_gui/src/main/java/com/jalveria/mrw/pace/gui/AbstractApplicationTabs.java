/*
 * Hosts the application's tabbed pane, where each tab shows one GuiSelection (an object with its
 * variable map and root file), and keeps a parallel observable list of the tabs in the same order
 * as the pane. Opening flows from openTab or requestFocus through the subclass's TabInfo lookup
 * and tab creation and setup. The tab then enters the pane either by replacing the selected tab
 * (reuseTabs, the BROWSER model) or by being appended (the ECLIPSE model). Every selection change
 * of the pane is pushed to the application as its selected object, and focused tabs are recorded
 * in the navigation history. setup must run before any other method, since it builds the pane, and
 * setGuiState supplies the config that new and removed tabs restore from and save into.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.actions.DefaultPaceAction;
import com.jalveria.mrw.pace.gui.config.ConfigComponent;
import com.jalveria.mrw.pace.gui.config.GuiStateComponent;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.model.ObjectWrapper;
import com.jalveria.mrw.pace.gui.tab.ApplicationTab;
import com.jalveria.mrw.pace.gui.tab.DefaultTab;
import com.jalveria.mrw.pace.gui.tab.EmptyTab;
import com.jalveria.mrw.pace.gui.tab.TabInfo;
import com.jalveria.mrw.pace.gui.tab.TabOpener;
import com.jalveria.mrw.pace.gui.tab.TabUsageModel;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.mrw.pace.util.ObservableArrayList;
import com.jalveria.mrw.pace.util.UnmodifiableObservableList;
import com.jalveria.util.ListWrapper;
import com.jalveria.util.Log;
import com.jalveria.util.PropertyDescriptor;
import com.jalveria.util.ResourceHelper;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.UIResource;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * Base class for the application tabs panel.
 *
 */
public abstract class AbstractApplicationTabs extends JPanel implements
        ApplicationComponent, ChangeListener, PropertyChangeListener,
        GuiStateComponent, ConfigComponent, TabOpener {

    private static final long serialVersionUID = 1L;

    /**
     * Built in setup; it stays null before that, which getCurrentTab guards against.
     */
    private JideTabbedPane tabbedPane;
    /**
     * The action that closes a tab.
     */
    private DefaultPaceAction closeTabAction;
    /**
     * Holds the same tabs as tabbedPane at the same indices: each add or insert on the pane is
     * mirrored here at the same position, and closeTab removes from both.
     */
    private ObservableArrayList<ApplicationTab<?>> tabs = new ObservableArrayList<ApplicationTab<?>>();
    /**
     * Read-only wrapper built over tabs and handed out by getTabs, so callers cannot change the
     * tab list directly.
     */
    private UnmodifiableObservableList<ApplicationTab<?>> unmodifiableTabs = new UnmodifiableObservableList<ApplicationTab<?>>(tabs);

    /**
     * Gets an entry for each focused or replaced tab; unreachable entries are pruned against the
     * tree before each addition.
     */
    private NavigationHistory navigationHistory = new NavigationHistory();
    /**
     * Registered with the focus manager for focusOwner changes in setup and removed again in
     * cleanupAndDisconnect.
     */
    private FocusListener focusListener;
    private FocusManager focusManager;
    /**
     * Config received in setGuiState; tabs restore their sub-config from it when created and store
     * theirs back into it when removed from the pane. It is null until setGuiState has been
     * called.
     */
    private PaceConfig paceConfig;

    /**
     * If true, the current tab is replaced when another object is selected;
     * otherwise objects are opened in their own tabs.
     */
    private boolean reuseTabs = true;

    /**
     * Called first in setup, before the tabbed pane is built.
     */
    protected abstract void registerTabs();

    /**
     * Hook applied in requestFocus before the property is simplified; the default returns the
     * property unchanged, and a changed result is logged and warned about if no tab can show it.
     */
    protected PropertyDescriptor improveProperty(PropertyDescriptor property) {
        return property;
    }

    @Override
    public void setup() {
        setName(AbstractApplication.instance().getApplicationCode()
                + ".tabs");
        registerTabs();
        setPreferredSize(new Dimension(750, 500));
        setLayout(new GridLayout(1, 1));

        tabbedPane = new JideTabbedPane(SwingConstants.TOP);
        // Mac systems get the default tab shape and colour theme; every other system gets the
        // Eclipse 3.x shape with the Windows 2000 theme.
        if (SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC_OSX) {
            tabbedPane.setTabShape(JideTabbedPane.SHAPE_DEFAULT);
            tabbedPane.setColorTheme(JideTabbedPane.COLOR_THEME_DEFAULT);
        } else {
            tabbedPane.setTabShape(JideTabbedPane.SHAPE_ECLIPSE3X);
            tabbedPane.setColorTheme(JideTabbedPane.COLOR_THEME_WIN2K);
        }
        tabbedPane.setShowCloseButtonOnTab(true);
        tabbedPane.setShowIconsOnTab(true);
        tabbedPane.setUseDefaultShowIconsOnTab(false);
        tabbedPane.setUseDefaultShowCloseButtonOnTab(false);
        // tabbedPane is already assigned at this point, which the CloseAllTabsPanel constructor
        // needs because it asks the pane for its button.
        tabbedPane.setTabTrailingComponent(new CloseAllTabsPanel());
        tabbedPane.setShowTabButtons(true);
        // Close buttons on the tabs run the shared "action.tab.close" action from the frame's
        // action manager.
        closeTabAction = AbstractApplicationFrame.instance().getActionManager().getAction("action.tab.close");
        tabbedPane.setCloseAction(closeTabAction);
        // Each change of the selected tab reaches stateChanged, which publishes the new selection
        // to the application.
        tabbedPane.getModel().addChangeListener(this);
        // Removal of a tab component, by any path, saves its config and cleans it up through this
        // listener.
        tabbedPane.addContainerListener(new CloseTabContainerListener());

        focusManager = FocusManager.getCurrentManager();
        focusListener = new FocusListener();
        // Only focusOwner changes are observed; the listener republishes the selection when focus
        // moves into the pane.
        focusManager.addPropertyChangeListener("focusOwner", focusListener);


        // Attach Actions
        AbstractTransferHandler.getInstance().addActions(this);
        // Transfer actions are attached to both this panel and the pane itself.
        AbstractTransferHandler.getInstance().addActions(tabbedPane);
        add(tabbedPane);
    }

    /**
     * Returns null when the subclass has no TabInfo for the selection or the tree has no node for
     * it; a null selection and instantiation failures end in IllegalArgumentException. The tab is
     * built on the tree-corrected selection, not on the one passed in, so its user object may
     * differ from the argument.
     */
    private <T> ApplicationTab<?> createTab(GuiSelection<T> selection) {
        if (selection == null) {
            throw new IllegalArgumentException("Cannot create tab for null component");
        }

        // Unchecked because the subclass picks the concrete tab type; this method only relies on
        // it building an ApplicationTab<T>.
        @SuppressWarnings("unchecked")
        TabInfo<? extends ApplicationTab<T>> tabInfo = getTabInfoForClass(selection);
        if(tabInfo == null) {
            return null;
        }
        try {
            GuiSelection<T> correctedObject = correctVariablesToTree(selection);
            if(correctedObject == null) {
                Log.error(this, "PaceGuiSelection object " + selection.getObject() + " could not be found in the tree");
                return null;
            }
            ApplicationTab<T> tab = tabInfo.createTab(correctedObject);
            initNewTab(tab, tabInfo);
            return tab;
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Cannot create tab for component of class " + selection.getClass(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create tab for component of class " + selection.getClass(), e);
        }
    }

    /**
     * Inits a newly created tab.
     *
     * @param <T>       the user objects type
     * @param tab       the newly created tab
     * @param tabInfo   the tab info
     */
    protected <T> void initNewTab(ApplicationTab<T> tab, TabInfo<? extends ApplicationTab<T>> tabInfo) {
        // Runs on each tab that createTab builds, in this order: the tab gets its TabInfo before
        // setup, its saved sub-config is restored only after setup, and the property listener is
        // added last so later title and icon changes reach propertyChange.
        tab.setEmbedded(false);
        tab.setPaceTabInfo(tabInfo);
        tab.setup();
        AbstractTransferHandler.getInstance().addActions((JComponent) tab);
        AbstractConfigManager.restoreSubConfig((Component) tab, paceConfig);
        ((Component) tab).addPropertyChangeListener(this);
    }

    private <T> GuiSelection<T> correctVariablesToTree(GuiSelection<T> selection) {
        // The tree adjusts the selection's variables to nodes it actually has; a null result is
        // logged by createTab as not found and answered with null.
        return AbstractApplicationFrame.instance().getTree().correctVariablesToAvailableNodes(selection);
    }


    /**
     * Gets the tab info for a class, where class is the class of a user object
     * of a paceGuiComponent.
     *
     * @param <T> the user objects type
     * @param selection the selection
     * @return the tab info for class
     */
    protected abstract <T, TAB extends ApplicationTab<T>> TabInfo<TAB> getTabInfoForClass(GuiSelection<T> selection);

    @Override
    public <T> ApplicationTab<?> openTab(GuiSelection<T> selection) {
        return openTab(selection, true);
    }

    /**
     * Opens a tab for a paceGuiComponent. If a tab already exists, the
     * tab is set visible, otherwise a new tab is created.
     *
     * @param selection   the model/object for which the tab is shown
     * @param focus if true, give focus to the new tab
     * @return the open or created tab.
     */
    private <T> ApplicationTab<?> openTab(GuiSelection<T> selection, boolean focus) {
        // Looks for a tab in three steps: the selected tab if its user object equals the
        // selection; in separate-tab mode any tab with an equal user object; otherwise a newly
        // created tab placed by openTab(ApplicationTab, boolean). For example, with reuseTabs true
        // and the selected tab showing X, selecting X again reuses that tab, while selecting Y
        // builds a new tab that replaces it. Returns null only when no tab could be created.
        ApplicationTab<?> paceTab = null;
        ApplicationTab<?> currentTab = getCurrentTab();
        if (currentTab != null
                && currentTab.getUserObject() != null
                && currentTab.getUserObject().equals(selection)) {
            paceTab = currentTab;
        }
        // In reuse mode other tabs are not searched, so a selection shown in a non-selected tab
        // gets a fresh tab in place of the selected one.
        if (paceTab == null && !reuseTabs) {
            paceTab = getTab(selection);
        }

        if (paceTab == null) {
            paceTab = createTab(selection);
            if (paceTab == null) {
                return null;
            }

            openTab(paceTab, focus);
        }

        // Whether found or created, the tab is selected and scrolled into view, and the close-all
        // panel is shown because at least one tab now exists.
        tabbedPane.setSelectedComponent((Component) paceTab);
        tabbedPane.scrollSelectedTabToVisible(true);
        tabbedPane.getTabTrailingComponent().setVisible(true);

        if (focus) {
            focusOnTab(paceTab);
        }
        return paceTab;
    }

    /**
     * Places a newly created tab: it replaces the selected tab in reuse mode or when the selected
     * tab is an EmptyTab, and is otherwise appended after the last tab. With no tab selected and
     * reuseTabs false, isCurrentTabEmpty is false, so the tab is appended.
     */
    protected <T> void openTab(ApplicationTab<T> paceTab, boolean focus) {
            if (reuseTabs || isCurrentTabEmpty()) {
                replaceCurrentTab(paceTab, focus);
            } else {
                // The pane title carries the spec or situation suffix, while the tabs list gets
                // the same tab at the same end position.
                tabbedPane.addTab(getTitleWithSituationAndSpec(paceTab), paceTab.getIcon(), (Component) paceTab, ((JComponent) paceTab).getToolTipText());
                tabs.add(paceTab);

                if (focus) {
                    focusOnTab(paceTab);
                }
            }
    }

    /**
     * Selects and scrolls to the tab, prunes the history against the tree, records the tab's title
     * and user object in the history, and then asks for keyboard focus.
     */
    private <T> void focusOnTab(ApplicationTab<T> paceTab) {
        tabbedPane.setSelectedComponent((Component) paceTab);
        tabbedPane.scrollSelectedTabToVisible(true);
        tabbedPane.getTabTrailingComponent().setVisible(true);

        removeUnreachableObjectsFromNavigationHistory();
        navigationHistory.addNavigation(paceTab.getTitle(), paceTab.getUserObject());

        ((Component) paceTab).requestFocus();
    }

    /**
     * Create a new empty tab.
     */
    public void newTab() {
        // The empty tab does not go through initNewTab, so no config is restored for it and its
        // title and icon changes are not listened to; it is also not added to the navigation
        // history.
        ApplicationTab<?> paceTab = new EmptyTab(AbstractApplication.instance().getApplicationCode());
        tabbedPane.addTab(paceTab.getTitle(), paceTab.getIcon(), (Component) paceTab, ((JComponent) paceTab).getToolTipText());
        tabs.add(paceTab);

        tabbedPane.setSelectedComponent((Component) paceTab);
        tabbedPane.scrollSelectedTabToVisible(true);
        tabbedPane.getTabTrailingComponent().setVisible(true);
    }


    /**
     * Unlike openTab, always creates a new tab even if one already shows the selection, and never
     * searches other tabs. Returns null when createTab finds no TabInfo or tree node; a null
     * selection throws.
     */
    public ApplicationTab<?> replaceCurrentTab(GuiSelection<?> selection, boolean focus) {
        ApplicationTab<?> paceTab = createTab(selection);
        if (paceTab != null) {
            replaceCurrentTab(paceTab, focus);
            tabbedPane.setSelectedComponent((Component) paceTab);
            tabbedPane.scrollSelectedTabToVisible(true);
            return paceTab;
        }
        return null;
    }

    private void replaceTab(ApplicationTab<?> oldTab, ApplicationTab<?> paceTab, boolean focus) {
        // If oldTab is not in the pane, getTabIdx gives -1 and the new tab is inserted first
        // without closing anything.
        replaceTab(paceTab, getTabIdx(oldTab), focus, true);
    }

    private <T> void replaceCurrentTab(ApplicationTab<T> paceTab, boolean focus) {
        // Uses the selected index, so the replacement lands where the selected tab was; the index
        // is -1 when nothing is selected.
        replaceTab(paceTab, tabbedPane.getSelectedIndex(), focus, false);
    }

    /**
     * A negative index means no tab is selected, so the new tab goes first. Otherwise the old tab
     * is closed (forced only when a given tab is replaced because its file or object closes), and
     * the new tab is inserted at the same index so tab order and the tabs list stay in step. If the
     * old tab is a default tab that refuses closing, it stays and ends up just after the new one.
     */
    private <T> void replaceTab(ApplicationTab<T> paceTab, int tabIndex, boolean focus, boolean force) {
        if (tabIndex >= 0) {
            closeTab(tabIndex, force);
        } else {
            tabIndex = 0;
        }

        tabbedPane.insertTab(getTitleWithSituationAndSpec(paceTab), paceTab.getIcon(),
                (Component)paceTab, ((JComponent) paceTab).getToolTipText(), tabIndex);
        tabs.add(tabIndex, paceTab);

        // addNavigation is called once either way: here without focus, or inside focusOnTab with
        // focus.
        if (!focus) {
            removeUnreachableObjectsFromNavigationHistory();
            navigationHistory.addNavigation(paceTab.getTitle(), paceTab.getUserObject());
        }

        if (focus) {
            focusOnTab(paceTab);
        }
    }

    private boolean isCurrentTabEmpty() {
        // False when nothing is selected, since null is not an EmptyTab.
        return isTabEmpty(getCurrentTab());
    }

    /**
     * Get a tab with the given user object.
     *
     * @param <T>      the user objects type
     * @param object   the user object of the returned tab
     * @return         the tab with the given user object, else null if no tab with
     *                 the given user object exists
     */
    private <T> ApplicationTab<T> getTab(GuiSelection<T> object) {
        // Compares each tab's whole GuiSelection with ObjectUtils.equals, so a null argument
        // matches a tab without user object, and returns the first match in pane order.
        for (int tab = 0; tab < tabbedPane.getTabCount(); ++tab) {
            Component tabComponent = tabbedPane.getComponentAt(tab);
            if (tabComponent instanceof ApplicationTab<?>
                    && ObjectUtils.equals(((ApplicationTab<?>) tabComponent).getUserObject(), object)) {
                @SuppressWarnings("unchecked")
                ApplicationTab<T> result = (ApplicationTab<T>) tabComponent;
                return result;
            }
        }
        return null;
    }

    /**
     * Looser match than getTab: a tab matches when its selection equals the object, its selected
     * object equals it, an ObjectWrapper in it wraps an equal object, or a ListWrapper wraps that
     * very list instance. A non-null variableMap must also equal the tab's variable map; null
     * accepts any map.
     */
    private <T> ApplicationTab<T> getWrappedTab(T object, VariableMapFactory.VariableMap variableMap) {
        for (int tab = 0; tab < tabbedPane.getTabCount(); ++tab) {
            Component tabComponent = tabbedPane.getComponentAt(tab);
            if (tabComponent instanceof ApplicationTab<?>) {
                GuiSelection<?> userObject = ((ApplicationTab<?>) tabComponent).getUserObject();
                Object selectionObject = userObject == null ? null : userObject.getObject();
                if ((ObjectUtils.equals(userObject, object)
                                || ObjectUtils.equals(selectionObject, object)
                                || (selectionObject instanceof ObjectWrapper && ((ObjectWrapper<?>) selectionObject).getWrappedObject().equals(object))
                                || (selectionObject instanceof ListWrapper<?> && ((ListWrapper<?>) selectionObject).getWrappedList() == object))
                                && (variableMap == null || variableMap.equals(userObject.getVariableMap() ))) {
                    @SuppressWarnings("unchecked")
                    ApplicationTab<T> result = (ApplicationTab<T>) tabComponent;
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Close the tabs related to a file.
     *
     * @param file the closed file
     */
    public void closeTabsForFile(AbstractFile file) {
        // In reuse mode each matching tab is swapped for an EmptyTab at the same index, so the
        // count is unchanged and the loop moves on. Otherwise the tab is removed and the index
        // stepped back; for example, closing tab 2 shifts former tab 3 to index 2, which is then
        // examined next instead of being skipped.
        for (int index = 0; index < tabbedPane.getTabCount(); ++index) {
            Component tabComponent = tabbedPane.getComponentAt(index);
            if (tabComponent instanceof ApplicationTab<?>) {
                ApplicationTab<?> tab = (ApplicationTab<?>) tabComponent;
                GuiSelection<?> userObject = tab.getUserObject();
                // Tabs are matched by the root file of their selection; a tab without user object
                // only matches a null file.
                Object selectionObject = userObject == null ? null : userObject.getRootFile();
                if (ObjectUtils.equals(file, selectionObject)) {
                    if (reuseTabs) {
                        replaceTab(tab, new EmptyTab(AbstractApplication.instance().getApplicationCode()), false);
                    } else {
                        closeTab((Component) tab, true);
                        --index;
                    }
                }
            }
        }
    }

    private int getTabIdx(ApplicationTab<?> paceTab) {
        // Returns -1 when the tab is not in the pane.
        for (int tab = 0; tab < tabbedPane.getTabCount(); ++tab) {
            if (paceTab.equals(tabbedPane.getComponentAt(tab))) {
                return tab;
            }
        }
        return -1;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        ApplicationTab<?> currentTab = getCurrentTab();
        if (currentTab == null || isTabEmpty(currentTab)) {
            AbstractApplication.instance().setSelectedObject(null);
        } else {
            GuiSelection<?> userObject = currentTab.getUserObject();
            AbstractApplication.instance().setSelectedObject(userObject);
        }
    }

    public ApplicationTab<?> getCurrentTab() {
        // Null before setup or when the selected component is not an application tab.
        ApplicationTab<?> result = null;
        if (tabbedPane != null) {
            Component c = tabbedPane.getSelectedComponent();
            if (c instanceof ApplicationTab<?>) {
                result = (ApplicationTab<?>) c;
            }
        }
        return result;
    }

    public boolean isTabEmpty(ApplicationTab<?> tab) {
        return tab instanceof EmptyTab;
    }

    @Override
    public void cleanupAndDisconnect() {
        tabbedPane.getModel().removeChangeListener(this);
        focusManager.removePropertyChangeListener("focusOwner", focusListener);
        closeAllTabs(true);
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof ApplicationTab ) {
            ApplicationTab<?> paceTab = (ApplicationTab<?>) evt.getSource();
            if (evt.getPropertyName().equals("title")) {
                tabbedPane.setTitleAt(getTabIdx(paceTab), getTitleWithSituationAndSpec(paceTab));
            } else if (evt.getPropertyName().equals("icon")) {
                 tabbedPane.setIconAt(getTabIdx(paceTab), paceTab.getIcon());
            }
        }

    }

    private String getTitleWithSituationAndSpec(ApplicationTab<?> paceTab) {
        // A spec suffix takes precedence over a situation suffix. For example, a spec other than
        // CURRENT_STATE gives "title - spec label"; with CURRENT_STATE and a situation other than
        // INITIAL it gives "title - situation label"; with both defaults, or with no variable map,
        // the plain title is returned.
        String title = paceTab.getTitle();

        if (paceTab.isShowSpecAndSituationInTitle() && paceTab.getUserObject() != null
                && paceTab.getUserObject().getVariableMap() != null) {
                SpecType specType = VariableMapUtils.getSpecType(paceTab.getUserObject().getVariableMap());
                SituationType situationType = VariableMapUtils.getSituationType(paceTab.getUserObject().getVariableMap());
                if (specType != SpecType.CURRENT_STATE) {
                    return title + " - " + ResourceUtil.getEnumLabel(specType);
                } else if (situationType != SituationType.INITIAL) {
                    return title + " - " + ResourceUtil.getEnumLabel(situationType);
                }
        }

        return title;
    }
    /**
     * Closes the tab that shows a user object.
     *
     * @param object the user object, of which the tab will be closed
     */
    public void closeTab(Object object) {
        // A GuiSelection closes only tabs showing its object under its variable map; any other
        // object closes tabs showing it under any variable map.
        if (object instanceof GuiSelection<?>) {
            closeTab(((GuiSelection<?>) object).getObject(), ((GuiSelection<?>)object).getVariableMap());
        } else {
            closeTab(object, null);
        }

    }

    private void closeTab(Object object, VariableMapFactory.VariableMap variableMap) {
        // Looks up again after each close, since several tabs may show the same object, and stops
        // once none matches.
        ApplicationTab<?> tab = getWrappedTab(object, variableMap);
        while (tab != null) {
            if (reuseTabs) {
                replaceTab(tab, new EmptyTab(AbstractApplication.instance().getApplicationCode()), false);
            } else {
                closeTab((Component) tab, true);
            }
            tab = getWrappedTab(object, variableMap);
        }
    }

    /**
     * Closes a tab.
     *
     * @param tabIdx the index of the tab to close
     * @param force if true: always close the tab (even when default tabs do not allow tab closing)
     */
    public void closeTab(int tabIdx, boolean force) {
        // The index must be valid for getComponentAt, which throws otherwise.
        closeTab(tabbedPane.getComponentAt(tabIdx), force);
    }

    /**
     * Closes the selected tab.
     * If no valid tab is selected, this method does nothing.
     */
    public void closeTab() {
        // With nothing selected the component is null and nothing happens; default tabs that
        // refuse closing stay open.
        closeTab(tabbedPane.getSelectedComponent(), false);
    }

    /**
     * Closes a tab.
     *
     * @param c a tab to close
     */
    public void closeTab(ApplicationTab<?> c) {
        // Never forced, so default tabs may refuse.
        closeTab((Component)c, false);
    }

    /**
     * Closes a tab.
     *
     * @param c      a tab to close
     * @param force  if true, the tab is closed even if the tab is a default tab (which normally cannot be closed)
     */
    private void closeTab(Component c, boolean force) {
        // Nothing happens for null, and a DefaultTab whose isCloseAllowed is false is only removed
        // when forced. The tab is first detached from propertyChange, then removed from the pane,
        // which fires the container listener, and then from the tabs list; the close-all panel is
        // hidden once no tab remains.
        if (c != null) {
            if (force || !(c instanceof DefaultTab) || ((DefaultTab) c).isCloseAllowed()) {
                c.removePropertyChangeListener(this);
                tabbedPane.remove(c);
                tabs.remove(c);
                if (tabbedPane.getTabCount() == 0) {
                    tabbedPane.getTabTrailingComponent().setVisible(false);
                }
            }
        }
    }


    /**
     * Closes all tabs.
     *
     * @param force if this is false, default tabs that do not allow closing
     * are kept
     */
    public void closeAllTabs(boolean force) {
        // Walks from the last index down, so removing a tab never shifts a tab not yet visited.
        for (int i = tabbedPane.getTabCount() - 1; i >= 0; --i) {
            closeTab(i, force);
        }

        // Hidden unconditionally, even when an unforced close kept some default tabs.
        tabbedPane.getTabTrailingComponent().setVisible(false);
    }

    /**
     * Reload all tabs that are showing a PaceGuiComponent.
     */
    public void reloadAllTabs() {
        // Rebuilds each DefaultTab that has a user object, at its own index, and finally restores
        // the selected index; nothing happens when no tab is selected. User objects are collected
        // first because the loop below changes the pane while walking it.
        if (tabbedPane.getSelectedIndex() != -1) {
            int selectedIndex = tabbedPane.getSelectedIndex();

            List<GuiSelection<?>> userObjects = new ArrayList<GuiSelection<?>>(tabbedPane.getTabCount());
            for (int i = 0; i < tabbedPane.getTabCount(); ++i) {
                userObjects.add(tabbedPane.getComponentAt(i) instanceof DefaultTab
                                ? ((DefaultTab<?>) tabbedPane.getComponentAt(i)).getUserObject()
                                : null);
            }

            for (int i = 0; i < userObjects.size(); ++i) {
                GuiSelection<?> userObject = userObjects.get(i);
                if (userObject != null) {
                    // In reuse mode closeTab swaps every tab showing the object for an EmptyTab;
                    // otherwise only tab i is swapped. Index i is then selected, so if openTab
                    // creates a new tab it takes the place of that EmptyTab, since an empty
                    // selected tab is replaced rather than appended to.
                    if (reuseTabs) {
                        closeTab(userObject);
                    } else {
                        replaceTab((ApplicationTab<?>) tabbedPane.getComponentAt(i), new EmptyTab(AbstractApplication.instance().getApplicationCode()), false);
                    }
                    tabbedPane.setSelectedIndex(i);
                    openTab(userObject);
                }
            }

            tabbedPane.setSelectedIndex(selectedIndex);
        }
    }

    public boolean navigateNext() {
        // Returns false when there is nothing ahead in the history or the tab cannot be opened.
        if (navigationHistory.isWithNext()) {
            return navigate(navigationHistory.popNext());
        }
        return false;
    }

    public boolean navigatePrevious() {
        if (navigationHistory.isWithPrev()) {
            return navigate(navigationHistory.popPrevious());
        }
        return false;

    }

    /**
     * Opens the tab with focus, which records a new history entry, then restores the focused
     * property if the action had one and records it on the current entry.
     */
    private boolean navigate(NavigationHistory.NavigationAction action) {
        ApplicationTab<?> tab = openTab(action.getGuiSelection());
        if (tab != null && StringUtils.isNotEmpty(action.getFocusProperty())) {
            tab.requestFocus(action.getFocusProperty());
            navigationHistory.addFocusPropertyToCurrentAction(action.getGuiSelection(), action.getFocusProperty());
        }
        if (tab != null) {
            return true;
        } else {
            return false;
        }
    }


    private void removeUnreachableObjectsFromNavigationHistory() {
        // Pruning is skipped while the frame has no tree, and it works on the history of the
        // frame's tabs component.
        if (AbstractApplicationFrame.instance().getTree() != null) {
            AbstractApplicationFrame.instance().getTabs().getNavigationHistory().removeUnreachableObjects(AbstractApplicationFrame.instance().getTree());
        }
    }

    public UnmodifiableObservableList<ApplicationTab<?>> getTabs() {
        return unmodifiableTabs;
    }

    /**
     * Hook to adjust the variable map before a focus request; returns it unchanged by default.
     */
    protected VariableMapFactory.VariableMap improveVariableMap(AbstractFile rootFile, PropertyDescriptor property, VariableMapFactory.VariableMap variableMap) {
        return variableMap;
    }

    /**
     * Tries to show a property of an object: first in the current tab, then by walking from the
     * most simplified form of the property back to the full property and asking the matching
     * TabInfo at each step whether it can focus it. Returns true on the first success and false
     * once every level has been tried.
     */
    public boolean requestFocus(AbstractFile rootFile, PropertyDescriptor property, VariableMapFactory.VariableMap variableMap) {
        // The hook's result is converted to a valid map; a debug line notes when that changed the
        // map's id.
        VariableMapFactory.VariableMap variables = VariableMapUtils.convertToValidVariableMap(improveVariableMap(rootFile, property, variableMap));
        if (Log.isDebugEnabled(this) && variableMap.getUniqueId() != variables.getUniqueId()) {
            Log.debug(this, "Received request focus on " + property + " variable map " + variables + " ( was " + variableMap + ")");
        }
        ApplicationTab<?> currentTab = getCurrentTab();
        // Shortcut when the current tab already shows the property's object. For
        // situation-specific tabs the situation type must also match the requested variables. Only
        // then is the tab asked to focus the property itself. No tab, or an empty tab (no user
        // object), never takes the shortcut.
        if (currentTab != null && currentTab.getUserObject() != null
             && ObjectUtils.equals(currentTab.getUserObject().getObject(), property.getObject())
             && (   !currentTab.getPaceTabInfo().isSituationSpecific()
                         || (currentTab.getPaceTabInfo().isSituationSpecific() && currentTab.getUserObject().getSituationType() == VariableMapUtils.getSituationType(variables))
                 )
             && currentTab.requestFocus(property.getPropertyName())) {
            if (Log.isDebugEnabled(this)) {
                Log.debug(this, "Property found in current tab : " + property);
            }
            return true;
        }

        PropertyDescriptor improvedProperty = improveProperty(property);
        if (Log.isDebugEnabled(this) && !improvedProperty.equals(property)) {
            Log.debug(this, "Improved property from " + property + " to " + improvedProperty);
        }
        // simplify() gives a pair: element 0 carries the number of levels, element 1 the most
        // simplified descriptor, which is tried first.
        PropertyDescriptor[] simplify = improvedProperty.simplify();
        int simplifyLevels = simplify[0].getLevels();
        PropertyDescriptor descriptor = simplify[1];
        GuiSelection<?> redirectSelection = null;

        // Each pass uses one descriptor. For example, with 2 levels the loop tries simplify()[1],
        // then simplify(1)[1], then the full improved property, and then stops; with 0 levels it
        // tries only simplify()[1]; a negative count returns false at once.
        while (true) {
            if (simplifyLevels < 0) {
                return false;
            }
            if (Log.isDebugEnabled(this)) {
                Log.debug(this, "Request focus on " + descriptor.toString());
            }
            PropertyDescriptor redirectDescriptor = null;
            GuiSelection<?> selection;
            boolean focusOnSelection;
            // A redirect selection from the previous pass is used once, and its tab is then opened
            // here directly instead of through the TabInfo.
            if (redirectSelection != null) {
                selection = redirectSelection;
                focusOnSelection = true;
                redirectSelection = null;
            } else {
                // Otherwise a selection is built from the descriptor's object with the requested
                // variables and root file.
                selection = new GuiSelection(descriptor.getObject(), variables, rootFile);
                focusOnSelection = false;
            }
            try {
                TabInfo<?> tabInfo = getTabInfoForClass(selection);
                TabInfo.CanFocusResult canFocus;
                // No TabInfo for the selection counts as NO, so the loop moves to the next level.
                if (tabInfo != null) {
                    canFocus = tabInfo.canFocusOnProperty(descriptor, selection.getVariableMap(), rootFile);
                } else {
                    canFocus = TabInfo.CanFocusResult.NO;
                }
                switch(canFocus.getResult()) {
                case YES:
                    // For a redirected selection the tab is opened here; the property is focused
                    // and recorded only when the descriptor names one.
                    if (focusOnSelection) {
                        ApplicationTab<?> openTab = openTab(selection);
                        if (openTab == null) {
                            Log.error(this, "Suspicious tabInfo for " + tabInfo + " says it can focus on selection " + selection
                                            + " but openTab fails");
                            return false;
                        }
                        if (StringUtils.isNotEmpty(descriptor.getPropertyName())) {
                            navigationHistory.addFocusPropertyToCurrentAction(openTab.getUserObject(), descriptor.getPropertyName());
                            openTab.requestFocus(descriptor.getPropertyName());
                        }
                        return true;
                    } else {
                        // Otherwise the TabInfo opens and focuses the tab itself, and the property
                        // is recorded on the entry of the tab that is now current.
                        if (tabInfo.requestFocus(this, rootFile, variables, descriptor)) {
                            navigationHistory.addFocusPropertyToCurrentAction(getCurrentTab().getUserObject(), descriptor.getPropertyName());
                            return true;
                        } else {
                            // If the failed attempt still changed the current tab, the search is
                            // abandoned; if nothing changed, a warning is logged and the next
                            // level is tried.
                            if (getCurrentTab() != currentTab) {
                                Log.error(this, "Suspicious tabInfo for " + tabInfo + " says it can focus on " + descriptor + " but requestFocus fails");
                                return false;
                            }
                            Log.warn(this, "Suspicious tabInfo " + tabInfo + " says it can focus on " + descriptor + " but requestFocus fails");
                        }
                    }
                    break;
                // A redirect descriptor is retried at once without using up a level. A redirect
                // selection alone lets the level step down and is then applied with the next
                // level's descriptor; with both, the new descriptor is tried on the redirect
                // selection.
                case REDIRECT:
                    redirectDescriptor = canFocus.getRedirect();
                    redirectSelection = canFocus.getRedirectSelection();
                    if (Log.isDebugEnabled(this)) {
                        if (redirectSelection != null) {
                            Log.debug(this, "TabInfo " + tabInfo + ": redirect focus to Selection " + redirectSelection);
                        } else {
                            Log.debug(this, "TabInfo " + tabInfo + ": redirect focus to " + redirectDescriptor);
                        }
                    }
                    break;
                default:
                    break;
                }
            } catch (IllegalArgumentException e) {
                Log.error(this, e, "Request focus on property " + improvedProperty + " failed: no tab found");
            }
            if (redirectDescriptor != null) {
                descriptor = redirectDescriptor;
                continue;
            }
            simplifyLevels--;
            if (simplifyLevels > 0) {
                simplify = improvedProperty.simplify(simplifyLevels);
                descriptor = simplify[1];
                Log.debug(this, " - Trying to expand. OK. ");
                continue;
            } else if (simplifyLevels == 0) {
                descriptor = improvedProperty;
                continue;
            }
            break;
        }
        Log.debug(this, " - Trying to expand. failed");
        // The warning points out that improveProperty changed the property but nothing could show
        // it.
        if (!improvedProperty.equals(property)) {
            Log.warn(this, "Property was improved but no matching tab found: Original property " + property + " to improved " + improvedProperty);
        }
        return false;
    }


    /**
     * In reuse mode the selection is opened without focus, creating and placing a tab if needed;
     * otherwise only a tab already showing an equal selection is selected, and false is returned
     * when there is none.
     */
    public <T> boolean setSelectedObject(GuiSelection<T> object) {
        if (reuseTabs) {
            return openTab(object, false) != null;
        } else {
            ApplicationTab<?> currentTab = getCurrentTab();
            if (currentTab != null && ObjectUtils.equals(object, currentTab.getUserObject())) {
                return true;
            }
            Log.debug(this, "Getting tab for object " + object);
            ApplicationTab<T> paceTab = getTab(object);
            Log.debug(this, "Tab is " + paceTab);

            if (paceTab != null) {
                tabbedPane.setSelectedComponent((Component) paceTab);
                tabbedPane.scrollSelectedTabToVisible(true);
                return true;
            }
            return false;
       }
    }

    @Override
    public PaceConfig getGuiState(PaceConfig config) {
        PaceConfig bounds = AbstractConfigManager.getBounds(this);
        paceConfig.put("bounds", bounds);
        for (int i = 0; i < tabbedPane.getTabCount(); ++i) {
            Component tab = tabbedPane.getComponentAt(i);
            AbstractConfigManager.addSubConfig(tab, paceConfig);
        }

        return paceConfig;
    }

    @Override
    public void setGuiState(PaceConfig config) {
        paceConfig = config;
        PaceConfig bounds = config.getConfig("bounds");
        AbstractConfigManager.setBounds(this, bounds);
    }

    /**
     * This panel show the close all tabs button.
     */
    private final class CloseAllTabsPanel extends JPanel implements UIResource {

        private static final long serialVersionUID = 1L;

        /**
         * Constructed inside setup after tabbedPane is assigned, because the button comes from the
         * pane. The button force-closes every tab, default tabs included.
         */
        public CloseAllTabsPanel() {
            setOpaque(false);

            // set layout
            setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
            // Leaves 2 pixels below and 5 to the right of the button.
            setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 5));

            // close all tabs button
            JideTabbedPane.NoFocusButton closeButton = tabbedPane.createNoFocusButton(0);
            add(closeButton);
            closeButton.setToolTipText(ResourceHelper.getMessage("action.tab.closeAll.label"));
            closeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    closeAllTabs(true);
                }
            });
        }
    }

    @Override
    public void setConfig(PaceConfig paceConfig) {
        PaceConfig programConfig = paceConfig.getConfig("program");
        if (programConfig != null) {
            TabUsageModel tabUsageModel = programConfig.getEnum("tabUsageModel", TabUsageModel.class);
            if (tabUsageModel == TabUsageModel.ECLIPSE) {
                reuseTabs = false;
            } else if (tabUsageModel == TabUsageModel.BROWSER){
                reuseTabs = true;
            } else {
                getConfig(paceConfig);
            }
        } else {
            getConfig(paceConfig);
        }
    }

    /**
     * Saves the config.
     */
    @Override
    public PaceConfig getConfig(PaceConfig paceConfig) {
        // Creates the program section when absent, then stores the current mode: BROWSER for
        // reuseTabs true, ECLIPSE for false.
        PaceConfig programConfig = paceConfig.getConfig("program");
        if (programConfig == null) {
            programConfig = new PaceConfig();
            paceConfig.put("program", programConfig);
        }
        programConfig.put("tabUsageModel", reuseTabs ? TabUsageModel.BROWSER : TabUsageModel.ECLIPSE);
        return paceConfig;
    }

    public NavigationHistory getNavigationHistory() {
        return navigationHistory;
    }

    private final class CloseTabContainerListener implements ContainerListener {

        @Override
        public void componentAdded(ContainerEvent e) {

        }

        /**
         * Each removed application tab first saves its sub-config into paceConfig, then is cleaned
         * up, and then the selection is republished, since the removed tab may have been the
         * selected one.
         */
        @Override
        public void componentRemoved(ContainerEvent e) {
            if (e.getChild() instanceof ApplicationTab<?>) {
                AbstractConfigManager.addSubConfig(e.getChild(), paceConfig);
                ((ApplicationTab<?>) e.getChild()).cleanupAndDisconnect();

                stateChanged(null);
            }
        }

    }

    private class FocusListener implements PropertyChangeListener, ApplicationComponent {
        /**
         * True while the focus owner is the pane or inside it, so only entering the pane
         * republishes the selection.
         */
        private boolean hasFocus = false;

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A null or non-component focus owner counts as focus leaving the pane.
            if (evt.getNewValue() == null || !(evt.getNewValue() instanceof Component)) {
                hasFocus = false;
                return ;
            }

            // Only the move from outside to inside calls stateChanged; moving focus within the
            // pane does nothing.
            if (tabbedPane == evt.getNewValue() || tabbedPane.isAncestorOf((Component) evt.getNewValue())) {
                if (!hasFocus) {
                    hasFocus = true;
                    stateChanged(null);
                }
            } else if (hasFocus) {
                hasFocus = false;
            }
        }

		/**
		 * Removes this listener itself; the outer cleanupAndDisconnect also removes it from the
		 * focus manager.
		 */
		@Override
		public void cleanupAndDisconnect() {
            Log.debug(this, "Removing tab focus listener from focus manager !");
			focusManager.removePropertyChangeListener("focusOwner", this);
		}

		/**
		 * Nothing to set up; registration happens in the outer setup.
		 */
		@Override
		public void setup() {
		}

    }

}
