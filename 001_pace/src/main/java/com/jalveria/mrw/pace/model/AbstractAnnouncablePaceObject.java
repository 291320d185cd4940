/*
 * Keeps a private mutable list of announcement items and exposes it to callers only through a
 * read-only observable view, so changes go through the add and remove methods, which ignore null
 * items.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.mrw.pace.util.ObservableArrayList;
import com.jalveria.mrw.pace.util.UnmodifiableObservableList;
import com.jgoodies.binding.list.ObservableList;

/**
 * Default implementation of Announceable on top of AbstractPaceObject.
 */
public class AbstractAnnouncablePaceObject extends AbstractPaceObject implements Announceable {
	
	private ObservableList<AnnouncementItem> announcementItems = new ObservableArrayList<AnnouncementItem>();
	private ObservableList<AnnouncementItem> unmodifiableAnnouncementItems;

	@Override
	public void initDone() {
		// The view wraps the backing list, so later adds and removes show through it;
		// getAnnouncementItems returns null until initDone has run.
		this.unmodifiableAnnouncementItems = new UnmodifiableObservableList<AnnouncementItem>(announcementItems);
		super.initDone();
	}
	
	@Override
	public ObservableList<AnnouncementItem> getAnnouncementItems() {
		return unmodifiableAnnouncementItems;
	}


	@Override
	public boolean addAnnouncementItem(AnnouncementItem item) {
		if (item != null) {
			// The list's add result is returned, while a null item yields false and leaves the
			// list unchanged.
			return announcementItems.add(item);			
		} else {
			return false;
		}
	}

	@Override
	public void removeAnnouncementItem(AnnouncementItem item) {
		if (item != null) {
			announcementItems.remove(item);
		}
	}

}
