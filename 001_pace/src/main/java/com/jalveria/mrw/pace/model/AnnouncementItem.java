/*
 * Model object that ties an announcement to the Announceable object it concerns and carries a
 * message. Its constructor calls initDone right away.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.mrw.pace.model.dirty.ParentDirty;

public class AnnouncementItem extends AbstractPaceObject {
    @ParentDirty
    private AbstractAnnouncement announcement = null;
    private Announceable paceObject = null;
    private String message = null;

    @SuppressWarnings("unused")
    public AnnouncementItem() {
        initDone();
    }

    public AbstractAnnouncement getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(AbstractAnnouncement announcement) {
        this.announcement = announcement;
    }

    public Announceable getPaceObject() {
        return paceObject;
    }

    /**
     * Keeps both sides in step by taking the item out of the old target's list before adding it to
     * the new one; passing null only detaches it.
     */
    public void setPaceObject(Announceable paceObject) {
        if (this.paceObject != null) {
            this.paceObject.removeAnnouncementItem(this);
        }
        this.paceObject = paceObject;
        if (this.paceObject != null) {
            this.paceObject.addAnnouncementItem(this);
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
