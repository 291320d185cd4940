package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.util.PropertyDescriptor;

/**
 * A {@link TabInfo} for objects that are referred, by other objects to focus upon.
 * If a property needs to be focused upon on the first object (SOBJ) the focus
 * must be redirected to the referring property on the second object (TOBJ)
 *
 * @param <SOBJ> the first object which has a property that refers to the second object
 * @param <TOBJ> the second object upon which the TabInfo for the first object
 * has to focus
 * @param <T> the PaceTab class associated with the focus on the second object
 */
public abstract class ReferringTabInfo<SOBJ, TOBJ, T extends ApplicationTab<? super TOBJ>> extends AbstractRedirectTabInfo {
	private TabInfo<T> referringPaceTab;
	private Class<SOBJ> sourceClass;
	public ReferringTabInfo(TabInfo<T> referringPaceTab, Class<SOBJ> sourceClass) {
		super();
		this.referringPaceTab = referringPaceTab;
		this.sourceClass = sourceClass;
	}
	
	/**
	 * Only objects of the source class are handled. For these, the question is forwarded to the
	 * referring tab with the referring object and property.
	 */
	@Override
	public TabInfo.CanFocusResult canFocusOnProperty(PropertyDescriptor property, VariableMapFactory.VariableMap variableMap, AbstractFile rootFile) {
		if (sourceClass.isInstance(property.getObject())) {
			PropertyDescriptor fileDescriptor = getReferringPropertyDescriptor(property, variableMap, rootFile);
			TabInfo.CanFocusResult canFocusOnProperty = referringPaceTab.canFocusOnProperty(fileDescriptor, variableMap, rootFile);
			switch(canFocusOnProperty.getResult()) {
				// A yes from the referring tab becomes a redirect to the referring property, built
				// by the overridable hook.
				case YES:
					return createRedirectCanFocusResult(fileDescriptor, property, variableMap, rootFile);
				case NO:
					return TabInfo.CanFocusResult.NO;
				// A redirect from the referring tab is passed on unchanged, so chains of redirects
				// keep their final target.
				case REDIRECT:
					return canFocusOnProperty; 
				default: 
					// Any result value not handled above fails loudly.
					throw new IllegalStateException("CanFocusResult "+canFocusOnProperty.getResult()+" not implemented");
			}
		} else {
			return TabInfo.CanFocusResult.NO;
		}
	}

	/**
	 * Create the right {@link TabInfo.CanFocusResult} instance, by default one that redirects
	 * to the referring property.
	 * @param referringPropertyDescriptor the redirected property
	 * @param originalProperty the original property
	 * @return {@link TabInfo.CanFocusResult} instance
	 */
	protected TabInfo.CanFocusResult createRedirectCanFocusResult(PropertyDescriptor referringPropertyDescriptor, PropertyDescriptor originalProperty, VariableMapFactory.VariableMap variableMap, AbstractFile rootFile) {
		return new TabInfo.CanFocusResult(referringPropertyDescriptor);
	}

	/**
	 * Combines the two abstract lookups into one descriptor on the referring object.
	 */
	protected PropertyDescriptor getReferringPropertyDescriptor(PropertyDescriptor property,
			VariableMapFactory.VariableMap variableMap, AbstractFile rootFile) {
		return new PropertyDescriptor(getReferringObject(property, variableMap, rootFile),getReferringProperty(property, variableMap, rootFile));
	}

	protected abstract String getReferringProperty(PropertyDescriptor property, VariableMapFactory.VariableMap variableMap, AbstractFile rootFile);
	protected abstract TOBJ getReferringObject(PropertyDescriptor property, VariableMapFactory.VariableMap variableMap, AbstractFile rootFile);

}
