package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.gui.ApplicationComponent;
import com.jalveria.mrw.pace.gui.model.GuiSelection;

import javax.swing.ImageIcon;

/**
 * T is the type of object carried by the tab's user object selection.
 */
public interface ApplicationTab <T> extends ApplicationComponent, Focusable {
    
    public String getTitle();
    
    public ImageIcon getIcon();
    
    public void setTitle(String title);
    
    public void setIcon(ImageIcon icon);

    /**
     * The selection the tab shows, with its variable map and root file.
     */
    public GuiSelection<T> getUserObject();
    
    public void setUserObject(GuiSelection<T> userObject);
    
    /**
     * Marks the tab as embedded in another component rather than shown on its own.
     */
    public void setEmbedded(boolean embedded);

    public boolean isEmbedded();

    /**
     * retourneert een verwijzing naar de (info)bron van dit tabje.
     * @return een {@link TabInfo}
     */
    public TabInfo<? extends ApplicationTab<T>> getPaceTabInfo();
    
    /**
     * Sets the pace tab info.
     * @param paceTabInfo de create-er
     */
    public void setPaceTabInfo(TabInfo<? extends ApplicationTab<T>> paceTabInfo);

    /**
     * @return <code>true</code> als in de titel korte indicaties van spec en situatie getoond 
     *      mogen worden, anders <code>false</code>
     */
    public boolean isShowSpecAndSituationInTitle();
}
