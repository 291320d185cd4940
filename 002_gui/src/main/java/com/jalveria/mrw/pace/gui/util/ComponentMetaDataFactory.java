package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.model.FileGuiData;
import com.jalveria.util.ApplicationContextHelper;

/**
 * Creates the {@link ComponentMetaData} handed to the resource lookups. An application can supply
 * a subclass creating its own kind of meta data as the Spring bean "componentMetaDataFactory";
 * without that bean this default is used.
 */
public class ComponentMetaDataFactory {

    /**
     * Name of the instance in the Spring context.
     */
    private static final String INSTANCE_BEAN_NAME = "componentMetaDataFactory";

    private static ComponentMetaDataFactory INSTANCE = null;

    /**
     * The choice is cached, so a bean registered after the first call is not picked up.
     */
    public static final synchronized ComponentMetaDataFactory getInstance() {
        if (INSTANCE == null) {
            if (ApplicationContextHelper.getApplicationContext().containsBean(INSTANCE_BEAN_NAME)) {
                INSTANCE = (ComponentMetaDataFactory) ApplicationContextHelper.getBean(INSTANCE_BEAN_NAME);
            } else {
                INSTANCE = new ComponentMetaDataFactory();
            }
        }
        return INSTANCE;
    }

    /**
     * @param fileData the gui data of the file the component shows, may be null
     * @param variableMap the variables of the component, may be null
     */
    public ComponentMetaData newInstance(FileGuiData fileData, VariableMapFactory.VariableMap variableMap) {
        return new ComponentMetaData(fileData, variableMap);
    }
}
