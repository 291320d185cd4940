/*
 * Owns an announcement text and an observable list of items, and keeps each item's back-reference
 * pointing to the announcement that holds it. Callers get a read-only view of the list and change
 * it only through add and remove.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.mrw.pace.util.ObservableArrayList;
import com.jalveria.mrw.pace.util.UnmodifiableObservableList;
import com.jgoodies.binding.list.ObservableList;

/**
 * Keeps ownership of AnnouncementItems and sets itself as their announcement.
 */
public abstract class AbstractAnnouncement extends AbstractPaceObject {

	private String announcement = null;
	private ObservableList<AnnouncementItem> items = new ObservableArrayList<AnnouncementItem>();
	private ObservableList<AnnouncementItem> unmodifiableItems;

	public AbstractAnnouncement() {
		// initDone is called from the constructor, so getItems returns a usable view as soon as
		// the object exists.
		initDone();
	}

	@Override
	public void initDone() {
		unmodifiableItems = new UnmodifiableObservableList<AnnouncementItem>(items);
		super.initDone();
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public ObservableList<AnnouncementItem> getItems() {
		return unmodifiableItems;
	}

	public boolean addAnnouncementItem(AnnouncementItem item) {
		if (item != null) {
			// The back-reference is set before the item is added to the list.
			item.setAnnouncement(this);
			return items.add(item);			
		} else {
			return false;
		}
	}

	public void removeAnnouncementItem(AnnouncementItem item) {
		if (item != null) {
			// Removal clears the item's back-reference before taking it out of the list; a null
			// item does nothing.
			item.setAnnouncement(null);
			items.remove(item);
		}
	}

}
