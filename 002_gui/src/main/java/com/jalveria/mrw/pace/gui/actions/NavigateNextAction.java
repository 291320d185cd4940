/*
 * Action that moves forward through the tab navigation history. It is enabled only while the
 * history has a next entry. `setup` registers it as a property listener on the history and calls
 * `propertyChange` once to set the initial state. Each change recomputes the enabled flag and the
 * tooltip, which names the next entry when there is one. `setup` assumes the frame already has
 * tabs.
 */
package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.util.ObservableHelper;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

public class NavigateNextAction extends DefaultPaceAction implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void setup() {
		super.setup();
		
		//set listener on tracker:
		ObservableHelper.addPropertyChangeListener(AbstractApplicationFrame.instance().getTabs().getNavigationHistory(), this);
		// A null event is acceptable because `propertyChange` never reads its argument.
		propertyChange(null);
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		
		if (AbstractApplicationFrame.instance().getTabs()!=null) {
			setEnabled(AbstractApplicationFrame.instance().getTabs().getNavigationHistory().isWithNext());
			//set shortdescription:
			String description = ResourceUtil.getShortDescription(getName());
			// `peekNext` is reached only when enabled, which means `isWithNext` was true just
			// above.
			if (isEnabled()) {
				String nextName = AbstractApplicationFrame.instance().getTabs().getNavigationHistory().peekNext().getName();
				putValue(Action.SHORT_DESCRIPTION, description + ": " + nextName);
				
			} else {
				putValue(Action.SHORT_DESCRIPTION, description);
			}
		}
	}

	public NavigateNextAction() {
		super("action.navigate.next");
	}

	public void actionPerformed(ActionEvent e) {
		// The loop keeps calling `navigateNext` while entries remain and the call returns false.
		// Entries that can't be reached are skipped until one succeeds or the history runs out.
		if (AbstractApplicationFrame.instance().getTabs()!=null) {
			while (AbstractApplicationFrame.instance().getTabs().getNavigationHistory().isWithNext() && !AbstractApplicationFrame.instance().getTabs().navigateNext() );
		}
	}
}
