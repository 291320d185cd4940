/*
 * Placeholder tab for an application code that shows no object. Its name is built from the code,
 * setup wraps that name as a string selection with the default variable map, and the title is the
 * resource label for the name. Icon, title, selection and embedding setters are ignored, cleanup
 * does nothing and focus requests always fail.
 */
package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class EmptyTab extends JPanel implements ApplicationTab<String> {

	private static final long serialVersionUID = 1L;
	private GuiSelection<String> userObject;

	/**
	 * Using the application code creates a component of which the name is <code>code.tab.empty</code>
	 * @param applicationCode the application code (p.ex. <code>CRM</code> or <code>DOC</code>)
	 */
	public EmptyTab(String applicationCode) {
		setName(applicationCode+".tab.empty");
	}
	
	/**
	 * getUserObject returns null until this has run.
	 */
	public void setup() {
		userObject = new GuiSelection<String>(getName(), VariableMapUtils.getDefaultVariableMap(), null);
		ResourceUtil.initComponent(this);
	}

	@Override
	public ImageIcon getIcon() {
		return null;
	}

	public Class<?> getListClass() {
		return null;
	}

	public Object getParentObject() {
		return null;
	}

	@Override
	public String getTitle() {
		// The title is looked up from resources on each call rather than stored.
		return ResourceUtil.getLabel(getName());
	}

	@Override
	public GuiSelection<String> getUserObject() {
		return userObject;
	}

	@Override
	public boolean requestFocus(String property) {
		return false;
	}

	@Override
	public void setIcon(ImageIcon icon) {
	}

	public void setListClass(Class<?> listClass) {
	}

	public void setParentObject(Object parentObject) {
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public void setUserObject(GuiSelection<String> o) {
	}

	@Override
	public void cleanupAndDisconnect() {
	}


	@Override
	public void setEmbedded(boolean embedded) {
	}

	@Override
	public boolean isEmbedded() {
		return false;
	}

	@Override
	public TabInfo<? extends ApplicationTab<String>> getPaceTabInfo() {
		return null;
	}

	@Override
	public void setPaceTabInfo(TabInfo<? extends ApplicationTab<String>> paceTabInfo) {
	}

	@Override
	public boolean isShowSpecAndSituationInTitle() {
		return false;
	}
}
