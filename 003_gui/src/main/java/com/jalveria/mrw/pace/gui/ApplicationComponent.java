/*
 * Contract for a component that is set up, then disposed.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.util.Disposable;

public interface ApplicationComponent extends Disposable {

    void setup();

}
