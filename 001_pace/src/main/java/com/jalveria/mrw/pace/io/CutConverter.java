package com.jalveria.mrw.pace.io;

import java.util.Collection;

/**
 * Interface pour des convertisseurs capables de couper des graphes d'objets
 * afin d'éviter des références infinies et ainsi des débordements de pile.
 *
 */
public interface CutConverter {
	
	/**
	 * Définit les références uniques d'objets à couper, c'est-à-dire réinstancier après les avoir dé-sérialisées.
	 * @param isCutUniqueReferences
	 */
    void setIsCutUniqueReferences(Collection<IsCutUniqueReference> isCutUniqueReferences);

}
