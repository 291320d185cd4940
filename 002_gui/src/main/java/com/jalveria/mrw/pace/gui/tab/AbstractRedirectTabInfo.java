package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.util.PropertyDescriptor;

/*
 * Die TabInfos Klasse wird von abgeleiteten Tabs verwendete um die
 * aufgrunddessen die Tabs mit dieser TabInfo üerhaupt erst erzeugt
 * werden. Wenn eine TabInfo jedoch nur dafür dient um auf einen 
 * anderen Tab umzuleiten, sind diese Methoden aber nutzlos. 
 * 
 * Hierfür ist diese abstrakt Klasse da, sie implementiert alle Methoden
 * so, dass sie nur das TabInfoInterface bilden, jedoch nicht viel mehr.
 */
public abstract class AbstractRedirectTabInfo extends TabInfo<ApplicationTab<?>> {

    /**
     * ApplicationTab is given only to satisfy TabInfo. This info never builds a tab.
     */
    protected AbstractRedirectTabInfo() {
        super((Class<ApplicationTab<?>>) (Class<?>) ApplicationTab.class);
    }

    @Override
    public abstract CanFocusResult canFocusOnProperty(PropertyDescriptor pathInfo, VariableMapFactory.VariableMap variableMap, AbstractFile rootFile);

    /**
     * Always throws. Subclasses handle their property through canFocusOnProperty instead.
     */
    @Override
    public ApplicationTab<?> createTab(GuiSelection<?> selection) throws InstantiationException, IllegalAccessException {
        throw new UnsupportedOperationException("createTab not supported");
    }

    /**
     * Always false: focusing is never handled here.
     */
    @Override
    public boolean requestFocus(TabOpener tabOpener, AbstractFile selectedObject, VariableMapFactory.VariableMap variableMap, PropertyDescriptor pathInfo) {
        return false;
    }

}
