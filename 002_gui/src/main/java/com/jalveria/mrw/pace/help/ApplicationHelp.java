package com.jalveria.mrw.pace.help;

import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.util.ComponentNameFormatter;
import com.jalveria.util.Log;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Shows the help pages that ship on the classpath: the help id of a component (or tree node) is its help name, the
 * component name without list indexes, as the component namer shows it; its page is
 * "/help/&lt;id&gt;.html" (e.g. "/help/pace.tabs.html"). Without a page of its own the start page
 * "/help/index.html" is shown. Pages are HTML 3.2 and may link to each other relatively.
 */
public class ApplicationHelp {

	private static final String HELP_PATH = "/help/";
	private static final String START_PAGE = "index";
	private JDialog window;
	private JEditorPane pane;

	public void setup() {
		if (getPage(START_PAGE) == null) {
			Log.warn(this, "No help start page " + HELP_PATH + START_PAGE + ".html on the classpath");
		}
	}

	/**
	 * The help id for a component or tree node name, or null when there is no page for it.
	 */
	public String getHelpId(String name) {
		String helpName = ComponentNameFormatter.getHelpName(name);
		return helpName != null && getPage(helpName) != null ? helpName : null;
	}

	/**
	 * The help id for the component's name, or null when it has none or there is no page for it.
	 */
	public String getHelpId(Component component) {
		return getHelpId(component.getName());
	}

	/**
	 * Shows the page of the help id, or the start page for null or an id without page.
	 */
	public void showHelp(String helpId) {
		URL page = helpId == null ? null : getPage(helpId);
		if (page == null) {
			page = getPage(START_PAGE);
		}
		if (page == null) {
			Log.warn(this, "No help page for " + helpId);
			return;
		}
		try {
			getWindow().setTitle(ResourceUtil.getLabel("action.help"));
			pane.setPage(page);
			window.setVisible(true);
			window.toFront();
		} catch (IOException e) {
			Log.error(this, e, "Cannot show help page " + page);
		}
	}

	protected URL getPage(String helpId) {
		return ApplicationHelp.class.getResource(HELP_PATH + helpId + ".html");
	}

	private JDialog getWindow() {
		if (window == null) {
			window = new JDialog(AbstractApplicationFrame.instance(), false);
			window.setName("help");
			pane = new JEditorPane();
			pane.setEditable(false);
			pane.addHyperlinkListener(new HyperlinkListener() {
				@Override
				public void hyperlinkUpdate(HyperlinkEvent e) {
					if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
						try {
							pane.setPage(e.getURL());
						} catch (IOException ex) {
							Log.error(ApplicationHelp.this, ex, "Cannot follow help link " + e.getURL());
						}
					}
				}
			});
			window.getContentPane().add(new JScrollPane(pane));
			window.setSize(new Dimension(600, 500));
			window.setLocationRelativeTo(window.getOwner());
		}
		return window;
	}
}
