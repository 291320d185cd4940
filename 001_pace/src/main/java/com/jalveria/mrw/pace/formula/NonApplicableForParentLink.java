package com.jalveria.mrw.pace.formula;

/**
 * Marker interface for value models that are not applicable for a parent link.
 */
public interface NonApplicableForParentLink
{

}
