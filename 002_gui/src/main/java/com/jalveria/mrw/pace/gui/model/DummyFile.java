/*
 * Empty interface with no methods, so implementing it adds no behaviour.
 */
package com.jalveria.mrw.pace.gui.model;

public interface DummyFile {

}
