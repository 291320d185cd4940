/*
 * Gives an object with disposables the same announcement-item handling: a private observable list
 * that callers see only through a read-only view, and changes only through add and remove, with
 * null items ignored.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.mrw.pace.util.ObservableArrayList;
import com.jalveria.mrw.pace.util.UnmodifiableObservableList;
import com.jgoodies.binding.list.ObservableList;

/**
 * Default implementation of Announceable on top of AbstractPaceObjectWithDisposables.
 */
public class AbstractAnnouncablePaceObjectWithDisposables extends AbstractPaceObjectWithDisposables implements Announceable {
	
	private ObservableList<AnnouncementItem> announcementItems = new ObservableArrayList<AnnouncementItem>();
	private ObservableList<AnnouncementItem> unmodifiableAnnouncementItems;

	@Override
	public void initDone() {
		// The read-only view is created here rather than at field initialization, so before
		// initDone getAnnouncementItems returns null.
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
			// Returns whatever the backing list's add reports; for a null item the method returns
			// false and adds nothing.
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
