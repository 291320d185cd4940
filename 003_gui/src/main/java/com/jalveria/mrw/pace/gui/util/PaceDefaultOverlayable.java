package com.jalveria.mrw.pace.gui.util;

import com.jidesoft.swing.DefaultOverlayable;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * Variant of {@link DefaultOverlayable} which has its colors copied down to the
 * actual component, so effects can be realized like disabled labels having same
 * color as disabled comboboxes.
 * 
 */
public class PaceDefaultOverlayable extends DefaultOverlayable {

	private static final long serialVersionUID = 1L;

	public PaceDefaultOverlayable() {
		super();
	}

	public PaceDefaultOverlayable(JComponent actualComponent,
			JComponent overlayComponent, int overlayLocation) {
		super(actualComponent, overlayComponent, overlayLocation);
	}

	public PaceDefaultOverlayable(JComponent actualComponent,
			JComponent overlayComponent) {
		super(actualComponent, overlayComponent);
	}

	public PaceDefaultOverlayable(JComponent component) {
		super(component);
	}

	/**
	 * Each setter is also applied to the actual component, so a disabled label can take the colors
	 * of a disabled combo box.
	 */
	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// Skipped while there is no actual component, as after the no-argument constructor.
		if (null != this.getActualComponent())
			this.getActualComponent().setForeground(fg);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (null != this.getActualComponent())
			this.getActualComponent().setEnabled(enabled);
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		if (null != this.getActualComponent())
			this.getActualComponent().setBackground(bg);
	}

}
