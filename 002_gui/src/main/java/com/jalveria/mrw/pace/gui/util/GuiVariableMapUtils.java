/*
 * Looks up a single instance from the application context under the bean name
 * "guiVariableMapUtils" and caches it. That bean provides improveVariableMap.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.util.ApplicationContextHelper;
import com.jalveria.util.PropertyDescriptor;

/**
 * View related utils for variable maps.
 * 
 * 
 */
public abstract class GuiVariableMapUtils {

    private static GuiVariableMapUtils INSTANCE = null;
    
    /**
     * Synchronized so that concurrent first calls look up the bean only once.
     */
    public static final synchronized GuiVariableMapUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = (GuiVariableMapUtils)ApplicationContextHelper.getBean("guiVariableMapUtils");
        }
        return INSTANCE;
    }

    public abstract VariableMapFactory.VariableMap improveVariableMap(VariableMapFactory.VariableMap mapToExtend, PropertyDescriptor property);
}
