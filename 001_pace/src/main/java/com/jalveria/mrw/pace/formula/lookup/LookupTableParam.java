/*
 * Describes one dimension of a lookup table: the expected data type plus the value groups that a
 * value is matched against. When the group list is set, the first group flagged as default is
 * remembered so getDefaultGroup can return it without scanning again. getParamValueGroups returns
 * null until the setter has run.
 */
package com.jalveria.mrw.pace.formula.lookup;

import java.util.List;

/**
 * Parameter einer Lookup Tabelle
 * 
 */
public class LookupTableParam implements TableParam {

    private Class<?> dataType;
    private List<ParamValueGroup> paramValueGroups;
    private ParamValueGroup defaultGroup = null;

    /**
     * Konstruktor
     * 
     * @param aDataType
     *            Datentyp Klasse
     */
    public LookupTableParam(Class<?> aDataType) {
        dataType = aDataType;
    }

    /**
     * Datentyp
     * 
     * @return Klasse
     */
    @Override
    public Class<?> getDataType() {
        return dataType;
    }

    @Override
    public List<ParamValueGroup> getParamValueGroups() {
        return paramValueGroups;
    }

    /**
     * Liste der erlaubten Wertebereiche
     * 
     * @param aParamValueGroups
     *            Gruppen
     */
    public void setParamValueGroups(List<ParamValueGroup> aParamValueGroups) {

        // This reset keeps a default from an earlier list from surviving when the new list has
        // none.
        defaultGroup = null;

        for (ParamValueGroup paramValueGroup : aParamValueGroups) {
            // Only the first default group is kept; later default groups stay in the list but are
            // never returned by getDefaultGroup.
            if (paramValueGroup.getIsDefaultGroup() && defaultGroup == null) {
                defaultGroup = paramValueGroup;
            }
        }
        paramValueGroups = aParamValueGroups;
    }

    /**
     * Gruppe, die keine Prüfung auf Gültigkeit durchführt
     * 
     * @return null für keine Gruppe
     */
    @Override
    public ParamValueGroup getDefaultGroup() {

        return defaultGroup;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        builder.append("\n  ");
        // This reads dataType, so it relies on the constructor having been given a non-null class.
        builder.append(dataType.getSimpleName());
        builder.append("\n    ");
        builder.append(paramValueGroups);

        return builder.toString();
    }
}
