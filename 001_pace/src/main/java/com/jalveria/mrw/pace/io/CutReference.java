package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.UniqueReference;

/**
 * Classe pour les références à un objet unique.  Ces références contiennent le type
 * d'objet et le nom de la référence.  Elles servent à couper un graphe d'objets
 * qui doit être sérialisé afin d'éviter de perdre le contrôle (c-à-d. des risques de boucle
 * infinie en introduisant des références dupliquées dans le graphe.)
 *
 */
public class CutReference {
	
	/**
	 * Classe de l'objet.
	 */
    private final Class<? extends UniqueReference> cutType;

    /**
     * Référence d'objet unique.
     */
    private final String uniqueReference;

    /**
     * Constructeur classique.
     *
     * @param cutType
     * @param uniqueReference
     */
    public CutReference(final Class<? extends UniqueReference> cutType, final String uniqueReference) {
        // No null checks are made here. toString calls cutType.getName(), so a null type makes
        // toString throw NullPointerException.
        this.cutType = cutType;
        this.uniqueReference = uniqueReference;
    }

    /**
     * @return la référence sous forme de chaîne de caractères.
     */
    public String getUniqueReference() {
        return uniqueReference;
    }

    /**
     * @return un type paramètrable de classe pour des objets qui possèdent une référence
     * unique, c-à-d. qui implémentent UniqueReference.
     */
    public Class<? extends UniqueReference> getCutType() {
        return cutType;
    }

    @Override
    public String toString() {
        // The output reads "<class name> with reference <ref>".
        return new StringBuilder().append(cutType.getName()).append(" with reference ").append(uniqueReference).toString();
    }

}
