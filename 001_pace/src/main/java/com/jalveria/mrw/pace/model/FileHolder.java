/*
 * Contract for objects that hold files and can remove one of them.
 */
package com.jalveria.mrw.pace.model;

public interface FileHolder {
    public void removeFile(AbstractFile abstractFile);
}
