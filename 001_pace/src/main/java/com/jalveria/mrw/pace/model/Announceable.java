/*
 * Contract for objects that keep an observable list of announcement items and let items be added
 * or removed.
 */
package com.jalveria.mrw.pace.model;

import com.jgoodies.binding.list.ObservableList;

public interface Announceable {
    public ObservableList<AnnouncementItem> getAnnouncementItems();

    public boolean addAnnouncementItem(AnnouncementItem announcementItem);

    public void removeAnnouncementItem(AnnouncementItem announcementItem);
}
