/*
 * Extends the base object with a lazily created list of Disposable resources that subclasses
 * register and that cleanup disconnects and releases. The list stays null until the first
 * addDisposable call.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.aspects.observable.Silent;
import com.jalveria.mrw.pace.util.Disposable;

import java.util.ArrayList;

public class AbstractPaceObjectWithDisposables extends AbstractPaceObject {

    @Silent
    transient private ArrayList<Disposable> disposables = null;

    @Override
    public void initDone() {
        super.initDone();
        if (disposables != null) {
            // Construction is finished, so the spare capacity left over from adding is released.
            disposables.trimToSize();
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (disposables != null) {
            for (Disposable disposable : disposables) {
                disposable.cleanupAndDisconnect();
            }
            // Resetting to null means a later addDisposable starts a fresh list instead of reusing
            // a cleared one.
            disposables.clear();
            disposables = null;
        }
    }

    protected final void addDisposable(Disposable disposable) {
        if (disposables == null)
            disposables = new ArrayList<Disposable>();
        disposables.add(disposable);
    }

    protected final void removeDisposable(Disposable disposable) {
        if (disposables != null)
            disposables.remove(disposable);
    }
}
