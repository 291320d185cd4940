package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.actions.DefaultPaceAction;
import com.jalveria.mrw.pace.gui.model.GuiDummySelection;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.util.ApplicationContextHelper;
import com.jgoodies.binding.list.ObservableList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JToolBar;

import org.apache.commons.lang.StringUtils;

/**
 * Creates a tab with a navigation toolbar, so you can navigate through similar objects
 * 
 */
public abstract class AbstractSiblingNavigationTab<T> extends DefaultTab<T> {
    
    private static final long serialVersionUID = 1L;

    protected TabNavigationAction<T> nextAction = null;

    protected TabNavigationAction<T> prevAction = null;

    protected JToolBar navigatieToolbar;
    
    private boolean skipNavigation = false;

    private boolean skipNewAction = false;

    protected List<AbstractAction> newActions = new ArrayList<AbstractAction>();

    private Component content = null;

    protected static class NewAction<T> extends AbstractAction {
        
        private static final long serialVersionUID = 1L;
        
        private DefaultPaceAction action;
        private ObservableList<T> siblings;
        private VariableMapFactory.VariableMap variableMap;
        private AbstractFile rootFile;

        private ActionEvent actionEvent;

        private NewAction(
                ObservableList<T> siblings,
                String bean, String newName,
                VariableMapFactory.VariableMap variableMap,
                AbstractFile rootFile) {
            // Default event for the wrapped action. Its source is a GuiDummySelection of the root
            // file and variable map, with id 0 and a null command.
            this(siblings, bean, newName, variableMap, rootFile, new ActionEvent(new GuiDummySelection(rootFile, variableMap), 0, null));
        }
        private NewAction(
                ObservableList<T> siblings,
                String bean, String newName,
                VariableMapFactory.VariableMap variableMap,
                AbstractFile rootFile,
                ActionEvent actionEvent) {
            super();
            this.siblings = siblings;
            this.variableMap = variableMap;
            this.rootFile = rootFile;
            // The bean must be a DefaultPaceAction, otherwise this cast throws a
            // ClassCastException.
            this.action = (DefaultPaceAction) ApplicationContextHelper.getBean(bean);
            ResourceUtil.initAction(this, action.getName());
            this.actionEvent = actionEvent;

            // A non-null newName overrides the label and icon that initAction set from the wrapped
            // action's name.
            if (newName != null) {
                putValue(Action.NAME, ResourceUtil.getLabel(newName));
                putValue(Action.SMALL_ICON, ResourceUtil.getSmallIcon(newName));
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Copy the siblings before running the action, because the observable list changes in
            // place. The loop below compares against this copy.
            List<T> oldSiblings = new ArrayList<T>(siblings);
            // The stored event is passed on, not the event that triggered this action.
            action.actionPerformed(actionEvent);
            
            T newObject = null;
            // Scan from the start for the first slot that is past the old size or holds a different
            // instance. Example: old [a,b], new [a,b,c] gives c at index 2. If nothing changed,
            // newObject stays null.
            for (int i = 0; i < siblings.size(); i++) {
                T object = siblings.get(i);
                if (i >= oldSiblings.size()) {
                    // aan het eind is een nieuw object toegevoegd
                    newObject = object;
                    break;
                }
                T oldObject = oldSiblings.get(i);
                // Instances are compared by identity, not by equals.
                if (oldObject != object) {
                    // nieuw object op deze positie geinsert
                    newObject = object;
                    break;
                }
            }
            
            // Only switch tabs when the action actually produced an object.
            if (newObject != null) {
                AbstractApplicationFrame.instance().getTabs().replaceCurrentTab(
                        new GuiSelection<T>(newObject, variableMap, rootFile), true);
            }
        }
    }

    public AbstractSiblingNavigationTab(Class<T> clazz) {
        super(clazz);
    }

    /**
     * De titel waaronder deze tab wordt getoond.
     * 
     * @return de titel
     */
    protected abstract String getTabTitle();

    /**
     * De collectie van objecten waar de navigator doorheen loopt.
     * 
     * @return de 'broertjes'
     */
    protected abstract ObservableList<T> getSiblings();

    /**
     * Configureer de tab.
     * Default lay out is de navigator toolbar op positie <code>BorderLayout.NORTH</code>
     * en het 'normale' content deel in de rest.
     */
    @Override
    public void setup() {
        super.setup();

        this.setLayout(new BorderLayout());

        this.setTitle(StringUtils.trimToEmpty(getTabTitle()));

        // setSkipNavigation only has effect before setup. When it is set, the toolbar, nextAction
        // and prevAction stay null.
        if (! skipNavigation) {
            navigatieToolbar = new JToolBar("tab."+classPrefix+"navigation");
            navigatieToolbar.setFloatable(false);
            navigatieToolbar.setLayout(new FlowLayout(FlowLayout.LEFT));
            ObservableList<T> siblings = getSiblings();
            // A step of +1 moves to the next sibling and -1 to the previous one, starting from the
            // current user object.
            nextAction = new TabNavigationAction<T>("tab."+classPrefix+"next", siblings, getUserObject(), 1, this);
            // Registered so the action is disposed together with the tab.
            addDisposable(nextAction);
            prevAction = new TabNavigationAction<T>("tab."+classPrefix+"prev", siblings, getUserObject(), -1, this);
            addDisposable(prevAction);

            navigatieToolbar.add(prevAction);
            navigatieToolbar.add(nextAction);

            if (! skipNewAction) {
                // createNewAction adds to navigatieToolbar, so it only works once the toolbar
                // exists.
                createNewAction(actionPrefix+"new", "tab.sibling.new");
            }

            this.add(BorderLayout.NORTH, navigatieToolbar);
        }

        // The content is created after the toolbar, so subclasses can already use the navigation
        // actions in createContent.
        content = createContent();
        this.add(BorderLayout.CENTER, content);
    }

    /**
     * Wordt aangeroepen tijdens het cre&euml;ren van de tab om het inhoudelijke
     * deel te genereren.
     * 
     * @return een component
     */
    protected abstract Component createContent();

    /**
     * @param skipNavigation de skipNavigation to set
     */
    public void setSkipNavigation(boolean skipNavigation) {
        this.skipNavigation = skipNavigation;
    }

    /**
     * @param skipNewAction de skipNewAction to set
     */
    protected void setSkipNewAction(boolean skipNewAction) {
        this.skipNewAction = skipNewAction;
    }

    /**
     * Needs navigatieToolbar, so only call it after setup when navigation is not skipped.
     */
    public NewAction<T> createNewAction(String bean, String newName) {
        NewAction<T> action = new NewAction<T>(getSiblings(), bean, newName, getVariableMap(), getRootFile());
        newActions.add(action);
        navigatieToolbar.add(action);
        return action;
    }

    public NewAction<T> createNewAction(String bean, String newName, ActionEvent actionEvent) {
        NewAction<T> action = new NewAction<T>(getSiblings(), bean, newName, getVariableMap(), getRootFile(), actionEvent);
        newActions.add(action);
        navigatieToolbar.add(action);
        return action;
    }

    /**
     * @return the content
     */
    protected Component getContent() {
        return content;
    }
    /**
     * @return the skipNavigation
     */
    protected boolean isSkipNavigation() {
        return skipNavigation;
    }
    /**
     * @return the skipNewAction
     */
    protected boolean isSkipNewAction() {
        return skipNewAction;
    }

}
