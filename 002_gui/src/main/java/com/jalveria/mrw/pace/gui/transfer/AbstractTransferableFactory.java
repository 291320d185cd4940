package com.jalveria.mrw.pace.gui.transfer;

import com.jalveria.mrw.pace.gui.util.PaceItem;

/**
 * <p>
 * Makes it possible to create a PaceTransferable for a PaceItem.
 * </p>
 * <p>
 * Applications provide their own factory deriving from this class.
 * </p>
 *
 */
public abstract class AbstractTransferableFactory<T extends AbstractTransferable<?>> {
    /**
     * create a transferable for drag/copy to paste.
     *
     * @return a reference to the Transferable
     */
    public abstract T createPaceTransferable(PaceItem paceItem);
}
