package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.enums.SituationType;

/**
 * Interface pour des références d'objets uniques contenus dans un attribut d'un autre
 * objet.
 *
 */
public interface IsCutUniqueReference {

	/**
	 * Stocke l'instance de l'objet restauré, identifié par sa référence unique.
	 * @param object
	 * @param situationType
	 */
    public void setValue(Object object, SituationType situationType);

    /**
     * @return la référence (de classe) de l'objet géré par cette référence unique.
     */
    public CutReference getReference(SituationType situationType);

}
