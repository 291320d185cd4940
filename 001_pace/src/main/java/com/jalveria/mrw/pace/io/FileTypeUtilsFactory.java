/*
 * Lazily picks one shared AbstractFileTypeUtils: the application context's "fileTypeUtils" bean
 * when present, otherwise an UndefinedFileTypeUtils, kept for all later calls.
 */
package com.jalveria.mrw.pace.io;

import com.jalveria.util.ApplicationContextHelper;

public class FileTypeUtilsFactory {
    private static AbstractFileTypeUtils INSTANCE = null;

    private FileTypeUtilsFactory() {
    }

    /**
     * @return une instance singleton initialisée d'un objet de classe abstraite AbstractFileTypeUtils.
     */
    public static final <T extends AbstractFileTypeUtils> T instance() {
        if (INSTANCE == null) {
            if (ApplicationContextHelper.getApplicationContext().containsBean("fileTypeUtils")) {
                INSTANCE = (AbstractFileTypeUtils) ApplicationContextHelper.getBean("fileTypeUtils");
            } else {
                INSTANCE = new UndefinedFileTypeUtils();
            }
        }
        // The cast to T is unchecked, so a caller expecting the wrong subtype fails at its own
        // assignment, not here.
        return (T) INSTANCE;
    }
}
