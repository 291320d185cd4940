package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.gui.actions.DefaultPaceAction;
import com.jalveria.mrw.pace.gui.actions.PasteAction;
import com.jalveria.mrw.pace.gui.model.CopyableWrapper;
import com.jalveria.mrw.pace.gui.transfer.AbstractTransferable;
import com.jalveria.mrw.pace.gui.transfer.AbstractTransferableFactory;
import com.jalveria.mrw.pace.gui.transfer.PaceTransferCutAction;
import com.jalveria.mrw.pace.gui.transfer.TransferPasteAction;
import com.jalveria.mrw.pace.gui.util.PaceItem;
import com.jalveria.mrw.pace.gui.util.PaceObjectSupport;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.io.CutReference;
import com.jalveria.mrw.pace.io.IsCutUniqueReference;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSituationListProperty;
import com.jalveria.mrw.pace.model.SituationStatable;
import com.jalveria.mrw.pace.model.UniqueReference;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.factory.AbstractObjectFactory;
import com.jalveria.mrw.pace.model.factory.AbstractSituationListObjectFactory;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.util.ApplicationContextHelper;
import com.jalveria.util.Log;
import com.jalveria.util.ResourceHelper;
import com.jgoodies.binding.list.ObservableList;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellEditor;

/**
 * Basis voor een TransferHandler om copy/paste van pace-items mogelijk te maken<br>
 * <br>
 * Bij pasten wordt een passende paste-actie gezocht om het object in de juiste structuur toe te voegen.
 */
public abstract class AbstractTransferHandler<T extends AbstractTransferable<?>> extends TransferHandler {
    /**
     * One handler is meant to be shared by all components; getInstance fetches it lazily from the
     * application context under "transferHandler".
     */
    private static final long serialVersionUID = 1L;

    private static AbstractTransferHandler<?> INSTANCE;

    private AbstractTransferableFactory<T> transferableFactory;

    public AbstractTransferHandler(AbstractTransferableFactory<T> transferableFactory) {
        this.transferableFactory = transferableFactory;
    }

    /*
    DROP methods. Wat gebeurd bij paste
     */

    /**
     * Importeer data uit een Transferable-object.<br>
     * Deze methode wordt aangeroepen als er geplakt of gedropped wordt, dit overschrijft de <code>TransferHandler#importData(javax.swing.JComponent, java.awt.datatransfer.Transferable)</code>
     * van {@link TransferHandler}.
     * @param comp Component waarop gedropped wordt
     * @param t Transferable-object die het te pasten object/concept bevat
     * @return <code>true</code> als het pasten gelukt is
     */
    @Override
    public final boolean importData(JComponent comp, Transferable t) {
        PaceItem clickedItem = PaceObjectSupport.getClickedItem(comp, true);
        DataFlavor flavor = getSupportedFlavor(comp, t.getTransferDataFlavors(), clickedItem);
        // Only the two object flavors are handled, so any other clipboard content is refused here
        // before anything is pasted.
        if (flavor == null) return false;

        try {
            Class<?> objectType = flavor.getRepresentationClass();
            Object pasteTarget = getPasteTargetFromItem(clickedItem);
            // A single object is wrapped in a one-element list, so both flavors go through the
            // same pasteList path and the same paste-action lookup.
            if (flavor instanceof AbstractTransferable.ObjectDataFlavor) {
                return pasteList(Collections.singletonList((AbstractTransferable.TransferObjectInfo) t.getTransferData(flavor)), flavor,
                        objectType, clickedItem, pasteTarget);
            }
            else if (flavor instanceof AbstractTransferable.ObjectListDataFlavor) {
                return pasteList((List) t.getTransferData(flavor), flavor, objectType, clickedItem, pasteTarget);
            }
        }
        catch (Throwable e) {
            // Any failure, including a failed cast or getTransferData, is logged and rethrown
            // unchecked instead of being reported as a plain false.
            Log.error(this, e, "Could not paste : ");
            throw new RuntimeException(e);
        }

        return false;
    }

    /**
     * Bepaal of we mogen dropen, gegeven een dataFlavor en welk item we over hebben gehovered.<br>
     * Dit overschrijft <code>TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])</code>
     * van {@link TransferHandler}.
     * @param comp Component waarover we hoveren
     * @param transferFlavors Dataflavors, meestal 1: kopie.
     * @return <code>true</code> als het mogelijk is om te dropen van de gegeven dataflavor met item
     */
    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        PaceItem clickedItem = PaceObjectSupport.getClickedItem(comp, false);
        DataFlavor flavor = getSupportedFlavor(comp, transferFlavors, clickedItem);
        // canImport also runs while hovering over empty space; with no item under the pointer
        // there is no drop target.
        if (clickedItem == null || flavor == null) {
            return false;
        }

        Class<?> objectType = flavor.getRepresentationClass();
        Object pasteTarget = getPasteTargetFromItem(clickedItem);
        // This is the same lookup pasteList does, so a drop is offered only where importData would
        // find a paste action.
        return getPasteActionForItem(pasteTarget, clickedItem.filter.userObjectClass, flavor, objectType, clickedItem) != null;
    }

    /**
     * Methode die een lijst van te pasten objecten correct verwerkt
     *
     * @param objectList          De lijst van te pasten objecten
     * @param flavor              De te pasten dataflavor
     * @param objectType          Het type van de te pasten objecten
     * @param clickedItem         Het item waarop geklikt is
     * @param pasteTarget         Het object waarin geplakt wordt
     *
     * @return <code>true</code> als alle objecten correct zijn gepasted
     */
    private boolean pasteList(List<AbstractTransferable.TransferObjectInfo> objectList, DataFlavor flavor,
                              Class<?> objectType, PaceItem clickedItem, Object pasteTarget) {
        // An empty list counts as a failed paste.
        if (objectList.size() == 0) {
            return false;
        }

        // One action is chosen for the whole list, from the target and flavor; every object in the
        // list is pasted with that same action.
        TransferPasteAction pasteAction = getPasteActionForItem(pasteTarget, clickedItem.filter.userObjectClass, flavor, objectType,
                clickedItem);
        if (pasteAction == null) {
            return false;
        }

        boolean pasteOk = true;

        for (AbstractTransferable.TransferObjectInfo object : objectList) {
            // Each object gets a fresh list; getObject fills it with the unique references that
            // the copy still has to resolve.
            List<IsCutUniqueReference> isCutUniqueReferences = new ArrayList<IsCutUniqueReference>();
            AbstractPaceObject paceObject = object.getObject(isCutUniqueReferences);
            boolean added = pasteAction.pasteTarget.doPaste(pasteTarget, paceObject, clickedItem);
            if (!added) {
                // A rejected object was created only for this paste, so it is released through its
                // factory or its Disposable cleanup.
                destroyUnusedOrRemovedObject(paceObject);
            }
            else {
                // References are resolved only for objects that were actually added, and before
                // adaptObjectAfterPaste, so the hook sees resolved references.
                solveUniqueReferences(clickedItem, isCutUniqueReferences);
                adaptObjectAfterPaste(paceObject);
            }
            // One rejected object makes the result false, but the loop continues and the objects
            // already added stay pasted.
            pasteOk = pasteOk && added;
        }

        return pasteOk;
    }

    /**
     * Returns the first object flavor in array order; comp and clickedItem are not used.
     */
    private DataFlavor getSupportedFlavor(JComponent comp, DataFlavor[] transferFlavors, PaceItem clickedItem) {
        for (DataFlavor flavor : transferFlavors) {
            if (flavor instanceof AbstractTransferable.ObjectDataFlavor || flavor instanceof AbstractTransferable.ObjectListDataFlavor) {
                return flavor;
            }
        }
        return null;
    }


    private Object getPasteTargetFromItem(PaceItem item) {
        Object target;
        // A list item whose actual object is one element pastes into that element; a list item
        // showing the list itself pastes into the list's parent; any other item pastes into its
        // user object.
        if (item.filter.isList && !(item.actualObject instanceof List) && !(item.actualObject instanceof ObservableSituationListProperty)) {
            target = item.actualObject;
        }
        else if (item.filter.isList) {
            target = item.parentObject;
        }
        else {
            target = item.userObject;
        }
        if (target == null) {
            // With no target at all, the application instance receives the paste.
            target = AbstractApplication.instance();
        }
        return target;
    }

    /**
     * Geef de te gebruiken PasteAction. De versie van de dataflavor moet overeenkomen met de huidige applicatieversie.
     * @param target Het object waarin geplakt wordt
     * @param userObjectType Het type van het geklikte item
     * @param flavor De dataflavor van het te plakken object
     * @param pasteType Het type van het te plakken object
     * @param clickedItem De TreeItem waarop geklikt is
     * @return Een TransferPasteAction of null als deze niet te vinden is
     */
    private TransferPasteAction getPasteActionForItem(Object target, Class<?> userObjectType, DataFlavor flavor, Class<?> pasteType,
                                                      PaceItem clickedItem) {
        // The flavor carries the version of the application that copied it; clipboard content from
        // another version, or without a version parameter, is never pasted.
        String version = flavor.getParameter("version");
        if (!AbstractApplication.instance().getFileIO().getCurrentApplicationVersion().equals(version)) {
            return null;
        }

        if (!isPasteActionAllowed(target, userObjectType, flavor, pasteType, clickedItem)) {
            return null;
        }

        // de eerste passende actie wordt gebruikt
        for (TransferPasteAction action : getPasteActions()) {
            if (action.match(target, userObjectType, flavor, pasteType, clickedItem.currentSelection)) {
                return action;
            }
        }

        return null;
    }

    /**
     * Subclass hook that can veto a paste; it runs after the version check and before action
     * matching, also while hovering. By default everything is allowed.
     */
    protected boolean isPasteActionAllowed(Object target, Class<?> userObjectType, DataFlavor flavor, Class<?> pasteType,
                                           PaceItem clickedItem) {
        return true;
    }

    /**
     * Geef een lijst met alle de actions die specifiek pasten op kunnen.
     * @return Een lijst met alle de actions die specifiek pasten op kunnen
     */
    public abstract List<TransferPasteAction> getPasteActions();

    /**
     * Zet deze TransferHandler op de gegeven component en voeg de copy/cut/paste-acties toe aan zijn ActionMap.
     * @param component Component om acties op de voegen
     */
    public final void addActions(JComponent component) {
        // The handler is set first; the copy, cut and paste actions are stored under their
        // Action.NAME, which are the keys the standard clipboard key bindings look up.
        component.setTransferHandler(this);
        component.getActionMap().put(getCopyAction().getValue(Action.NAME), getCopyAction());
        component.getActionMap().put(getCutAction().getValue(Action.NAME), getCutAction());
        component.getActionMap().put(getPasteAction().getValue(Action.NAME), getPasteAction());
    }

    /**
     * Kan gebruikt worden om paste-objecten te adapteren.
     * @param pasteObject Het geplakte object
     */
    public void adaptObjectAfterPaste(AbstractPaceObject pasteObject) {
    }


    /*
     Los de unieke referenties van de geplakte objecten op binnen het huidige bestand.
      */
    private void solveUniqueReferences(PaceItem target, List<IsCutUniqueReference> isCutUniqueReferences) {
        // The list is reversed in place; the caller's list is changed.
        Collections.reverse(isCutUniqueReferences); // in omgekeerde volgorde oplossen
        for (IsCutUniqueReference reference : isCutUniqueReferences) {
            // Resolution uses the root file and situation type of the current selection; an
            // unresolved reference keeps its value and is only logged.
            CutReference cutReference = reference.getReference(target.currentSelection.getSituationType());
            UniqueReference foundObject = getReferencedObject(target.currentSelection.getRootFile(), cutReference);
            if (foundObject != null) {
                reference.setValue(foundObject, target.currentSelection.getSituationType());
            }
            else {
                Log.warn(this, "Unresolved uniqueReference : " + cutReference.getUniqueReference() + " at " + reference.toString());
            }
        }
    }

    /**
     * By default nothing is found, so every reference stays unresolved unless a subclass overrides
     * this.
     */
    public UniqueReference getReferencedObject(AbstractFile currentFile, CutReference reference) {
        return null;
    }


    /**
     * Pop een message op met de vraag of er geoverwrite mag worden.
     * @param clazz Het type van de objecten die overschreven worden
     * @return <code>true</code> als de keuze 'Yes' gekozen was
     */
    public final boolean showOverwriteWarning(Class<?> clazz) {
        String[] options = new String[]{ResourceUtil.getLabel("button.yes"), ResourceUtil.getLabel("button.cancel")};
        int resultaat = JOptionPane.showOptionDialog(AbstractApplicationFrame.instance(),
                ResourceHelper.getMessage("action.paste.overwrite", new Object[]{ResourceHelper.getMessage("class." + clazz.getSimpleName())}),
                ResourceHelper.getMessage("action.paste.overwrite.label"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]);

        // Yes is option index 0, which equals YES_OPTION; Cancel gives 1 and closing the dialog
        // gives -1, both returning false.
        if (resultaat == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }

    /**
     * Ruim een ongebruikt of verwijderd object op via zijn factory, of via cleanupAndDisconnect als er geen factory is.
     * @param object Te verwijderen object
     */
    public final <S extends AbstractPaceObject> void destroyUnusedOrRemovedObject(S object) {
        // A situation-list factory removes the object in the INITIAL situation; a plain factory
        // removes it directly; without a factory only a Disposable is cleaned up, anything else is
        // left as is.
        AbstractObjectFactory<S> factory = FactoryUtil.getFactory((Class<S>) object.getClass());
        if (factory instanceof AbstractSituationListObjectFactory) {
            removeObject(SituationType.INITIAL, (AbstractSituationListObjectFactory) factory, object);
        }
        else if (factory != null) {
            factory.removeObject(object);
        }
        else if (object instanceof Disposable) {
            ((Disposable) object).cleanupAndDisconnect();
        }
    }

    /**
     * The unchecked cast is needed because the situation-list factory requires a SituationStatable
     * type that the caller's type does not declare.
     */
    @SuppressWarnings({"unchecked"})
    private <S extends AbstractPaceObject & SituationStatable> void removeObject(SituationType situationType, AbstractSituationListObjectFactory<S> factory, AbstractPaceObject object) {
        factory.removeObject(situationType, (S) object);
    }

    /*
    COPY methods
     */

    /**
     * Geef terug welke transfer-acties toegestaan zijn voor het geklikte item:<br>
     * - {@link TransferHandler#NONE}                niet kopieerbaar<br>
     * - {@link TransferHandler#COPY}                kopiëren<br>
     * - {@link TransferHandler#COPY_OR_MOVE}        kopiëren of knippen, als er een cut-actie voor het object bestaat
     *
     * @param c De component waarvan gekopieerd wordt
     * @return Welke acties zijn toegestaan
     */
    @Override
    public int getSourceActions(JComponent c) {
        PaceItem paceItem = PaceObjectSupport.getClickedItem(c, false);

        // Cut is offered only where exportDone can later remove the original: lists and wrappers
        // are copy-only, and a pace object needs a matching cut action.
        if (paceItem == null || !paceItem.isCopyable()) {
            return NONE;
        }
        else if (paceItem.actualObject instanceof ObservableList && AbstractPaceObject.class.isAssignableFrom(paceItem.filter.userObjectClass)) {
            return COPY; // lijsten zijn copy-only, no cut.
        }
        else if (paceItem.actualObject instanceof AbstractPaceObject) {
            // eerst check of de object ook een manier heeft om te verwijderen
            if (getCutActionForItem(paceItem.actualObject) != null) {
                return COPY_OR_MOVE;
            }
            else {
                return COPY; // geen verwijderactie, dan mag je niet knippen
            }
        }
        else if (paceItem.actualObject instanceof CopyableWrapper) {
            return COPY;
        }

        Log.debug(this, "None allowed ");

        return NONE;
    }

    /**
     * Geef de actie om te kunnen weten wat er moet gebeuren bij cutten
     * @param target Het object van het geselecteerde item
     * @return Een TransferCutAction uit de lijst van {@link com.jalveria.mrw.pace.gui.transfer.PaceTransferCutAction} of
     * <code>null</code> als deze niet gevonden kan worden
     */
    private PaceTransferCutAction getCutActionForItem(Object target) {
        for (PaceTransferCutAction action : getCutActions()) {
            if (action.match(target)) {
                return action;
            }
        }

        return null;
    }

    /**
     * Geef een lijst met alle de actions die specifiek cutten op kunnen.
     * @return Een lijst met alle de actions die specifiek cutten op kunnen
     */
    public abstract List<PaceTransferCutAction> getCutActions();

    /**
     * Maak een Transferable-object aan, gebaseerd op welk item gekopieerd is <code>c</code>
     * @param c De component die gecopieerd word
     * @return Het Transferable-object voor het te copieren object, of <code>null</code> als er geen object is
     */
    @Override
    protected Transferable createTransferable(JComponent c) {
        PaceItem clickedItem = PaceObjectSupport.getClickedItem(c, false);

        Log.debug(this, "Creating transferable for " + clickedItem.actualObject);
        if (clickedItem.actualObject != null) {
            T createPaceTransferable = transferableFactory.createPaceTransferable(clickedItem);
            // ververs de paste-actie later, nadat het Transferable-object op het klembord staat
            SwingUtilities.invokeLater(new PasteActionRefresher(c));
            return createPaceTransferable;
        }
        return null;
    }

    /*
     CUT
      */

    /**
     * Wat te doen na het exporteren. Als er geknipt is, word het object verwijderd via de delete-actie
     * van de bijhorende cut-actie.
     *
     * @param c     De component van waaruit gecopieerd word
     * @param data  Wat er gecreëerd is door de {@link #createTransferable(JComponent)}
     * @param action De uitgevoerde transfer-actie
     */
    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
        // Only a cut (MOVE) removes the original; copy needs nothing after the export.
        if (action != MOVE) {
            return;
        }

        PaceItem paceItem = PaceObjectSupport.getClickedItem(c, false);

        // An active table editor is stopped first, so the delete does not run while a cell of this
        // table is still being edited.
        if (c instanceof JTable) {
            TableCellEditor editor = ((JTable) c).getCellEditor();
            if (editor != null) {
                editor.stopCellEditing();
            }
        }

        PaceTransferCutAction cutAction = getCutActionForItem(paceItem.actualObject);
        if (cutAction == null) {
            return;
        }
        // The cut action names the delete-action bean; that action gets a selection built around
        // the cut object as source, with id -1 and command "cut".
        DefaultPaceAction deleteAction = ApplicationContextHelper.getBean(cutAction.deleteAction);
        if (deleteAction == null) {
            Log.error(this, "Action " + cutAction.deleteAction + " not found");
            return;
        }
        deleteAction.actionPerformed(new ActionEvent(paceItem.currentSelection.createPaceGuiSelection(paceItem.actualObject), -1, "cut"));

        Log.debug(this, "Cut Done");
    }

    /**
     * Synchronized so concurrent first calls fetch the bean only once.
     */
    public static synchronized AbstractTransferHandler<?> getInstance() {
        if (INSTANCE == null) {
            INSTANCE = ApplicationContextHelper.getBean("transferHandler");
        }
        return INSTANCE;
    }

    private static final class PasteActionRefresher implements Runnable {
        private final JComponent c;

        private PasteActionRefresher(JComponent c) {
            this.c = c;
        }

        @Override
        public void run() {
            // Fires a "clipboard" property change on the paste action so it can react to the new
            // clipboard content; nothing happens if the bean is absent.
            PasteAction pasteAction = ApplicationContextHelper.getBean("action.paste");
            if (pasteAction != null) {
                pasteAction.doPropertyChange(new PropertyChangeEvent(c, "clipboard", c, c));
            }
        }
    }
}
