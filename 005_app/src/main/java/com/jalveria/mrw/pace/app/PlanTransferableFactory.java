/*
 * Turns a clicked item into a transferable. A single AbstractPaceObject becomes a one-element
 * transferable with a flavor for its own class, and any other value is read as a list whose
 * elements all become infos under a list flavor.
 */
package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.transfer.AbstractTransferableFactory;
import com.jalveria.mrw.pace.gui.util.PaceItem;
import com.jalveria.mrw.pace.io.DefaultPaceObjectIO;
import com.jalveria.mrw.pace.model.AbstractPaceObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Copies the clicked object, or every object of a clicked list.
 */
public class PlanTransferableFactory extends AbstractTransferableFactory<PlanTransferable> {

	@Override
	public PlanTransferable createPaceTransferable(PaceItem paceItem) {
		DefaultPaceObjectIO<?> io = AbstractApplication.instance().getFileIO();
		Object object = paceItem.actualObject;
		try {
			// Anything that is not an AbstractPaceObject is taken to be a list; a value of another
			// type fails on the List cast below.
			if (object instanceof AbstractPaceObject) {
				return new PlanTransferable(new PlanTransferable.PlanObjectDataFlavor(object.getClass()),
						Collections.singletonList(new PlanTransferable.PlanTransferObjectInfo(io, (AbstractPaceObject) object, null)));
			}
			List<PlanTransferable.PlanTransferObjectInfo> infos = new ArrayList<PlanTransferable.PlanTransferObjectInfo>();
			for (Object element : (List<?>) object) {
				infos.add(new PlanTransferable.PlanTransferObjectInfo(io, (AbstractPaceObject) element, null));
			}
			// The flavor uses the filter's element class rather than the elements' classes, so an
			// empty list still gets a typed flavor.
			return new PlanTransferable(new PlanTransferable.PlanObjectListDataFlavor(paceItem.filter.userObjectClass), infos);
		} catch (ClassNotFoundException e) {
			// The flavor constructors declare ClassNotFoundException, which is rethrown unchecked
			// because this method declares none.
			throw new IllegalStateException(e);
		}
	}
}
