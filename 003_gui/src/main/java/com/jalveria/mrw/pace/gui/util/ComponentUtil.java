package com.jalveria.mrw.pace.gui.util;

import com.jalveria.util.Log;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * A class that contains static utility methods to simplify the handling of
 * Swing components in PaCE.
 * 
 * 
 */
public final class ComponentUtil {

    /**
     * A class that handles the recursive traversal of the PaCE user interface
     * components. The <code>ComponentUtil#visit(Component, ComponentVisitor)
     * </code> method
     * uses the code of this class to traverse the UI components and performs a
     * user
     * defined operation on each component.
     * 
     * 
     */
    public static interface ComponentVisitor {
        /**
         * This method is called for each visited component of the user
         * interface before any children are traversed.
         * 
         * @param component
         *            The visited component
         * @return The visit result of the method, usually
         *         <code>VisitResult#CONTINUE</code>
         */
        public VisitorResult visit(final Component component);

        /**
         * This method is called for each visited component of the user
         * interface after any children have been traversed.
         * 
         * @param component
         *            The visited component
         */
        public void afterVisit(final Component component);
    }

    /**
     * Determines the next action of the visitor. The <code>CONTINUE</code>
     * result used by default allows normal execution of the visitor.
     * <code>ABORT_COMPONENT</code> leads to skip of the current component and
     * all its children in the hierarchy. <code>ABORT_FULL_VISIT</code> leads to
     * skip of the whole <code>visit()</code> operation in the current and all
     * recursive calls.
     * 
     * 
     */
    public static enum VisitorResult {
        CONTINUE, ABORT_COMPONENT, ABORT_FULL_VISIT;
    }

    /**
     * Extends the <code>ComponentVisitor</code> interface by implementing just
     * an empty method for the <code>afterVisit()</code> method. Use this class
     * as a simple super class for anonymous classes that implement the
     * <code>ComponentVisitor</code> if not the whole component hierarchy is to
     * be traversed.
     * 
     * 
     */
    public static abstract class AbstractComponentVisitor implements ComponentVisitor {

        /*
         * (non-Javadoc)
         * @see
         * com.jalveria.mrw.pace.gui.util.ComponentUtil.ComponentVisitor#afterVisit
         * (java.awt.Component)
         */
        @Override
        public void afterVisit(final Component component) {
            ; // do nothing
        }
    }

    /**
     * ComboBoxPopup:
     * Used to popup the associated comboBox, if it is visible and enabled, with
     * a delay after <code>focusInComponent()</code>.
     * 
     * 
     */
    private static class ComboBoxPopup implements Runnable {

        private JComboBox<?> comboBox;

        /**
         * Constructor.
         * 
         * @param comboBox
         *            The comboBox commponent
         */
        public ComboBoxPopup(final JComboBox<?> comboBox) {
            this.comboBox = comboBox;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // Checked when the runnable runs, not when it was queued, since the combo box may have
            // been hidden or disabled in between.
            if (this.comboBox.isVisible() && this.comboBox.isEnabled()) {
                this.comboBox.showPopup();
            }
            // Drops the reference after the single run so the queued runnable no longer keeps the
            // combo box reachable. An instance is meant to run once.
            this.comboBox = null;
        }
    }

    // Constructors ====================================================================================================

    /**
     * Private default constructor for helper class with static methods only.
     */
    private ComponentUtil() {
        ; // do nothing
    }

    // Public Methods ====================================================================================================

    /**
     * Visits once each component starting with the passed component and
     * recursively traversing all children of containers.
     * 
     * @param component
     *            The visited component
     * @param visitor
     *            The <code>ComponentVisitor</code> to visit the components
     * @return <code>VisitorResult#CONTINUE</code> normally,
     *         <code>VisitorResult#ABORT_COMPONENT</code> or
     *         <code>VisitorResult#ABORT_FULL_VISIT</code> if the visitor
     *         aborted the traversal.
     */
    public static VisitorResult visit(final Component component, final ComponentVisitor visitor) {

        // visit() runs before the children. Either abort result returns at once, so neither the
        // children nor afterVisit() of this component are reached.
        switch (visitor.visit(component)) {
        case ABORT_COMPONENT:
            return VisitorResult.ABORT_COMPONENT;
        case ABORT_FULL_VISIT:
            return VisitorResult.ABORT_FULL_VISIT;
        default:
            ;
        }

        if (component instanceof Container) {
            final Container container = (Container) component;
            for (final Component c : container.getComponents()) {
                // A child's ABORT_COMPONENT only skips that child's subtree and the loop goes on
                // with its siblings. ABORT_FULL_VISIT is passed up unchanged, so afterVisit() is
                // not called on any ancestor still open.
                if (visit(c, visitor) == VisitorResult.ABORT_FULL_VISIT) {
                    return VisitorResult.ABORT_FULL_VISIT;
                }
            }
        }

        // Reached only when this component was not aborted. CONTINUE is returned even if a child
        // returned ABORT_COMPONENT, so a caller sees ABORT_COMPONENT only when the start component
        // itself was aborted.
        visitor.afterVisit(component);
        return VisitorResult.CONTINUE;
    }

    /**
     * Performs a recursive cleanup of the passed component and all of its
     * children. All non-static fields declared in PaCE classes of the
     * component will be set to <code>null</code>.
     * 
     * @param component
     *            The component to cleanup
     */
    public static void cleanupComponent(final Component component) {

        // Detaches the start component first. Children reached by the loop below are removed
        // before the recursive call, so this branch only acts in the top-level call.
        if (component.getParent() != null) {
            component.getParent().remove(component);
        }

        if (component instanceof Container) {
            final Container container = (Container) component;
            // Always takes index 0, because each remove() shifts the remaining children down. The
            // loop ends when the container is empty. Removing before recursing keeps the child
            // from being removed a second time.
            while (container.getComponentCount() > 0) {
                final Component child = container.getComponent(0);
                container.remove(child);
                cleanupComponent(child);
            }
        }

        // Fields are nulled last, after the whole subtree has been detached. The walk starts at
        // the runtime class so fields of PaCE subclasses are covered.
        nullAllFields(component, component.getClass());
    }

    private static void nullAllFields(final Object instance, final Class<?> declaringClass) {

        // The walk up the class chain stops at the first class outside the PaCE packages, so
        // fields of Swing and AWT superclasses keep their values. This also ends the recursion
        // before Object's superclass is reached.
        if (!declaringClass.getPackage().getName().startsWith("com.jalveria.mrw.pace")) {
            return;
        }

        for (final Field field : declaringClass.getDeclaredFields()) {
            // Static fields are shared by all instances and are left alone.
            if (!Modifier.isStatic(field.getModifiers())) {
                // Needed to write private and protected fields.
                field.setAccessible(true);
                try {
                    // Primitive fields cannot take null. set() throws IllegalArgumentException and
                    // the field keeps its value.
                    field.set(instance, null);
                }
                catch (final IllegalArgumentException e) {
                    ; // do nothing
                }
                catch (final IllegalAccessException e) {
                    ; // do nothing
                }
            }
        }

        // getDeclaredFields() excludes inherited fields, so each superclass is handled in its own
        // call.
        nullAllFields(instance, declaringClass.getSuperclass());
    }

    /**
     * Retrieves the y element of the first parameter in relation to its parent
     * recursiv until the second parameter is reached.
     * 
     * @param component
     *            The component to determine the y
     * @param ancestor
     *            The parent component to count up to
     * @param excludeComponentHeight
     *            Determines if the y of the component directly contained in
     *            the ancestor shall be excluded from the calculation
     * @return The Y
     */
    public static int getYInParent(final Component component,
            final Component ancestor,
            final boolean excludeComponentHeight) {
        // ancestor must lie above component and must not be the component itself. Otherwise the
        // walk passes the top of the hierarchy and is called with a null component. Example: a
        // label at y 10 in a panel at y 30 inside ancestor gives 40. It gives 10 when
        // excludeComponentHeight drops the panel's offset.
        final boolean isAncestor = ancestor.equals(component.getParent());
        final int result = isAncestor && excludeComponentHeight ? 0 : component.getY();
        if (isAncestor) {
            return result;
        }
        else {
            return result + getYInParent(component.getParent(), ancestor, excludeComponentHeight);
        }
    }

    /**
     * Retrieves the x element of the first parameter in relation to its parent
     * recursiv until the second parameter is reached.
     * 
     * @param component
     *            The component to determine the x
     * @param ancestor
     *            The parent component to count up to
     * @param excludeComponentWidth
     *            Determines if the x of the component directly contained in
     *            the ancestor shall be excluded from the calculation
     * @return The X
     */
    public static int getXInParent(final Component component,
            final Component ancestor,
            final boolean excludeComponentWidth) {
        // Same rules as getYInParent(). ancestor must lie above component, and the flag drops only
        // the x of the child that sits directly in ancestor.
        final boolean isAncestor = ancestor.equals(component.getParent());
        final int result = isAncestor && excludeComponentWidth ? 0 : component.getX();
        if (isAncestor) {
            return result;
        }
        else {
            return result + getXInParent(component.getParent(), ancestor, excludeComponentWidth);
        }
    }

    /**
     * This method looks into parent containers to retrieve a parent container
     * of the specified type. If no parent is found then the result is
     * <code>null</code>. If there are several containers of the same type in
     * the containment hierarchy then the first container found in the
     * containment chain will be returned.
     * 
     * @param component
     *            The component to look for a parent of required type
     * @param clazz
     *            The required type of the parent container
     * @param <T>
     *            The generic container type
     * @return If existent the parent container of required type, otherwise
     *         <code>null</code>
     */
    @SuppressWarnings("unchecked")
    public static <T extends Container> T getParentComponentOfType(
            final Component component,
            final Class<T> clazz) {
        // The component itself is checked first. A component that already is of the type is
        // returned, not one of its parents.
        if (clazz.isInstance(component)) {
            return (T) component;
        }
        else if (component.getParent() != null) {
            return getParentComponentOfType(component.getParent(), clazz);
        }
        else {
            return null;
        }
    }

    /**
     * Looks for the component with the specified name in the specified
     * container. Recursively all container components will be traversed.
     * 
     * @param componentName
     *            The name of the seeked component
     * @param container
     *            The container in which to start the search
     * @return The found component if existent, otherwise <code>null</code>
     */
    public static Component getComponent(final String componentName, final Container container) {

        for (final Component component : container.getComponents()) {

            // An invisible component is skipped together with its whole subtree. The search is
            // depth first in child order and the first match wins, a matching container before
            // anything inside it. componentName must not be null.
            if (component.isVisible()) {

                Log.debug(ComponentUtil.class, "Checking " + componentName + " with " + component.getName() + " "
                        + component.getClass().getSimpleName() + " " + component.isVisible());

                if (componentName.equals(component.getName()) && component.isVisible()) {
                    return component;
                }

                if (component instanceof Container) {
                    final Component subComponent = getComponent(componentName, (Container) component);
                    if (subComponent != null) {
                        return subComponent;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Requests the focus in the passed <code>Component</code> that must be
     * it's window and the component itself must be visible. Logs the result of
     * the request operation. Also scrolls the component into it's parents
     * visible area (works for <code>JComponent</code> only).
     * 
     * @param component
     *            The component to focus
     */
    public static void focusInComponent(final Component component) {
        // The result is only logged. The scroll and the combo box popup below happen even when the
        // request is refused.
        final boolean result = component.requestFocusInWindow();
        Log.debug(ComponentUtil.class, "Request focus for " + component.getName() + " is " + result);

        // Bounds are in the parent's coordinates, which is what scrollRectToVisible() on the
        // parent expects.
        if (component.getParent() != null && component.getParent() instanceof JComponent) {
            ((JComponent) component.getParent()).scrollRectToVisible(component.getBounds());
        }

        // A combobox additionally gets its popup opened later on the event dispatch thread.
        if (component instanceof JComboBox) {
            // Deferred to a later event dispatch cycle so it runs after the events already queued.
            // ComboBoxPopup checks visibility and enabled state again at that time.
            SwingUtilities.invokeLater(new ComboBoxPopup((JComboBox<?>) component));
        }
    }

    /**
     * Assure that the passed component is on the primary screen.
     * If the component is too large, it's moved to 0 and shrunk to the
     * screen size in that direction.
     * 
     * @param component
     *            The Component to check the visibility
     */
    public static void assureOnScreen(final Component component) {
        final Rectangle bounds = component.getBounds();
        // The screen size comes from the Toolkit and is taken as starting at 0,0, so only the
        // primary screen is considered.
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        if (bounds.x < 0 || bounds.x > screenSize.width || bounds.x + bounds.width > screenSize.width) {
            if (bounds.width <= screenSize.width) {
                // A component that fits is aligned to the right edge, also when it stuck out on
                // the left. Example: screen width 1920 and width 800 give x 1120 for x 1500 as
                // well as for x -50.
                bounds.x = screenSize.width - bounds.width;
            }
            else {
                // Wider than the screen: placed at 0 and shrunk to the screen width.
                bounds.x = 0;
                bounds.width = screenSize.width;
            }
            // Each axis sets the bounds on its own. The vertical step below starts from the
            // already corrected horizontal values.
            component.setBounds(bounds);
        }

        if (bounds.y < 0 || bounds.y > screenSize.height || bounds.y + bounds.height > screenSize.height) {
            if (bounds.height <= screenSize.height) {
                // As horizontally: bottom-aligned when it fits, otherwise placed at 0 and shrunk
                // to the screen height.
                bounds.y = screenSize.height - bounds.height;
            }
            else {
                bounds.y = 0;
                bounds.height = screenSize.height;
            }
            component.setBounds(bounds);
        }
    }

    /**
     * Checks recursivly if the passed component is visible.
     * In contrast to
     * {@link java.awt.Component#isVisible()} this method also returns false if
     * any parent component is not visible.
     * 
     * @param component
     *            The component to check the visibility
     * @return <code>true</code> if the component and all parents are visible,
     *         otherwise <code>false</code>
     */
    public static final boolean isVisible(final Component component) {
        // Walks up while components are visible. At the top of the chain only a visible Window
        // counts. A visible component without a parent that is not a Window yields false.
        if (component.isVisible() && component.getParent() != null) {
            return isVisible(component.getParent());
        }
        else if (component.isVisible() && (component.getParent() != null || component instanceof Window)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Centers a component on the current/active screen.
     * Sets the new bounds of the component.
     * 
     * @param component
     *            The component to centre
     */
    public static void centerOnCurrentScreen(final Component component) {
        final Rectangle screenBounds = getCurrentScreenBounds();
        // The size stays the same and the halves use integer division. Example: a screen at x 1920
        // with width 1920 and a component 800 wide give x = 1920 + 960 - 400 = 2480.
        component.setBounds(screenBounds.x + screenBounds.width / 2 - component.getWidth() / 2, screenBounds.y
                + screenBounds.height / 2 - component.getHeight() / 2, component.getWidth(), component.getHeight());
    }

    /**
     * Retrieves the size and offset of the current screen that contains the
     * current mouse pointer.
     * 
     * @return The screen bounds
     */
    public static Rectangle getCurrentScreenBounds() {
        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsDevice[] screenDevices = ge.getScreenDevices();
        final Point location = MouseInfo.getPointerInfo().getLocation();

        for (final GraphicsDevice gd : screenDevices) {
            for (final GraphicsConfiguration config : gd.getConfigurations()) {
                // Configuration bounds and the pointer location share virtual screen coordinates.
                // The first configuration containing the pointer wins.
                if (config.getBounds().contains(location)) {
                    return config.getBounds();
                }
            }
        }

        // Fallback when no configuration contains the pointer: the primary screen size placed at
        // 0,0.
        return new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
    }

    /**
     * Retrieves all menu component including all submenus.
     * 
     * @param menuBar
     *            The top menu component
     * @return The list of all menuComponents
     */
    public static List<Component> getAllMenuComponents(final JMenuBar menuBar) {
        final List<Component> result = new ArrayList<Component>();
        // Order: each top-level menu is followed by its items, with submenus expanded depth first
        // in place.
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            result.add(menuBar.getMenu(i));
            addAllMenuComponents(menuBar.getMenu(i), result);
        }
        return result;
    }

    private static void addAllMenuComponents(final JMenu menu, final List<Component> components) {
        // JMenuBar.getMenu() returns null for a position that holds no JMenu.
        if (menu != null) {
            for (final Component component : menu.getMenuComponents()) {
                components.add(component);
                if (component instanceof JMenu) {
                    addAllMenuComponents((JMenu) component, components);
                }
            }
        }
    }

    /**
     * Retrieves all components contained in the current container.
     * 
     * @param container
     *            The parent container from which to start the search
     * @return The list of all container components
     */
    public static List<Component> getAllComponents(final Container container) {
        final List<Component> result = new ArrayList<Component>();
        addAllComponents(container, result);
        return result;
    }

    private static void addAllComponents(final Container container, final List<Component> components) {
        for (final Component component : container.getComponents()) {
            // Every descendant is added, whatever its component type. The start container itself
            // is not added. Parents come before their children, depth first.
            components.add(component);
            if (component instanceof Container) {
                addAllComponents((Container) component, components);
            }
        }
    }
}
