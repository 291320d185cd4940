/*
 * Supplies a constant obtained by calling a public no-argument method on a bean through
 * reflection. The method is resolved once, in the constructor. It is invoked when sources are
 * added to a SuperValueModel, and its result goes to ConstantSource under an identifier made of
 * the bean's simple class name and the method name. calculate never invokes the method; it reads
 * the value from the source registered under that identifier and marks the source as used.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.supervaluemodel.ConstantSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ConstantFactoryFormulaModel extends AbstractFormulaModelTreeLeaf {

    private final Object factoryBean;
    private final Method factoryMethod;

    private final String constantIdentifier;

    public ConstantFactoryFormulaModel(Object factoryBean, String factoryMethodName) {
        this.factoryBean = factoryBean;
        try {
            // getMethod finds only public methods, inherited ones included. With no parameter
            // types given, only a no-argument method matches.
            this.factoryMethod = factoryBean.getClass().getMethod(factoryMethodName);
        } catch (SecurityException e) {
            throw new IllegalArgumentException("Cannot access method " + factoryMethodName + " on bean of " + factoryBean.getClass(), e);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Cannot find method " + factoryMethodName + " on bean of " + factoryBean.getClass(), e);
        }

        // Two beans whose classes share a simple name, with the same method name, get the same
        // identifier and therefore the same constant source.
        constantIdentifier = factoryBean.getClass().getSimpleName() + "." + factoryMethodName;
    }

    /**
     * Returns the value stored in the constant source for this factory method.
     */
    @Override
    public Object calculate(SuperValueModel valueModel) throws FormulaException {
        ConstantSource<Object> source = ConstantSource.<Object>getAndSetUsed(constantIdentifier, valueModel);

        return source.getValue();
    }

    private Object calculateValue() {
        try {
            // Every reflection failure is rethrown unchecked. An exception thrown inside the
            // factory method arrives as a RuntimeException whose cause is the
            // InvocationTargetException.
            return factoryMethod.invoke(factoryBean);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Problem calling factory method " + factoryMethod.getName(), e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Problem calling factory method " + factoryMethod.getName(), e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Problem calling factory method " + factoryMethod.getName(), e);
        }
    }

    @Override
    protected void addSourcesToSuperValueModel(SuperValueModel superValueModel, boolean recreate) {
        // The factory method runs on every call here, whatever the recreate flag says. Whether the
        // new value replaces an existing source is decided by ConstantSource.getOrCreate.
        ConstantSource.getOrCreate(calculateValue(), constantIdentifier, superValueModel, this);
    }

    @Override
    protected int getNrOfSourcesGuess() {
        // The guess is one source: the ConstantSource registered by addSourcesToSuperValueModel.
        return 1;
    }

    @Override
    public String toString() {
        return "ConstantFactoryFormulaModel(" + getBeanName() + ":" + factoryBean.getClass().getName() + "." + factoryMethod.getName() + ")";
    }

    public Object getFactoryBean() {
        return factoryBean;
    }

    public Method getFactoryMethod() {
        return factoryMethod;
    }

}
