package com.jalveria.mrw.pace.gui.util;

import java.awt.Component;

/**
 * A {@link PaceJScrollPane} inside an overlay host, so overlay components of the view (e.g. the
 * icons of tree cell renderers) are painted on top of the scroll pane. This object itself is the
 * component to add to a container.
 */
public class OverlayableJScrollPane extends PaceDefaultOverlayable {

    private static final long serialVersionUID = 1L;

    private final PaceJScrollPane scrollPane;

    public OverlayableJScrollPane(Component view) {
        super(new PaceJScrollPane(view));
        this.scrollPane = (PaceJScrollPane) getActualComponent();
    }

    /**
     * The opacity applies to the host and to the scroll pane with its viewport.
     */
    @Override
    public void setOpaque(boolean isOpaque) {
        super.setOpaque(isOpaque);
        if (scrollPane != null) {
            scrollPane.setOpaque(isOpaque);
            scrollPane.getViewport().setOpaque(isOpaque);
        }
    }
}
