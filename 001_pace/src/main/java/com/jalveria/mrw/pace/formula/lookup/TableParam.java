package com.jalveria.mrw.pace.formula.lookup;

import java.util.List;

/**
 * Interface für Parameter in einer Lookup-Tabelle
 * 
 */
public interface TableParam {
    /**
     * Datentyp
     * 
     * @return Klasse
     */
    Class<?> getDataType();

    /**
     * Liste der erlaubten Wertebereiche
     * 
     * @return Gruppen
     */
    List<ParamValueGroup> getParamValueGroups();

    /**
     * Gruppe, die keine Prüfung auf Gültigkeit durchführt
     * 
     * @return null für keine Gruppe
     */
    ParamValueGroup getDefaultGroup();

}
