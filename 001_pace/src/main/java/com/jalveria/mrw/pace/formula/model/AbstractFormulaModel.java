package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.CalculationSourceObject;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.supervaluemodel.PlaceHolderSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.Source;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.mrw.pace.formula.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.ListDataEvent;

/**
 * implementation of {@link FormulaModel} which assists in handling variables, iterative behaviour, 
 * and partly source gathering and initialisation
 */
public abstract class AbstractFormulaModel implements FormulaModel {
	private String beanName=null;
	private IterativeType iterativeType = null;
	private Set<String> influencingVariables;
	private boolean gatheringInfluencingVariables;
	private boolean gatheringInfluencingVariableRecursionDetected;

	public String applyVariables(String property, ValueModel valueModel) {
		return getFormulaFactory().getVariableResolver().resolveVariables(
				property, valueModel.getSource(), valueModel.getVariables());
	}

	public void setBeanName(String name) {
		beanName=name;
	}

	public String getBeanName() {
		// A null, empty or "#"-containing name becomes ".child.of." plus the root's name and is
		// cached; the root itself reports "unknown" without caching.
		if (beanName == null|| beanName.length()==0 || beanName.contains("#")) {
			if (getRoot().equals(this)){
				return "unknown";
			}
			beanName = ".child.of." + getRoot().getBeanName();
		}
		return beanName;
	}

	/**
	 * The map is sized from the tree-wide source guess, and all sources are registered before
	 * initialisationFinished is called.
	 */
	public final SuperValueModel getValueModel(CalculationSourceObject source,VariableMapFactory.VariableMap variables){
		SuperValueModel valueModel=new SuperValueModel(source, this, variables,getTotalnrOfSourcesGuess(this));
		
		addSourcesToSuperValueModel(valueModel,false);
		valueModel.initialisationFinished();
		return valueModel;
	}

	protected void addSourcesToSuperValueModel(
			SuperValueModel superValueModel,boolean force) {
		if (isLeaf()){
			throw new UnsupportedOperationException("leaf Formula of type "+getClass().getName()+" should implement addToSuperValueModel");
		}else{
			for (FormulaModel formulaModel : getChildren()) {
				((AbstractFormulaModel)formulaModel).addSourcesToSuperValueModel(superValueModel,force);
			}
		}
	}

	/**
	 * Registers a placeholder so the real sources can be added later.
	 */
	protected void addPlaceHolderSource(SuperValueModel valueModel) {
		PlaceHolderSource.getOrCreate(valueModel, this);
	}

	protected void assertSourcesInitialized(SuperValueModel valueModel) {
		// getAndRemove makes this run at most once per placeholder; later calls find nothing and
		// add no sources.
		PlaceHolderSource source=PlaceHolderSource.getAndRemove(valueModel, this);
		if (source!=null){
			addSourcesToSuperValueModel(valueModel,true);
		}
	}
	
	protected int getTotalnrOfSourcesGuess(FormulaModel formulaModel) {
		int totalnrOfSourcesGuess=((AbstractFormulaModel)formulaModel).getNrOfSourcesGuess();
		
		if (formulaModel.isLeaf()){
			return totalnrOfSourcesGuess;
		}else{
			for (FormulaModel child : formulaModel.getChildren()) {
				totalnrOfSourcesGuess=totalnrOfSourcesGuess+getTotalnrOfSourcesGuess(child);
			}
			
			return totalnrOfSourcesGuess;
		}
	}

	/**
	 * returns how many source this formula uses. 
	 * This is used for configuring the resizable map 
	 * {@link SuperValueModel}. If a formula does not have a correctly set 
	 * nrOfSourcesGuess the performance of the map
	 * will degrade
	 * @return nrOfSourcesGuess
	 */
	protected int getNrOfSourcesGuess() {
		// Leaves must override this; inner nodes contribute no sources themselves.
		if (isLeaf()) {
			throw new UnsupportedOperationException(
					"leaf Formula of type "
							+ getClass().getName()
							+ " should implement getNrOfSourcesGuess");
		} else {
			return 0;
		}
	}

	public boolean handlePropertyChangeEvent(SuperValueModel valueModel,Source source, PropertyChangeEvent e) {
		// Events are only handled for sources that are in use.
		if (source.isUsed() ) {
			return true;
		}else{
			return false;
		}
	}

	public boolean handleListDataEvent(SuperValueModel valueModel,Source source, ListDataEvent e) {
		if (source.isUsed()) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Cached after the first call. Since synchronized is reentrant, the recursion branch is only
	 * reached by the same thread calling back during gathering; it then returns an uncached,
	 * local-limited set.
	 */
	public final synchronized Set<String> getInfluencingVariables() {

		if (influencingVariables == null) {

			if (gatheringInfluencingVariables) {
				// recursion detected
				gatheringInfluencingVariableRecursionDetected = true;
				return gatherInfluencingVariables(new TreeSet<String>(), true,
						false);
			}//else normal flow
			
			gatheringInfluencingVariables = true;
			gatheringInfluencingVariableRecursionDetected = false;
			influencingVariables = gatherInfluencingVariables(
					new TreeSet<String>(), false, false);
			
			if (gatheringInfluencingVariableRecursionDetected) {
				// if we had a recursion we will start all over again and not limit to local property mutators 
				influencingVariables = gatherInfluencingVariables(new TreeSet<String>(), false, true);
			}
			
			gatheringInfluencingVariables = false;
		}

		return influencingVariables;
	}

	/**
	 * Skipped while gathering is running; the cached set is returned instead.
	 */
	public final synchronized Set<String> renewInfluenceVariables() {
		if (! gatheringInfluencingVariables){
			// do nothing when an influencing variable calculatation is runnning
			influencingVariables=null;
			gatheringInfluencingVariables = true;
			influencingVariables = gatherInfluencingVariables(new TreeSet<String>(), false, true);
			gatheringInfluencingVariables = false;
		}	
		return getInfluencingVariables();
	}

	/**
	 * gets all the influencing variables of this object.
	 * The method to get the variables results in collecting influencing variables
	 * from the childs nodes and this node. To prevent infinite recursion during 
	 * collection limitToLocal can be set if already in gathering.
	 * 
	 * @param variables list of already discovered influencing variables
	 * @param limitToLocal used for limiting to local variables when already discovering
	 * @param forceRenewal force to get new influencing variables
	 * @return the given set with the collected variables added
	 */
	protected synchronized Set<String> gatherInfluencingVariables(
			Set<String> variables, boolean limitToLocal, boolean forceRenewal) {
		//add local variables
		variables.addAll(getFormulaFactory().getVariableResolver().findVariables(null));
		
		for (FormulaModel formulaModel : getChildren()) {
			
			// Children fill the passed set in place and return it, so one set is shared by the
			// whole tree.
			variables.addAll(((AbstractFormulaModel) formulaModel)
					.gatherInfluencingVariables(variables, limitToLocal,forceRenewal));
		}

		return variables;
	}

	/**
	 * sets the influencing variables. On the root the cached variables are
	 * replaced when the given set differs; the set is passed on to the children.
	 * @param variables list of already discovered influencing variables
	 * @param limitToLocal used for limiting to local variables when already discovering
	 */
	public synchronized void  setInfluencingVariables(Set<String> variables,boolean limitToLocal) {
		
		// Only the root replaces its cache, and only with a set that contains every current
		// variable; a smaller set throws IllegalArgumentException.
		if (isRoot() &&  !variables.equals(this.influencingVariables)){
			if (!variables.containsAll(getInfluencingVariables())){
				throw new IllegalArgumentException("Trying to reduce influencing variables from "+this.influencingVariables+" to "+variables);
			}else{
				this.influencingVariables=variables;
			}
		}
		
		// The gathering flag also blocks re-entering this propagation through a cycle.
		if (gatheringInfluencingVariables ){
			return;
		}
		
		gatheringInfluencingVariables = true;
		
		for (FormulaModel formulaModel : getChildren()) {
			formulaModel.setInfluencingVariables(variables,limitToLocal);
		}
		
		gatheringInfluencingVariables = false;
	}

	public IterativeType getIterativeType() {
		return iterativeType;
	}

	public void setIterativeType(IterativeType iterativeType) {
		this.iterativeType = iterativeType;
	}

}
