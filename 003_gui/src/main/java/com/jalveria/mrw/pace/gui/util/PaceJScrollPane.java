/*
 * Transparent scroll pane whose vertical bar scrolls 16 pixels per unit step; every constructor
 * sets both. scrollComponentToVisible builds a target rectangle in view coordinates from the first
 * given component that fits into the viewport, then passes it to the overridden
 * scrollRectToVisible. That method puts the rectangle's top-left corner at the viewport's top-left
 * whenever the rectangle is not fully shown. scrollComponentToVisibleDelayed queues the same call
 * on the event dispatch thread.
 */
package com.jalveria.mrw.pace.gui.util;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class PaceJScrollPane extends JScrollPane {

	/**
	 * Pixels moved per unit increment of the vertical scroll bar.
	 */
	private static final int DEFAULT_SCROLL_SIZE = 16;

	private static final long serialVersionUID = 1L;

	public PaceJScrollPane() {
		super();
		setOpaque(false);
		getVerticalScrollBar().setUnitIncrement(DEFAULT_SCROLL_SIZE);
	}

	public PaceJScrollPane(final Component view) {
		super(view);
		setOpaque(false);
		getVerticalScrollBar().setUnitIncrement(DEFAULT_SCROLL_SIZE);
	}

	public PaceJScrollPane(final int vsbPolicy, final int hsbPolicy) {
		super(vsbPolicy, hsbPolicy);
		setOpaque(false);
		getVerticalScrollBar().setUnitIncrement(DEFAULT_SCROLL_SIZE);
	}

	public PaceJScrollPane(final Component view, final int vsbPolicy, final int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
		setOpaque(false);
		getVerticalScrollBar().setUnitIncrement(DEFAULT_SCROLL_SIZE);
	}

	/**
	 * Vertically, the first component in argument order that is shorter than the viewport supplies
	 * y and height. With a 300 px high viewport, a 500 px component is skipped, and a following
	 * 100 px one at y 250 gives the band 250..350. Positions come from ComponentUtil relative to
	 * the viewport.
	 */
	public void scrollComponentToVisible(final Component component, final Component ... moreComponents) {
		final Rectangle rectangle = new Rectangle();

		final List<Component> components = new ArrayList<>(moreComponents.length + 1);
		components.add(component);
		components.addAll(Arrays.asList(moreComponents));

		final Rectangle viewportRectangle = getViewport().getViewRect();

		boolean matchingComponentFound = false;

		for(final Component componentInList : components) {
			if(componentInList.getHeight() < viewportRectangle.getHeight()) {
				rectangle.y = ComponentUtil.getYInParent(componentInList, getViewport(), true);
				rectangle.height = componentInList.getHeight();
				matchingComponentFound = true;
				break;
			}
		}

		// When no component fits, the band starts at the first component's top and is one viewport
		// high, so a move puts that top edge at the top of the view.
		if(!matchingComponentFound) {
			rectangle.y = ComponentUtil.getYInParent(component, getViewport(), true);
			rectangle.height = viewportRectangle.height;
		}

		matchingComponentFound = false;

		// Horizontally the band is one viewport wide, ends at the fitting component's right edge
		// and is clamped at 0. A 150 px wide component at x 600 in a 400 px viewport gives x =
		// max(0, 600 + 150 - 400) = 350, covering 350..750.
		for(final Component componentInList : components) {
			if(componentInList.getWidth() < viewportRectangle.getWidth()) {
				rectangle.x = Math.max(0, (int)(ComponentUtil.getXInParent(componentInList, getViewport(), true) + componentInList.getWidth() - viewportRectangle
						.getWidth()));
				rectangle.width = viewportRectangle.width;
				matchingComponentFound = true;
				break;
			}
		}

		if(!matchingComponentFound) {
			rectangle.x = ComponentUtil.getXInParent(component, getViewport(), true);
			rectangle.width = viewportRectangle.width;
		}

		scrollRectToVisible(rectangle);
	}

	/**
	 * Replaces the inherited behaviour without calling super. The rectangle is compared with
	 * getViewRect(), so it is taken in view coordinates, and the view moves only when some edge
	 * lies outside the visible area.
	 */
	@Override
	public void scrollRectToVisible(final Rectangle contentRectangle) {
		final Rectangle viewportRectangle = getViewport().getViewRect();
		if(((contentRectangle.getY() + contentRectangle.getHeight()) > (viewportRectangle.getY() + viewportRectangle.getHeight()))
				|| (contentRectangle.getY() < viewportRectangle.getY())
				|| (contentRectangle.getX() + contentRectangle.getWidth() > viewportRectangle.getX() + viewportRectangle.getWidth())
				|| (contentRectangle.getX() < viewportRectangle.getX())) {
			// Rectangle is not enclosed in view rectangle;
			// test if contentRectangle is out of bounds of view rectangle
			int outCode = viewportRectangle.outcode(contentRectangle.getLocation());
			// Whether the top-left or the bottom-right corner is outside, the view is set to the
			// rectangle's top-left, then the parent is repainted.
			if(((outCode & Rectangle.OUT_TOP) > 0) || ((outCode & Rectangle.OUT_LEFT) > 0)) {
				getViewport().setViewPosition(contentRectangle.getLocation());
				getParent().repaint();
			} else {
				outCode = viewportRectangle.outcode(new Point(contentRectangle.x + contentRectangle.width, contentRectangle.y + contentRectangle.height));
				if(((outCode & Rectangle.OUT_BOTTOM) > 0) || ((outCode & Rectangle.OUT_RIGHT) > 0)) {
					getViewport().setViewPosition(contentRectangle.getLocation());
					getParent().repaint();
				}
			}
		}
	}

	/**
	 * invokeLater runs the scroll after the events already queued on the event dispatch thread, so
	 * sizes and positions are read only then.
	 */
	public void scrollComponentToVisibleDelayed(final Component component, final Component ... moreComponents) {
		SwingUtilities.invokeLater(new PanelShow(this, component, moreComponents));
	}

	private static class PanelShow implements Runnable {

		final PaceJScrollPane paceJScrollPane;
		final Component firstComponent;
		final Component[] moreComponents;

		public PanelShow(final PaceJScrollPane paceJScrollPane, final Component firstComponent, final Component ... moreComponents) {
			this.paceJScrollPane = paceJScrollPane;
			this.firstComponent = firstComponent;
			this.moreComponents = moreComponents;
		}

		@Override
		public void run() {
			paceJScrollPane.scrollComponentToVisible(firstComponent, moreComponents);
		}
	}
}
