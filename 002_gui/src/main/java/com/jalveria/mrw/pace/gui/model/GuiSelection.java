/*
 * Bundles a selected object with the variable map and root file it was selected under, checks them
 * on construction and derives the file type once from the root file. The createPaceGuiSelection
 * methods make copies that swap in another object or another variable map and pass through the
 * same checks. Equality and the hash code use only the object and the map's unique id, never the
 * map's contents, the root file or the file type.
 */
package com.jalveria.mrw.pace.gui.model;

import com.jalveria.mrw.pace.formula.VariableMapFactory.VariableMap;
import com.jalveria.mrw.pace.io.FileTypeUtilsFactory;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.FileType;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.util.Log;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A selection in the Pace GUI: the selected object together with the variable map
 * (holding exactly the specType and situationType) it is selected in, and its root file.
 */
public class GuiSelection<T> {

    private final T object;
    
    private final VariableMap variableMap;
    
    private final AbstractFile rootFile;

    private final FileType fileType;

    public GuiSelection(final T object, final VariableMap variableMap, final AbstractFile rootFile) {
        if(object == null) {
            throw new IllegalArgumentException("Object in GuiSelection should not be null");
        }
        this.object = object;
        // Rejects a null map, any map whose size is not exactly two, and any map missing either
        // key; a map with specType, situationType and one extra key fails on its size of 3.
        if (variableMap == null || variableMap.size() != 2 || !variableMap.containsKey("specType") || !variableMap.containsKey("situationType")) {
            throw new IllegalArgumentException("Variable map should contain Both, and nothing but specType and situationType");
        } else {
            // A null root file is accepted but logged, and fileType then stays null, so
            // getFileType returns null for such a selection.
            if(rootFile == null) {
                Log.warn(this, "Root file is null for object of "+object);
            }
            this.variableMap = variableMap;
            this.rootFile = rootFile;
            this.fileType = rootFile != null ? FileTypeUtilsFactory.instance().get(rootFile) : null;
        }
    }

    

    /**
     * Keeps the current variable map and root file; a null newObject throws
     * IllegalArgumentException from the constructor.
     */
    public <S> GuiSelection<S> createPaceGuiSelection(final S newObject) {
        return new GuiSelection<S>(newObject, variableMap, rootFile);
    }
    
    public GuiSelection<T> createPaceGuiSelection(final VariableMap variableMap) {
        return new GuiSelection<T>(object, variableMap, rootFile);
    }
    
    public T getObject() {
        return object;
    }

    public VariableMap getVariableMap() {
        return variableMap;
    }
    
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + object.hashCode();
        // Hashes the map's unique id instead of the map itself, matching equals, so two distinct
        // maps with the same id give the same hash.
        result = prime * result + Long.valueOf(variableMap.getUniqueId()).hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final GuiSelection<?> other = (GuiSelection<?>)obj;
        if (!object.equals(other.object)) {
            return false;
        }
        // Two selections with equal objects are equal only when their maps share a unique id,
        // whatever the maps hold.
        if (variableMap.getUniqueId() == other.variableMap.getUniqueId()) {
            return true;
        }
        return false;
    }


    /**
     * The cast is unchecked, so a caller asking for a narrower file type than the stored one gets
     * a ClassCastException at its own assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <F extends AbstractFile> F getRootFile() {
        return (F) rootFile;
    }

    @SuppressWarnings("unchecked")
    public <F extends FileType> F getFileType() {
        return (F) fileType;
    }

    
    /**
     * These four accessors read the spec and situation values from the variable map through
     * VariableMapUtils.
     */
    public String getSpecTypeString() {
        return VariableMapUtils.getSpecTypeString(variableMap);
    }

    public String getSituationTypeString() {
        return VariableMapUtils.getSituationTypeString(variableMap);
    }
    
    public SituationType getSituationType() {
        return VariableMapUtils.getSituationType(variableMap);
    }
    
    public SpecType getSpecType() {
        return VariableMapUtils.getSpecType(variableMap);
    }
    
}
