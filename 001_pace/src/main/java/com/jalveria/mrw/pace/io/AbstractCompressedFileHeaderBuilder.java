package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.AbstractFile;

import java.io.IOException;

/**
 * Subclasses produce a header string from a file, from XML text or from compressed bytes, and
 * supply the prefix used for zipped files.
 */
abstract public class AbstractCompressedFileHeaderBuilder<T extends AbstractFile> {
    public static final String APPLICATION_VERSION = "applicationVersion";

    /**
     * @return le préfixe des fichiers zippés
     */
    abstract public String getZipPrefix();

    /**
     * @param file
     * @return l'entête du fichier passé en argument
     */
    abstract public String build(T file);

    /**
     * @param xmlData
     * @return l'entête du fichier à partir des données xml
     * @throws IOException
     */
    abstract public String buildFromXml(String xmlData) throws IOException;

    /**
     * @param compressedFileData
     * @return l'entête du fichier zippé à partir des données en octets
     */
    abstract public String buildFromZippedXml(byte[] compressedFileData);

}
