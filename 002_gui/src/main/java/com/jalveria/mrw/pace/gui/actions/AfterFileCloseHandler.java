package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.io.DefaultPaceObjectIO;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.testutil.FactoryTestUtil;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Hulpklasse om na het closen van een file te testen op leakende objecten.
 * 
 */
public class AfterFileCloseHandler {
  
  private Pattern allowedAfterRemovedFromGUIPattern = null;

  private Pattern allowedAfterRemoveFromFactoriesPattern = null;
  
  /**
   * Constructor meot zetten welke objecten wel gelekt mogen hebben nadat we ze gecleaned hebben
   * en voordat we ze uit de factories hebben verwijderd
   * 
   * @param allowedAfterRemovedFromGUIPattern
   * @param allowedAfterRemoveFromFactoriesPattern
   */
  public AfterFileCloseHandler(String allowedAfterRemovedFromGUIPattern, String allowedAfterRemoveFromFactoriesPattern) {
    // Both patterns are compiled once. A null argument makes Pattern.compile throw.
    this.allowedAfterRemovedFromGUIPattern = Pattern.compile(allowedAfterRemovedFromGUIPattern);
    this.allowedAfterRemoveFromFactoriesPattern = Pattern.compile(allowedAfterRemoveFromFactoriesPattern);
  }
  
  /**
   * Moet aangeroepen worden nadat file en vervolgens zijn children uit de GUI zijn gecleaned
   * en een prima kandidaat om te testen dat alles 'weggelekt' is en er dus geen leaks zijn.
   * {@link FactoryTestUtil#checkForLeakingListeners} controleert op leaks
   * 
   * @param file
   * @return Verzamelde objecten van de file, of null als er niet gecontroleerd is
   */
  public Set<AbstractPaceObject> handleAfterRemoveFromGUI(AbstractFile file) {
    // Alleen in de nightly build of een lokale test alles nog eens nalopen
    Set<AbstractPaceObject> removedObjects = null;
    // Checks run only outside production, in a nightly build or local test. Elsewhere nothing is
    // gathered and null is returned.
    if (!AbstractApplication.instance().isProductionEnvironment() && (FactoryTestUtil.getInstance().isNightlyBuild() || FactoryTestUtil.getInstance().isLocalTest())) {
      // Collects the file together with everything gathered for marshalling from it. The same set
      // is meant for handleAfterRemoveFromFactories.
      removedObjects = DefaultPaceObjectIO.gatherObjectsToMarshal(Collections.singleton((AbstractPaceObject) file));
      for (final AbstractPaceObject object : removedObjects) {
        FactoryTestUtil.checkForLeakingListeners(object, allowedAfterRemovedFromGUIPattern);
      }
      return removedObjects;
    }
    return removedObjects;
  }

  /**
   * Moet aangeroepen worden nadat file en vervolgens zijn children uit de factories zijn verwijderd
   * en een prima kandidaat om te testen dat alles 'weggelekt' is en er dus geen leaks zijn.
   * {@link FactoryTestUtil#checkForLeakingListeners} controleert op leaks
   * 
   * 
   * @param removedObjects
   */
  public void handleAfterRemoveFromFactories(Set<AbstractPaceObject> removedObjects) {
    // Same condition as in handleAfterRemoveFromGUI. When that returned null, this loop is
    // skipped, as long as the environment flags have not changed in between.
    if (!AbstractApplication.instance().isProductionEnvironment() && (FactoryTestUtil.getInstance().isNightlyBuild() || FactoryTestUtil.getInstance().isLocalTest())) {
      for (final AbstractPaceObject object : removedObjects) {
        FactoryTestUtil.checkForLeakingListeners(object,  allowedAfterRemoveFromFactoriesPattern);
      }
      return;
    }

  }
}
