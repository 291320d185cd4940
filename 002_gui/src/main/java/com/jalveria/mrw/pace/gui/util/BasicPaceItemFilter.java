/*
 * Filters items by up to seven optional criteria, where a null criterion means "any value".
 * matches compares each criterion that is set with the same field of the BasicPaceItemFilter
 * stored on the item, using the inherited matches(filterValue, actualValue), and rejects at the
 * first mismatch. The shorter constructors pass null for the criteria they leave out.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.popup.PopupLocation;

public class BasicPaceItemFilter extends AbstractPaceItemFilter {

    /**
     * Boolean rather than boolean so that null can stand for "no constraint on this flag".
     */
    public final Boolean isList;
    /**
     * Classes are compared with equals, so a subclass of the given class does not match.
     */
    public final Class<?> userObjectClass;
    public final Class<?> actualObjectClass;

    public final PopupLocation location;
    public final Boolean inTab;
    public final Boolean inNode;
    public final Class<?> parentObjectClass;

    /**
     * Constructor.
     */
    public BasicPaceItemFilter(final Boolean isList, final Class<?> userObjectClass, final PopupLocation location,
            final Boolean inTab, final Boolean inNode, final Class<?> parentObjectClass,
            final Class<?> actualObjectClass) {
        super();
        this.isList = isList;
        this.userObjectClass = userObjectClass;
        this.location = location;
        this.inTab = inTab;
        this.inNode = inNode;
        this.parentObjectClass = parentObjectClass;
        this.actualObjectClass = actualObjectClass;
    }

    /**
     * Constructor.
     */
    public BasicPaceItemFilter(final Class<?> actualObjectClass) {
        // Only the actual object class is constrained; passing null here gives a filter with no
        // criteria at all.
        this(null, null, null, null, null, null, actualObjectClass);
    }

    /**
     * Constructor.
     */
    public BasicPaceItemFilter(final Boolean isList, final Class<?> userObjectClass, final PopupLocation location,
            final Boolean inTab, final Boolean inNode, final Class<?> parentObjectClass) {
        this(isList, userObjectClass, location, inTab, inNode, parentObjectClass, null);
    }

    /**
     * Constructor.
     */
    public BasicPaceItemFilter(final Boolean isList, final Class<?> userObjectClass) {
        this(isList, userObjectClass, null, null, null, null);
    }

    /**
     * @see com.jalveria.mrw.pace.gui.util.PaceItemFilter#matches(PaceItem)
     */
    public boolean matches(final PaceItem item) {
        // if there is no filter in the item, only a filter without any criteria matches
        // otherwise execute them
        if (item.filter == null) {
            // An item without a filter is accepted only by a filter whose seven criteria are all
            // null.
            if ((this.isList == null) && (this.userObjectClass == null) && (this.location == null)
                    && (this.inNode == null) && (this.inTab == null) && (this.parentObjectClass == null)
                    && (this.actualObjectClass == null)) {
                return true;
            }
            return false;
        } else {
            // very important
            // Any filter criterium that is not met forces the match to be false and no further comparing takes place
            if (!matches(this.isList, item.filter.isList)) {
                // For example, this.isList TRUE and item isList FALSE fail, because
                // TRUE.equals(FALSE) is false. If this.isList is null, the check passes whatever
                // the item holds, even null.
                return false;
            }
            if (!matches(this.userObjectClass, item.filter.userObjectClass)) {
                return false;
            }
            if (!matches(this.location, item.filter.location)) {
                return false;
            }
            // All checks must pass, so their order does not change the result.
            if (!matches(this.inNode, item.filter.inNode)) {
                return false;
            }
            if (!matches(this.inTab, item.filter.inTab)) {
                return false;
            }
            if (!matches(this.parentObjectClass, item.filter.parentObjectClass)) {
                return false;
            }
            if (!matches(this.actualObjectClass, item.filter.actualObjectClass)) {
                return false;
            }
            // all possible criteria have been met
            return true;
        }
    }

}
