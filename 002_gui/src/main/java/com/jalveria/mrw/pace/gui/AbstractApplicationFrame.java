/*
 * Builds and runs the application's main Swing window: a single frame that is fetched from the
 * application context as the "applicationFrame" bean and assembled from collaborator components
 * supplied through setters. main installs the look and feel, shows a splash screen, loads the
 * context and locale, then calls setup on the frame before showing it. setup lays out the parts,
 * sends window closing through the exit action, restores stored config and GUI state, and listens
 * to the current file's name properties so that propertyChange keeps the title current.
 * cleanupAndDisconnect undoes the component wiring and listener registration done in setup.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.FormulaFactory;
import com.jalveria.mrw.pace.gui.actions.AbstractFileLoad;
import com.jalveria.mrw.pace.gui.actions.ApplicationExit;
import com.jalveria.mrw.pace.gui.actions.DefaultPaceAction;
import com.jalveria.mrw.pace.gui.actions.FileClose;
import com.jalveria.mrw.pace.gui.config.ConfigComponent;
import com.jalveria.mrw.pace.gui.config.GuiStateComponent;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.util.ComponentUtil;
import com.jalveria.mrw.pace.gui.util.FocusLostImprover;
import com.jalveria.mrw.pace.gui.util.PaceColor;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.help.ApplicationHelp;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.util.ApplicationContextHelper;
import com.jalveria.util.Log;
import com.jalveria.util.ResourceHelper;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.utils.PortingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public abstract class AbstractApplicationFrame extends JFrame implements
        ApplicationComponent, GuiStateComponent, ConfigComponent,
        PropertyChangeListener {
    private static final long serialVersionUID = 1L;
    /**
     * Filled lazily by instance() from the context bean, not by the constructor, so it stays null
     * until instance() is first called.
     */
    private static AbstractApplicationFrame INSTANCE = null;
    /**
     * Guards setupLookAndFeel so that its body runs once, even though both the constructor and
     * main call it.
     */
    private static boolean lnfSetup = false;

    /**
     * These collaborators are set through the setters below; setup calls setup on each of them, so
     * all must be set before setup runs, except fileStateLight, which may stay null.
     */
    private AbstractApplicationErrors errors = null;
    private ApplicationHelp help = null;
    private ApplicationActionManager actionManager;
    private AbstractApplicationTree tree = null;
    private AbstractApplicationTabs tabs = null;
    private ApplicationMenuBar menu = null;
    private ApplicationToolBar toolBar = null;
    private AbstractFileStateLight<?> fileStateLight = null;
    private ApplicationStatusBar statusBar = null;
    private DefaultPaceAction exitAction = null;
    private FileClose fileCloseAction = null;
    private ApplicationComponentNamer componentNamer = null;
    private AbstractApplicationPopupMenu popupMenu = null;
    /**
     * Nested views of the application's currentFile.name and currentFile.fileName; they are
     * created at the end of setup, so propertyChange and cleanupAndDisconnect need setup to have
     * completed.
     */
    private NestedProperty currentFileName = null;
    private NestedProperty currentFileFileName = null;
    /**
     * Created in setup, so it is null until then; the closing listener checks for null before
     * using it.
     */
    private FocusLostImprover focusLostImprover = null;

    /**
     * Installing the look and feel here means any Swing component the subclass creates is built
     * with it.
     */
    public AbstractApplicationFrame() {
        setupLookAndFeel();
    }

    /**
     * Fails with a NullPointerException if a required collaborator was not set first; the order
     * below runs every component setup before layout, before the action lookups and before config
     * is restored.
     */
    public void setup() {
        focusLostImprover = new FocusLostImprover();

        help.setup();
        actionManager.setup();
        tree.setup();
        tabs.setup();
        menu.setup();
        toolBar.setup();
        if (fileStateLight != null) {
            fileStateLight.setup();
        }
        statusBar.setup();
        errors.setup();
        componentNamer.setup();
        popupMenu.setup();

        // frame
        this.setPreferredSize(new Dimension(1024, 768));
        // The application code becomes the frame name, which both title builders later use as the
        // resource key for the label.
        this.setName(AbstractApplication.instance().getApplicationCode());

        ResourceUtil.initComponent(this);
        // Outside production, or in the training environment, the title also shows the
        // environment.
        if (!AbstractApplication.instance().isProductionEnvironment()
                || AbstractApplication.instance().isTrainingEnvironment()) {
            this.setTitle(getNonProductionApplicationTitle());
        }

        // Component Layout
        JideSplitPane contentPane = new JideSplitPane(JideSplitPane.VERTICAL_SPLIT);
        // Tabs sit above the error panel in a vertical split, and the tree sits to the left of
        // that split.
        contentPane.add(tabs);
        contentPane.add(errors);

        JideSplitPane jideSplitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
        jideSplitPane.add(tree);
        jideSplitPane.add(contentPane);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jideSplitPane, BorderLayout.CENTER);

        // Menu
        this.setJMenuBar(menu);

        // ToolBar
        JPanel paceToolBarPanel = new JPanel();
        // The toolbar is anchored to the left and the optional file state light to the right of
        // the same top panel.
        paceToolBarPanel.setLayout(new BorderLayout());
        paceToolBarPanel.add(toolBar, BorderLayout.WEST);
        if (fileStateLight != null) {
            paceToolBarPanel.add(fileStateLight, BorderLayout.EAST);
        }

        getContentPane().add(paceToolBarPanel, BorderLayout.NORTH);

        // StatusBar
        getContentPane().add(statusBar, BorderLayout.SOUTH);

        // The actions are looked up only after actionManager.setup; the closing listener uses
        // exitAction and closeFile uses fileCloseAction, so closeAllFiles also needs setup to have
        // run.
        exitAction = actionManager
                .getAction("action.application.exit");
        fileCloseAction = actionManager
                .getAction("action.file.close");
        // With DO_NOTHING_ON_CLOSE the window does not close by itself; closing is left to the
        // exit action, which the listener calls with event id 1 and command "paceclosing".
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // commit pending edits of the focused component before exiting
                if (focusLostImprover != null) {
                    focusLostImprover.fireFocusLost();
                }
                exitAction.actionPerformed(new ActionEvent(
                        AbstractApplicationFrame.this, 1,
                        "paceclosing"));
            }
        });

        // pack runs before the restores below, so any bounds they apply are not replaced by the
        // packed 1024x768 size.
        pack();

        AbstractApplication.instance().restoreConfig();
        AbstractApplication.instance().restoreGuiState();

        // receive info about current File
        currentFileFileName = FactoryUtil
                .getNestedPropertyFactory().getNestedProperty(
                        AbstractApplication.instance(), "currentFile.fileName");
        // Both properties are registered last, after state is restored; a change to either one
        // calls propertyChange. The casts assume the factory returns JavaBean implementations.
        currentFileName = FactoryUtil
                .getNestedPropertyFactory().getNestedProperty(
                        AbstractApplication.instance(), "currentFile.name");
        ((JavaBean) currentFileName).addPropertyChangeListener(this);
        ((JavaBean) currentFileFileName).addPropertyChangeListener(this);
    }

    /**
     * Produces "<label> - Version <environment>", where StringUtils.isEmpty treats a null or empty
     * environment the same; for example, an environment of "TEST" gives "<label> - Version TEST",
     * and a null one gives "<label> - Version INCONNUE".
     */
    protected String getNonProductionApplicationTitle() {
        return new StringBuilder()
                .append(ResourceUtil.getLabel(this.getName()))
                .append(" - Version ")
                .append(StringUtils.isEmpty(AbstractApplication.instance()
                        .getEnvironment()) ? "INCONNUE" : AbstractApplication
                        .instance().getEnvironment()).toString();
    }

    /**
     * Changes only global UIManager defaults, so it must run before the components that should
     * pick them up are created.
     */
    public static void setupLookAndFeel() {
        if (!lnfSetup) {
            PortingUtils.prerequisiteChecking();

            /*
             * initial installation of default L&F and extension
             */
            LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
            LookAndFeelFactory.installJideExtension();

            // The dockable frame title background is copied from the list selection background of
            // the default look and feel that was just installed.
            UIManager
                    .getLookAndFeelDefaults()
                    .put("DockableFrame.activeTitleBackground",
                            UIManager.getLookAndFeelDefaults().get(
                                    "List.selectionBackground"));
            // The JIDE extension is installed a second time, now with the Eclipse 3.x style, which
            // is also made the default style.
            LookAndFeelFactory.installJideExtension(LookAndFeelFactory.EXTENSION_STYLE_ECLIPSE3X);
            LookAndFeelFactory
                    .setDefaultStyle(LookAndFeelFactory.EXTENSION_STYLE_ECLIPSE3X);

            // PaceColor.init has to come before the getColor calls that fill the table colours.
            PaceColor.init();
            UIManager.getLookAndFeelDefaults().put("Table.background",
                    PaceColor.getColor("pace.color.background"));
            UIManager.getLookAndFeelDefaults().put("Table.foreground",
                    PaceColor.getColor("pace.color.foreground"));

            // On a Mac, and only when the system property PACEGUITEST equals "true", the Metal
            // file chooser UI is used instead.
            if (SystemUtils.IS_OS_MAC && "true".equals(System.getProperty("PACEGUITEST"))) {
                UIManager.put("FileChooserUI", "javax.swing.plaf.metal.MetalFileChooserUI");
            }
            if (SystemUtils.IS_OS_MAC) {
                // The Mac label UI is kept under "LabelUI.old" before it is replaced, and the
                // replacement is written both to the look-and-feel defaults and to UIManager.
                UIManager.getLookAndFeelDefaults().put("LabelUI.old", UIManager.getLookAndFeelDefaults().get("LabelUI"));
                UIManager.getLookAndFeelDefaults().put("LabelUI", "com.jalveria.mrw.pace.gui.util.PaceAqualLabelUI");
                UIManager.put("LabelUI", "com.jalveria.mrw.pace.gui.util.PaceAqualLabelUI");
            }
            // Trees are given the same font as tables.
            UIManager.getLookAndFeelDefaults().put("Tree.font",
                    UIManager.getLookAndFeelDefaults().get("Table.font"));

            lnfSetup = true;
        }
    }

    /**
     * Writes the frame bounds under "bounds" and sub-configs for tabs, tree and errors into the
     * given config, then returns that same object.
     */
    public PaceConfig getGuiState(PaceConfig config) {
        PaceConfig bounds = AbstractConfigManager.getBounds(this);
        config.put("bounds", bounds);

        AbstractConfigManager.addSubConfig(tabs, config);
        AbstractConfigManager.addSubConfig(tree, config);
        AbstractConfigManager.addSubConfig(errors, config);
        return config;
    }

    /**
     * Restores the sub-configs first, then applies the stored bounds and passes the frame to
     * ComponentUtil.assureOnScreen as the last step.
     */
    public void setGuiState(PaceConfig config) {
        AbstractConfigManager.restoreSubConfig(tabs, config);
        AbstractConfigManager.restoreSubConfig(tree, config);
        AbstractConfigManager.restoreSubConfig(errors, config);
        PaceConfig boundsConfig = config.getConfig("bounds");
        AbstractConfigManager.setBounds(this, boundsConfig);
        ComponentUtil.assureOnScreen(this);
    }

    public AbstractApplicationTree getTree() {
        return tree;
    }

    public void setTree(AbstractApplicationTree tree) {
        this.tree = tree;
    }

    /**
     * The cast is unchecked, so the caller picks T; a T that does not match the injected tabs
     * fails with ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractApplicationTabs> T getTabs() {
        return (T)tabs;
    }

    public void setTabs(AbstractApplicationTabs tabs) {
        this.tabs = tabs;
    }

    public ApplicationMenuBar getMenu() {
        return menu;
    }

    public void setMenu(ApplicationMenuBar menu) {
        this.menu = menu;
    }

    /**
     * Unchecked in the same way as getTabs; S is not checked against the light's real type
     * parameter.
     */
    @SuppressWarnings("unchecked")
    public <S extends AbstractFile> AbstractFileStateLight<S> getFileStateLight() {
        return (AbstractFileStateLight<S>)fileStateLight;
    }
    public void setFileStateLight(AbstractFileStateLight<?> fileStateLight) {
        this.fileStateLight = fileStateLight;
    }

    public static void main(String[] args) {
        ApplicationSplash splash = null;
        try {
            // The handler is installed before anything else, so uncaught exceptions from startup
            // threads go to it.
            Thread.setDefaultUncaughtExceptionHandler(new ApplicationExceptionHandler());

            setupLookAndFeel();

            // Show splash screen
            splash = new ApplicationSplash();
            splash.initVersionInfo();
            splash.setVisible(true);
            // Startup progress is logged at error level; the context is only initialised if no
            // earlier code has done it.
            Log
                    .error(AbstractApplicationFrame.class,
                            "Start loading context");
            // Start application
            if (!ApplicationContextHelper.isContextInitialised()) {
                ApplicationContextHelper.initApplicationContext(new String[] {
                        "classpath:/spring.xml", });
            }
            Log.error(AbstractApplicationFrame.class, "Context loaded");

            // Load Locale
            AbstractConfigManager.instance().restoreLocale();
            // Locale.getDefault() is read after restoreLocale and passed to ResourceHelper before
            // ResourceUtil.initUIManager and frame setup, so both work with that locale.
            Log.debug(AbstractApplicationFrame.class,
                    "Locale set to " + Locale.getDefault().toString());
            ResourceHelper.setLocale(Locale.getDefault());
            ResourceUtil.initUIManager();

            // instance() fetches the bean from the context loaded above; setup completes before
            // the splash is hidden and the frame shown, and the splash is disposed only after
            // that.
            instance().setup();
            splash.setVisible(false);
            instance().setVisible(true);
            splash.dispose();

            (new Thread(new Runnable() { // preload the formula models in the background
                        @Override
                        public void run() {
                            // Calls getFormulaModelMap on both factories and ignores the results;
                            // this runs on its own thread, alongside the event thread.
                            FormulaFactory formulaFactory = (FormulaFactory) ApplicationContextHelper
                                    .getBean("formulaFactory");
                            formulaFactory.getFormulaModelMap();

                            formulaFactory = (FormulaFactory) ApplicationContextHelper
                                    .getBean("validationFormulaFactory");
                            formulaFactory.getFormulaModelMap();
                        }
                    })).start();

            // afterStartUp runs once, after the frame is visible and the preload thread has
            // started.
            instance().afterStartUp();

            // Arguments are handled on the event dispatch thread. The loop stops at the first
            // "-open", matched without regard to case, and takes the next argument as a path. For
            // example, ["-x", "-OPEN", "a.dat"] matches at i=1 and loads a.dat if it exists; a
            // trailing "-open" with no path loads nothing.
            if (args.length > 0) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < args.length; i++) {
                            if (args[i].toLowerCase().equals("-open")) {
                                if (i + 1 < args.length) {
                                    AbstractFileLoad fileLoad = (AbstractFileLoad) ApplicationContextHelper
                                            .getBean("action.file.load");
                                    File file = new File(args[i + 1]);
                                    if (file.exists()) {
                                        Log.debug(this, "Opening " + args[i + 1]);
                                        // The File is the event source and the command is
                                        // "loadOnStartup"; a path that does not exist is skipped
                                        // without a message.
                                        fileLoad.actionPerformed(new ActionEvent(file,
                                                0, "loadOnStartup"));
                                        Log.debug(this, "Opened ");
                                    }
                                }
                                break;
                            }
                        }
                    }
                });
            }

        } catch (Throwable e) {
            // If the context never loaded, every open frame, including the splash, is hidden and
            // disposed; otherwise the exit action from the context runs with a null event.
            Log.error(AbstractApplicationFrame.class, e,
                    "Exception when starting application");
            if (!ApplicationContextHelper.isContextInitialised()) {
                for (Frame frame : Frame.getFrames()) {
                    frame.setVisible(false);
                    frame.dispose();
                }
            } else {
                ApplicationExit exitAction = (ApplicationExit) ApplicationContextHelper
                        .getBean("action.application.exit");
                exitAction.actionPerformed(null);
            }
        }
    }

    /**
     * Empty by default, for subclasses; main calls it once after startup.
     */
    public void afterStartUp() {  
    }

    public ApplicationToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(ApplicationToolBar toolBar) {
        this.toolBar = toolBar;
    }

    public ApplicationStatusBar getStatusBar() {
        return statusBar;
    }

    public void setStatusBar(ApplicationStatusBar paceStatusBar) {
        this.statusBar = paceStatusBar;
    }

    public ApplicationHelp getHelp() {
        return help;
    }

    public void setHelp(ApplicationHelp paceHelp) {
        help = paceHelp;
    }

    public AbstractApplicationErrors getErrors() {
        return errors;
    }

    public void setErrors(AbstractApplicationErrors errors) {
        this.errors = errors;
    }

    public ApplicationComponentNamer getComponentNamer() {
        return componentNamer;
    }

    public void setComponentNamer(ApplicationComponentNamer componentNamer) {
        this.componentNamer = componentNamer;
    }

    /**
     * Uses fields created in setup, so it must come after setup; removing the two property
     * listeners stops later title updates.
     */
    public void cleanupAndDisconnect() {
        tabs.cleanupAndDisconnect();
        tree.cleanupAndDisconnect();
        errors.cleanupAndDisconnect();
        menu.cleanupAndDisconnect();
        toolBar.cleanupAndDisconnect();
        statusBar.cleanupAndDisconnect();
        actionManager.cleanupAndDisconnect();
        componentNamer.cleanupAndDisconnect();
        popupMenu.cleanupAndDisconnect();
        ((JavaBean) currentFileName).removePropertyChangeListener(this);
        ((JavaBean) currentFileFileName).removePropertyChangeListener(this);
        focusLostImprover.cleanupAndDisconnect();
    }

    /**
     * Loops over a copy of the application's file list, so closing a file, which may change that
     * list, does not disturb the iteration.
     */
    public void closeAllFiles(boolean force) {
        List<AbstractFile> copiedFiles = new ArrayList<AbstractFile>(
                AbstractApplication.instance().getFiles());
        for (AbstractFile file : copiedFiles) {
            closeFile(file, force);
        }
    }

    /**
     * The file is the event source; the event id is 2 when force is true and 1 otherwise, with the
     * command "closeFile".
     */
    private void closeFile(AbstractFile file, boolean force) {
        fileCloseAction.actionPerformed(new ActionEvent(file,
                force ? 2 : 1,
                "closeFile"));
    }

    /**
     * The frame's config is just the tabs' config; getConfig and setConfig pass it straight
     * through to tabs.
     */
    public PaceConfig getConfig(PaceConfig config) {
        return tabs.getConfig(config);
    }

    public void setConfig(PaceConfig config) {
        tabs.setConfig(config);
    }

    public void setPopupMenu(AbstractApplicationPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    public AbstractApplicationPopupMenu getPopupMenu() {
        return popupMenu;
    }

    public ApplicationActionManager getActionManager() {
        return actionManager;
    }

    public void setActionManager(ApplicationActionManager actionManager) {
        this.actionManager = actionManager;
    }
    
    public FocusLostImprover getFocusLostImprover() {
        return focusLostImprover;
    }

    /**
     * listens to currentFile name properties
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The event itself is ignored, and the title is rebuilt from both properties. With name
        // "Budget" and fileName "b.x" it reads "<base> - Budget (b.x)"; with only fileName it
        // reads "<base> -  (b.x)"; with neither it is just the base title.
        String fileName = (String) currentFileFileName.getValue();
        String name = (String) currentFileName.getValue();
        boolean nameNotEmpty = StringUtils.isNotEmpty(name);
        boolean fileNameNotEmpty = StringUtils.isNotEmpty(fileName);
        StringBuffer titleBuffer = new StringBuffer();
        // Title
        if (AbstractApplication.instance().isProductionEnvironment()
                && !AbstractApplication.instance().isTrainingEnvironment()) {
            titleBuffer.append(ResourceUtil.getLabel(this.getName()));
        } else {
            titleBuffer.append(getNonProductionApplicationTitle());
        }
        if (fileNameNotEmpty || nameNotEmpty) {
            titleBuffer.append(" - ");
            if (nameNotEmpty) {
                titleBuffer.append(name);
            }
            if (fileNameNotEmpty) {
                titleBuffer.append(" (");
                titleBuffer.append(fileName);
                titleBuffer.append(")");
            }
        }
        this.setTitle(titleBuffer.toString());
    }

    /**
     * Synchronized, so the bean is looked up once; the first call needs an initialised context.
     */
    public static synchronized AbstractApplicationFrame instance() {
        if (INSTANCE == null) {
            INSTANCE = (AbstractApplicationFrame) ApplicationContextHelper
                    .getBean("applicationFrame");
        }
        return INSTANCE;
    }
}
