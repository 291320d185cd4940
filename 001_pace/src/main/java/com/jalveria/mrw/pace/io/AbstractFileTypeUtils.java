package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.FileType;

/**
 * S is inferred at the call site, so the returned type is not checked here.
 */
public interface AbstractFileTypeUtils {
    /**
     * @param file
     * @return le type de fichier compatible avec le fichier passé en paramètre
     */
    <S extends FileType> S get(AbstractFile file);
}
