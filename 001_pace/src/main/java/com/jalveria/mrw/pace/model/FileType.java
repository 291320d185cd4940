package com.jalveria.mrw.pace.model;

/**
 * Identifies the type of a file.
 */
public interface FileType {
}
