package com.jalveria.mrw.pace.gui.util;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * A {@link PaceJScrollPane} inside an overlay host, so overlay components of the view (e.g. the
 * icons of tree cell renderers) are painted on top of the scroll pane. This object itself is the
 * component to add to a container.
 */
public class OverlayableJScrollPane extends PaceDefaultOverlayable {

    private static final long serialVersionUID = 1L;

    public OverlayableJScrollPane(Component view) {
        super(new PaceJScrollPane(view));
    }

    /**
     * The opacity applies to the host and to the scroll pane with its viewport.
     */
    @Override
    public void setOpaque(boolean isOpaque) {
        super.setOpaque(isOpaque);
        // Skipped while there is no scroll pane yet, as during the construction of the host.
        if (getActualComponent() != null) {
            getActualComponent().setOpaque(isOpaque);
            ((JScrollPane) getActualComponent()).getViewport().setOpaque(isOpaque);
        }
    }
}
