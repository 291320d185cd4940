package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.CalculationSourceObject;
import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.FormulaFactory;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.supervaluemodel.Source;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.mrw.pace.formula.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Set;

import javax.swing.event.ListDataEvent;

import org.springframework.beans.factory.BeanNameAware;

/**
 * Node of a formula tree. Through Spring's BeanNameAware, a model created by the container
 * receives its bean name via setBeanName.
 */
public interface FormulaModel extends BeanNameAware {

    /**
     * The models shown report null, type and validation failures by throwing FormulaException
     * rather than returning a marker value.
     */
    Object calculate(SuperValueModel valueMap) throws FormulaException;

    SuperValueModel getValueModel(CalculationSourceObject sourceObject, VariableMapFactory.VariableMap outerVariableMap);

    FormulaModel getParent();

    void setParent(FormulaModel parent);

    FormulaModel getRoot();

    /**
     * The wildcard type means no child can be added through this list; use addChild instead.
     */
    List<? extends FormulaModel> getChildren();

    void addChild(FormulaModel newChild);

    void addChild(int index, FormulaModel child);

    int getChildCount();

    boolean isLeaf();

    boolean isRoot();

    FormulaFactory getFormulaFactory();

    void setFormulaFactory(FormulaFactory factory);

    String applyVariables(String formulaText, ValueModel valueModel);

    String getBeanName();

    boolean handlePropertyChangeEvent(SuperValueModel superValueModel, Source source,
                                      PropertyChangeEvent propertyChangeEvent);

    boolean handleListDataEvent(SuperValueModel superValueModel, Source source, ListDataEvent listEvent);

    IterativeType getIterativeType();

    void setIterativeType(IterativeType iterativeType);

    /**
     * Retrieves the properties this FormulaModel is influenced by.<br/>
     *
     * @return set of property identifiers
     */
    Set<String> getInfluencingVariables();

    /**
     * Calculates the properties which this FormulaModel is influenced by, and sets it in formulamodel<br/>
     *
     * @return set of property identifiers
     */
    Set<String> renewInfluenceVariables();

    /**
     * Adds the specified property list to the {@code FormulaModel}, overwrites existing ones.<br/>
     *
     * @param propertyList set of property identifiers
     */
    void setInfluencingVariables(Set<String> propertyList, boolean recreateTree);


    enum IterativeType {
        ITERATING, NON_ITERATING;
    }
}
