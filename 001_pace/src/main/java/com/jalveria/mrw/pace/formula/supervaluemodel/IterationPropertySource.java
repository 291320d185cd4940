/*
 * Holds a single iteration value for a SuperValueModel as a source that is not tied to any formula
 * model. get and getOrCreate treat the first such source in the value model's list as the one to
 * use, and getOrCreate creates and registers one only when none is found. Setting the value and
 * removing the source both mark the value model dirty.
 */
package com.jalveria.mrw.pace.formula.supervaluemodel;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Wrapper to provide an iteration property in SuperValueModel
 * 
 */
public class IterationPropertySource extends AbstractSource
{
    private Object value;
    
    public IterationPropertySource(SuperValueModel valueModel)
    {
        super(valueModel, null);
    }

    /**
     * removes itself from the SuperValueModel
     */
    public void remove()
    {
        SuperValueModel valueModel = getValueModel();
        valueModel.removeSource(this);
        valueModel.setDirty();
        // cleanupAndDisconnect only clears the value, so after removal getValue returns null.
        cleanupAndDisconnect();        
    }
    
    /** {@inheritDoc} */
    @Override
    public void addSourcePropertyNames(Collection<? super String> sourceProperties)
    {
    }
    
    public Object getValue()
    {
        return value;        
    }
    
    public void setValue(Object value)
    {
        this.value = value;
        // Every set marks the value model dirty, even when the new value equals the old one.
        getValueModel().setDirty();
    }
    
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isIterating;

    public boolean isIterating()
    {
        return isIterating;
    }

    public void setIterating(boolean isIterating)
    {
        this.isIterating = isIterating;
    }
    
    @Override
    public String toString()
    {
        return "Iteration value  : " + value;
    }
    
    /** {@inheritDoc} */
    @Override
    public void cleanupAndDisconnect()
    {
        value = null;
    }
    
    public static IterationPropertySource getOrCreate(SuperValueModel valueModel)
    {
        IterationPropertySource source = get(valueModel);
        if (source == null)
        {
            // Created without a formula model and not flagged used on this path, unlike a reused
            // source.
            source = new IterationPropertySource(valueModel);
            valueModel.addSource(source);
        }
        else
        {
            source.setUsed(true);
        }
        return source;
    }

    public static IterationPropertySource get(SuperValueModel valueModel)
    {
        ArrayList<Source> sources = valueModel.getSources();
        if (sources == null)
        {
            return null;
        }
        for (Source source : sources)
        {
            if (source instanceof IterationPropertySource)
            {
                return (IterationPropertySource)source;
            }
        }
        return null;        
    }

    public static IterationPropertySource getAndSetUsed(SuperValueModel valueModel)
    {
        IterationPropertySource source = get(valueModel);
        if (source != null)
        {
            source.setUsed(true);
        }
        return source;
    }
}
