/*
 * Decides from property-path regular expressions whether a property can be focused in a tab of one
 * class, and creates such tabs reflectively. The accepted patterns are the defaults plus any extra
 * ones from the constructor, built from shared fragments such as INDEX and NONDOT.
 * canFocusOnProperty checks exclusions first, then accepted patterns, then retries on the
 * descriptor for the first null in the path. requestFocus opens a tab through a TabOpener with
 * limitVariables forced in, then asks that tab to focus on the property name.
 */
package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.util.Log;
import com.jalveria.util.PropertyDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The TabInfo is associated with a class of Tabs. It creates tabs of that class and determines whether focus can be
 * set on a property in the Tab created.
 * 
 * @param <T>
 */
public class TabInfo<T extends ApplicationTab<?>> {

	/**
	 * Answer of canFocusOnProperty: YES and NO are shared instances with null redirect fields, and
	 * a REDIRECT result carries a target descriptor, a selection or both.
	 */
	public static class CanFocusResult {
		public static enum Result {
			YES, NO, REDIRECT
		}

		public static final CanFocusResult YES = new CanFocusResult(Result.YES);
		public static final CanFocusResult NO = new CanFocusResult(Result.NO);

		private final PropertyDescriptor redirect;
		private final Result result;
		private final GuiSelection<?> redirectSelection;

		private CanFocusResult(Result result, PropertyDescriptor redirect, GuiSelection<?> redirectSelection) {
			this.redirect = redirect;
			this.result = result;
			this.redirectSelection = redirectSelection;
		}

		public CanFocusResult(PropertyDescriptor redirect) {
			this(Result.REDIRECT, redirect, null);
		}
		public CanFocusResult(GuiSelection<?> redirect) {
			// The descriptor is built on the selection's object with an empty property name.
			this(Result.REDIRECT, new PropertyDescriptor(redirect.getObject(), ""), redirect);
		}
		public CanFocusResult(PropertyDescriptor redirectProperty, GuiSelection<?> redirectSelection) {
			this(Result.REDIRECT, redirectProperty, redirectSelection);
		}
		

		private CanFocusResult(Result result) {
			this(result, null, null);
			// Checked only when assertions are enabled.
			assert result != Result.REDIRECT;
		}

		public PropertyDescriptor getRedirect() {
			return redirect;
		}

		public Result getResult() {
			return result;
		}

		public GuiSelection<?> getRedirectSelection() {
			return redirectSelection;
		}
	}

	public static final String MAPINDEX = "\\([^\\)]*\\)";
	/**
	 * INDEX accepts either bracket style, e.g. "[3]" or "(key)", and ARRAYINDEX only digits in
	 * square brackets.
	 */
	public static final String ARRAYINDEX = "\\[\\d*\\]";
	public static final String INDEX = "[\\(\\[][^\\)\\]]*[\\)\\]]";
	public static final String NONDOT = "[^\\.]*";

	public static final String SITUATIONPREFIX = "situations?" + INDEX;
	public static final String SPECPREFIX = "specs?" + INDEX;
	/**
	 * "specs[2].name" matches: "specs" with INDEX "[2]", then a dot and one segment with no dot.
	 */
	public static final String SPECS = SPECPREFIX + "\\.[^\\.]*";
	public static final String SITUATIONS = SITUATIONPREFIX + "\\.[^\\.]*";
	public static final String SPECPARENT = SPECPREFIX + "\\.constructionElement\\.[^\\.]*";
	public static final String OBSERVABLESPECPROPERTYVALUE = "[^\\.]*\\." + SPECPREFIX + "\\.value";
	public static final String OBSERVABLESITUATIONPROPERTYVALUE = "[^\\.]*\\." + SITUATIONPREFIX + "\\.value";
	public static final String OBSERVABLESPECSPROPERTYVALUE = "[^\\.]*\\." + SPECPREFIX + "\\.value\\.[^\\.]*";
	public static final String OBSERVABLESITUATIONSPROPERTYVALUE = "[^\\.]*\\." + SITUATIONPREFIX + "\\.value\\.[^\\.]*";
	/**
	 * The whole alternation is optional, so it also matches an empty string.
	 */
	public static final String OBSERVABLESPECSORSITUATIONS = "(([^\\.]*\\." + SITUATIONPREFIX + "\\.value)|([^\\.]*\\.specs?" + INDEX
			+ "\\.value)|([^\\.]*\\." + SITUATIONPREFIX + "\\.value\\.?[^\\.]*\\." + SPECPREFIX + "\\.value))?";
	/**
	 * Optional prefix so a path reached through an object wrapper matches the same patterns.
	 */
	public static final String WRAPPEDOBJECT = "(wrappedObject.)?";
	/**
	 * Accepted by every instance, e.g. "name" and "wrappedObject.name" both match the first
	 * pattern.
	 */
	private static final String[] DEFAULT_PROPERTIES = { 
		WRAPPEDOBJECT + NONDOT, 
		WRAPPEDOBJECT + SPECS,
		WRAPPEDOBJECT + SPECPARENT, 
		WRAPPEDOBJECT + OBSERVABLESPECSORSITUATIONS,
		WRAPPEDOBJECT + OBSERVABLESPECSORSITUATIONS + "\\." + NONDOT, 
	};
	
	/**
	 * The default patterns nested under one indexed techniques or techniquesAsList entry, e.g.
	 * "techniques[0].name".
	 */
	public static final List<String> TECHNIQUES_PROPERTIES = Arrays.asList(new String[] {
			WRAPPEDOBJECT + "techniques(AsList)?" + INDEX + "." + NONDOT, 
			WRAPPEDOBJECT + "techniques(AsList)?" + INDEX + "." + NONDOT + "." + SPECS,
			WRAPPEDOBJECT + "techniques(AsList)?" + INDEX + "." + NONDOT + "." + SPECPARENT, 
			WRAPPEDOBJECT + "techniques(AsList)?" + INDEX + "." + NONDOT + "." + OBSERVABLESPECSORSITUATIONS,
			WRAPPEDOBJECT + "techniques(AsList)?" + INDEX + "." + NONDOT + "." + OBSERVABLESPECSORSITUATIONS + "\\." + NONDOT, 
	});
	/**
	 * Same as the techniques patterns but with a leading INDEX instead of the wrappedObject
	 * prefix.
	 */
	public static final List<String> INDEXED_TECHNIQUES_PROPERTIES = Arrays.asList(new String[] {
			INDEX + ".techniques(AsList)?" + INDEX + "." + NONDOT, 
			INDEX + ".techniques(AsList)?" + INDEX + "." + NONDOT + "." + SPECS,
			INDEX + ".techniques(AsList)?" + INDEX + "." + NONDOT + "." + SPECPARENT, 
			INDEX + ".techniques(AsList)?" + INDEX + "." + NONDOT + "." + OBSERVABLESPECSORSITUATIONS,
			INDEX + ".techniques(AsList)?" + INDEX + "." + NONDOT + "." + OBSERVABLESPECSORSITUATIONS + "\\." + NONDOT, 
	});

	protected final Class<T> tabClass;

	protected final List<String> properties;
	protected final List<String> excludeProperties;
	protected final boolean situationSpecific;
	/**
	 * Null until setLimitVariables is called, and then used by requestFocus.
	 */
	protected VariableMapFactory.VariableMap limitVariables;

	public TabInfo(Class<T> clazz, String... additionalProperties) {
		this(clazz, additionalProperties, new String[0]);
	}

	public TabInfo(Class<T> clazz, boolean situationSpecific, String... additionalProperties) {
		this(clazz, situationSpecific, additionalProperties, new String[0]);
	}
	
	public TabInfo(Class<T> clazz, String[] additionalProperties, String[] excludeProperties) {
		this(clazz, false, additionalProperties, excludeProperties);
	}

	public TabInfo(Class<T> clazz, boolean situationSpecific, String[] additionalProperties, String[] excludeProperties) {
		this.tabClass = clazz;
		this.situationSpecific = situationSpecific;
		// Copies into new lists, so later additions never touch DEFAULT_PROPERTIES; defaults are
		// tried before the additional patterns.
		this.properties = new ArrayList<String>(Arrays.asList(DEFAULT_PROPERTIES));
		this.properties.addAll(Arrays.<String>asList(additionalProperties));
		this.excludeProperties = new ArrayList<String>(Arrays.asList(excludeProperties));
	}

	protected Class<T> getTabClass() {
		return tabClass;
	}

	public T createTab(GuiSelection<?> object) throws InstantiationException, IllegalAccessException {
		try {
			// Needs an accessible no-argument constructor. Failures are rethrown as
			// IllegalArgumentException, so the declared checked exceptions do not leave this
			// method.
			T tab = tabClass.newInstance();
			this.setUserObject(tab, object);
			return tab;
		} catch (InstantiationException e) {
			throw new IllegalArgumentException("Cannot create tab of class " + tabClass.getName(), e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Cannot create tab of class " + tabClass.getName(), e);
		}
	}

	/**
	 * Unchecked casts let a selection of any type reach the tab.
	 */
	protected <S> void setUserObject(ApplicationTab<?> tab, GuiSelection<?> object) {
		((ApplicationTab<Object>) tab).setUserObject((GuiSelection<Object>) object);
	}

	/**
	 * 
	 * @param propertyDescriptor
	 * @return whether focus can be set on this property in an existing opened Tab instance of this class of Tabs
	 */
	public CanFocusResult canFocusOnProperty(PropertyDescriptor propertyDescriptor, VariableMapFactory.VariableMap variableMap, AbstractFile rootFile) {
		// An exclusion wins even when an accepted pattern would also match.
		if (matchesOneOf(propertyDescriptor.getPropertyName(), excludeProperties)) {
			return CanFocusResult.NO;
		}
		if (matchesOneOf(propertyDescriptor.getPropertyName(), properties)) {
			return CanFocusResult.YES;
		}
		// retry with the descriptor for the first null value encountered in the property-subproperty chain
		PropertyDescriptor descriptor = propertyDescriptor.getDescriptorForFirstNull();
		// The recursion ends when no null is left in the path, which then gives NO.
		if (descriptor != null) {
			Log.debug(this, tabClass.getSimpleName() + " - trying nulled " + descriptor);
			return canFocusOnProperty(descriptor, variableMap, rootFile);
		} else {
			return CanFocusResult.NO;
		}
	}

	protected final boolean matchesOneOf(String propertyName, Collection<String> properties) {
		for (String property : properties) {
			// String.matches needs the whole name to match, so "specs[0].name.extra" fails the
			// SPECS pattern.
			if (propertyName.matches(property)) {
				Log.debug(this, tabClass.getSimpleName() + " property " + propertyName + " matches " + property);
				return true;
			} else {
				Log.debug(this, tabClass.getSimpleName() + " property " + propertyName + " does not match " + property);
			}
		}
		return false;
	}

	public void setLimitVariables(VariableMapFactory.VariableMap variables) {
		limitVariables = variables;
	}

	public boolean requestFocus(TabOpener tabOpener, AbstractFile rootFile, VariableMapFactory.VariableMap objectVariableMap, PropertyDescriptor targetProperty) {
		// The selection keeps the target's object and root file, and its variables come from
		// forceVariables applied to limitVariables.
		ApplicationTab<?> tab = tabOpener.openTab(new GuiSelection<Object>(targetProperty.getObject(),
                            VariableMapUtils.forceVariables(objectVariableMap, limitVariables), rootFile));
		if (tab != null) {
			// Returns false when the opener gives no tab, otherwise whatever the tab's focus
			// request returns.
			return tab.requestFocus(targetProperty.getPropertyName());
		} else {
			return false;
		}
	}

	public boolean isSituationSpecific() {
		return situationSpecific;
	}

	@Override
	public String toString() {
		return this.getClass().getName() + " for tabClass " + tabClass.getName();
	}
}
