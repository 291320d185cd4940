/*
 * Builds an error dialog over the application frame with three parts: a headline label named from
 * the error name, optional extra-info lines, and an optional scrollable area holding the detail
 * text or stack trace. Every constructor chains into the five-argument one. That constructor
 * assembles the content panel and wraps it in a JOptionPane offering either plain OK or OK plus
 * Quit. It then creates the dialog from that pane. Callers then call doShow, which packs the
 * dialog, waits for the user's answer, disposes the dialog and exits the process if Quit was
 * chosen.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.gui.util.AbstractPaceErrorMessageArgumentsProvider;
import com.jalveria.mrw.pace.gui.util.ComponentUtil;
import com.jalveria.mrw.pace.gui.util.PaceJScrollPane;
import com.jalveria.mrw.pace.gui.util.PanelTuple;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.util.Log;
import com.jidesoft.swing.JideBoxLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.ObjectUtils;

public class ApplicationErrorDialog
{
	private final JDialog	createDialog;
	private final JOptionPane	pane;
	private final String quitLabel;

	public ApplicationErrorDialog(String errorName, String errorDetailMessage, String... extraInfo)
	{
		// Both flags are off here, so the detail text is placed in a panel that stays hidden; the
		// text is only written to the debug log.
		this(errorName, errorDetailMessage, false, false, extraInfo);
		Log.debug(this, "Error hidden " + errorDetailMessage);
	}
	
	public ApplicationErrorDialog(String errorName, String errorDetailMessage, boolean showDetailPanel, boolean allowQuitApplication, String... extraInfo)
	{
		quitLabel = ResourceUtil.getLabel("button.quit");

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Extra-info labels wider than this are clamped; on a 1920 px wide screen the limit is
		// 1536 px.
		int maximumWidth = (int)(screenSize.getWidth()*0.8);

		JTextArea textArea = new JTextArea(errorDetailMessage);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);

		textArea.setName(AbstractApplication.instance().getApplicationCode() + ".error.detail.text");
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new GridLayout(1, 1));
		PaceJScrollPane detailScrollPanel = new PaceJScrollPane(textArea);
		detailPanel.add(detailScrollPanel, BorderLayout.NORTH);

		final PanelTuple detailTuple = new PanelTuple("", AbstractApplication.instance().getApplicationCode()+".error.detail", detailPanel);

		// The panel starts hidden; whenever it is later shown or hidden, the listener added below
		// repacks the dialog.
		detailPanel.setVisible(false);

		JLabel errorMessage = new JLabel();	
		// The label gets no text here; it is named from the application code and errorName and
		// then handed to ResourceUtil.initComponent.
		errorMessage.setName(AbstractApplication.instance().getApplicationCode()+".errormessage."+ errorName);
		ResourceUtil.initComponent(errorMessage);
		
		JComponent messageComponent = new JPanel();
		messageComponent.setLayout(new JideBoxLayout(messageComponent, JideBoxLayout.Y_AXIS));
		messageComponent.add(JideBoxLayout.FIX, errorMessage);
		// Each extraInfo string becomes its own fixed-height row under the headline, in argument
		// order.
		for(String extraInfoString: extraInfo)
		{
			JLabel extraMessage = new JLabel(extraInfoString);
			if(extraMessage.getPreferredSize().getWidth()>maximumWidth)
				extraMessage.setPreferredSize(new Dimension(maximumWidth, extraMessage.getPreferredSize().height));
			messageComponent.add(JideBoxLayout.FIX, extraMessage);
		}
		
		// Without the detail panel an empty JPanel takes the VARY slot, so the box layout still
		// has a stretching component.
		if(showDetailPanel)
		{
			detailTuple.openDetail();
			
		    // The detail area is capped at 400 px wide and 250 px high so a long stack trace scrolls instead of
		    // growing the dialog.
		    Dimension textSize = textArea.getPreferredSize();
		    // For example, a text area preferring 900 x 1200 gets 400 x 250, while a 300 x 80
		    // message keeps its own size.
		    Dimension detailSize = new Dimension(Math.min(400,textSize.width),Math.min(250,textSize.height));
		    detailPanel.setPreferredSize(detailSize);
		    detailScrollPanel.setPreferredSize(detailSize);
		    messageComponent.add(JideBoxLayout.VARY, detailTuple);
		}
		else
		    messageComponent.add(JideBoxLayout.VARY, new JPanel());
		
		// With quit allowed, the options are OK and quitLabel; doShow later compares the chosen
		// value against quitLabel with equals.
		if(allowQuitApplication)
		    pane = new JOptionPane(messageComponent, JOptionPane.ERROR_MESSAGE , JOptionPane.DEFAULT_OPTION, null, new Object[]{ResourceUtil.getLabel("button.ok"),quitLabel});
		else
		    pane = new JOptionPane(messageComponent, JOptionPane.ERROR_MESSAGE);
		
		createDialog = pane.createDialog(AbstractApplicationFrame.instance(), ResourceUtil.getLabel(AbstractApplication.instance().getApplicationCode() + ".errormessage"));
		createDialog.setName(AbstractApplication.instance().getApplicationCode()+".errormessage");

		// Repack the dialog whenever the detail panel is shown or hidden
		detailPanel.addComponentListener(new ComponentAdapter()
		{
		    @Override
		    public void componentHidden(ComponentEvent e)
		    {
		        pack();
		    }
		    @Override
		    public void componentShown(ComponentEvent e)
		    {
		        pack();
		    }
	        // This pack is the adapter's own helper and not the dialog's method; it only forwards
	        // to packDialog.
	        public void pack()
	        {
	            Log.debug(this,"Component resized");
	            packDialog();
	        }
		});
		createDialog.setAlwaysOnTop(true);
		createDialog.setResizable(true);
		ComponentUtil.assureOnScreen(createDialog);
	}
	
	public ApplicationErrorDialog(String errorName, Throwable error, String... extraInfo)
	{
		this(errorName, getErrorMessage(error), AbstractPaceErrorMessageArgumentsProvider.getInstance().addExtraInfo(extraInfo,error));
	}
	
	public ApplicationErrorDialog(String errorName, boolean showErrorDetail, Throwable error, String... extraInfo)
	{
		this(errorName, getErrorMessage(error), showErrorDetail, showErrorDetail, AbstractPaceErrorMessageArgumentsProvider.getInstance().addExtraInfo(extraInfo,error));
	}

	/**
	 * Overrides the dialog's own preferred size, which the pack queued by doShow then honours.
	 */
	public void setPreferredSize(Dimension preferredSize)
	{
		createDialog.setPreferredSize(preferredSize);
	}

	public void doShow()
	{
		// packDialog only queues the pack; it runs on the event queue, which this modal dialog
		// keeps processing while setVisible waits.
		packDialog();
		createDialog.setVisible(true);
		// setVisible returns once the user closes the dialog; the pane keeps the chosen value
		// after dispose, so it can still be read below.
		createDialog.dispose();
		
		// Without quit options the pane's value is an Integer option code, never equal to the
		// label, so the process only exits when the Quit button was pressed.
		if(ObjectUtils.equals(quitLabel, pane.getValue()))
				System.exit(1);
	}

    private void packDialog()
    {
        // Deferred to the event thread so validate and pack see the layout after any pending
        // visibility change.
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run()
            {   
                pane.validate();
                createDialog.pack();
            }
        });
    }

	/**
	 * Produces the message, a newline, then the full stack trace; a null message is appended as
	 * the text "null" by StringWriter.append.
	 */
	private static String getErrorMessage(Throwable error)
	{
		StringWriter sw = new StringWriter();
		sw.append(error.getMessage());
		sw.append('\n');
		error.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
