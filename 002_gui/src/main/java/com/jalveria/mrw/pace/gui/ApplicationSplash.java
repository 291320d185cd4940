/*
 * Shows an undecorated, fixed-size frame holding the splash image, with a version line overlaid at
 * its bottom-left corner. The constructor builds the image label and overlay, sizes the frame to
 * the image and centres it. initVersionInfo then reads /version.properties from the classpath and
 * fills in the frame title and the overlay text. If the file is missing or unreadable, the
 * properties stay empty and the label shows dashes.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.gui.util.ComponentUtil;
import com.jalveria.util.Log;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.OverlayableUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.JLabel;

public final class ApplicationSplash extends JFrame
{
	private static final long serialVersionUID = 1L;
	private JLabel versionInfoLabel = new JLabel();

	/**
	 * The repaint override also repaints any overlay components, so the version label is redrawn
	 * whenever the image is.
	 */
	private static class OverlayableJLabel extends JLabel {
		private static final long serialVersionUID = 1L;

		public OverlayableJLabel(ImageIcon cacheImageIcon) {
			super(cacheImageIcon);
		}
	  	  	  
	  @Override
	  public void repaint(long tm, int x, int y, int width, int height)
	  {
		  super.repaint(tm, x, y, width, height);
	      OverlayableUtils.repaintOverlayable(this);
	  }
	}
	
	public ApplicationSplash()
	{
		setResizable(false);
		setUndecorated(true);
		ImageIcon spashSmallIcon = ApplicationIconsFactory.getImageIcon("/icons/splashSmallIcon.png");
		setIconImage(spashSmallIcon.getImage());
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		ImageIcon spashIcon = ApplicationIconsFactory.getImageIcon("/icons/splashIcon.png");

		JLabel iconLabel = new OverlayableJLabel(spashIcon);
	    iconLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		DefaultOverlayable overlayable = new DefaultOverlayable(iconLabel);
		overlayable.setOverlayLocationInsets(new Insets(-1,-1,0,-1));
				
		versionInfoLabel = new JLabel();
		versionInfoLabel.setName("application.spash.versionInfo");
		
		overlayable.addOverlayComponent(versionInfoLabel, SwingConstants.SOUTH_WEST);
		overlayable.setOpaque(false);
		
		contentPane.add(overlayable, BorderLayout.CENTER);
		
		// The frame takes exactly the image's pixel size, and resizing is disabled above.
		setSize(spashIcon.getIconWidth(), spashIcon.getIconHeight());

		ComponentUtil.centerOnCurrentScreen(this);
	}

	public void initVersionInfo()
	{
		URL versionUrl = getClass().getResource("/version.properties");
		
		Properties props = new Properties();

	    if(versionUrl!=null)
	    {
			// try-with-resources closes the stream; on an IOException the properties keep whatever
			// was loaded before the failure.
			try (InputStream in = versionUrl.openStream())
			{
				props.load(in);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Log.warn(this,e,"version.properties could not be read");
			}
	    }
	    else
	    	Log.warn(this,"version.properties not found");		
	    
	    // The title is null when the key is absent.
	    setTitle(props.getProperty("title"));

	    String formattedTimestamp;
	    String timestampString = props.getProperty("timestamp");

	    try
	    {
	    	// A value that is not a long, including a missing one (parseLong(null) throws
	    	// NumberFormatException), is shown unchanged, so a missing key prints as null.
	    	long timestamp = Long.parseLong(timestampString);
	    	// Milliseconds are formatted as year-month-day-hour-minute digits in the default time
	    	// zone.
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
	    	formattedTimestamp = sdf.format(new Date(timestamp));
	    } 
	    catch (NumberFormatException e)
	    {
	    	formattedTimestamp = timestampString;
	    }
	    
	    // With no file this yields "Version - buildnr - timestamp null".
	    versionInfoLabel.setText("Version "+props.getProperty("version", "-")+" buildnr "+props.getProperty("revision", "-")+" timestamp "+formattedTimestamp);
	}
}
