/*
 * Builds Swing combo boxes whose selection is bound to a property of a presentation model, for
 * forms shown in tabs. Most methods resolve the property postfix with resolveVariables, fetch its
 * ValueModel, pair it with the choices in a JGoodies SelectionInList or ComboBoxAdapter, attach a
 * renderer, then name the box from the tab prefix, trimmed form prefix and postfix before calling
 * ResourceUtil.initComponent and, when asked, makeComboBoxSelectionDeletable. The many overloads
 * only fill in defaults and funnel into a few core builders. Changing combo boxes start empty and
 * are filled by a ChangingComboBoxChanger, which a private listener calls once at creation and
 * again on every change of the listed properties.
 */
package com.jalveria.mrw.pace.gui.util.form;

import com.jalveria.mrw.pace.gui.tab.DefaultTab;
import com.jalveria.mrw.pace.gui.util.BigDecimalArrayList;
import com.jalveria.mrw.pace.gui.util.BigDecimalComboBoxModel;
import com.jalveria.mrw.pace.gui.util.BoundEnumComboBox;
import com.jalveria.mrw.pace.gui.util.ChangingJComboBox;
import com.jalveria.mrw.pace.gui.util.ComboBoxPopupSizeFitter;
import com.jalveria.mrw.pace.gui.util.ComponentMetaData;
import com.jalveria.mrw.pace.gui.util.ManualAutomaticSafeValueModel;
import com.jalveria.mrw.pace.gui.util.NonNestedListModelAdapter;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.gui.util.SwingSafeListModelAdapter;
import com.jalveria.mrw.pace.gui.util.SwingSafePresentationModel;
import com.jalveria.mrw.pace.gui.util.renderers.BigDecimalListCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.EnumListCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.LanguageDependentPropertyListCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.MappedListTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.MultiplePropertyListAndTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.PercentageListCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.SimpleNullLabelListCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.StrikeThroughComboBoxCellRenderer;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.factory.enums.OptimalValueAndListTuple;
import com.jalveria.util.TriStateBoolean;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.adapter.ComboBoxAdapter;
import com.jgoodies.binding.list.ObservableList;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

import org.apache.commons.lang.StringUtils;

/**
 * Stateless holder of static builders; nothing here keeps state between calls, so each call yields
 * an independent combo box.
 */
public class ComboBoxFactory {

	/**
	 * Protected rather than private, so the class can be subclassed while every builder stays
	 * static.
	 */
	protected ComboBoxFactory() {
	}

	/**
	 * Passes a null optimal value, so the renderer marks no entry as optimal.
	 */
	public static <LISTOBJ> JComboBox<LISTOBJ> createGenericComboBox(
			DefaultTab<?> tab, SwingSafePresentationModel<?> presentationModel,
			String formPrefix, String formBeanPropertyPostfix,
			boolean makeComboBoxSelectionDeletable, final List<LISTOBJ> values,
			final Map<LISTOBJ, String> translationKeyMap) {
		return createGenericComboBox(tab, presentationModel, formPrefix,
				formBeanPropertyPostfix, makeComboBoxSelectionDeletable,
				values, translationKeyMap, null);
	}

	/**
	 * Core builder for arbitrary value lists: the renderer shows each list object through its
	 * translation key in translationKeyMap, and the selection writes straight to the resolved
	 * property.
	 */
	public static <LISTOBJ> JComboBox<LISTOBJ> createGenericComboBox(
			DefaultTab<?> tab, SwingSafePresentationModel<?> presentationModel,
			String formPrefix, String formBeanPropertyPostfix,
			boolean makeComboBoxSelectionDeletable, final List<LISTOBJ> values,
			final Map<LISTOBJ, String> translationKeyMap, LISTOBJ optimalValue) {

		MappedListTableCellRenderer<LISTOBJ> listTableCellRenderer = new MappedListTableCellRenderer<>(
				translationKeyMap);
		listTableCellRenderer.setOptimalValue(optimalValue);

		// The resolved postfix is used both for the model lookup and for the component name, so
		// the two always agree.
		String resolvedFormBeanPropertyPostfix = presentationModel
				.resolveVariables(formBeanPropertyPostfix);
		JComboBox<LISTOBJ> jComboBox = BasicComponentFactory
				.createComboBox(new SelectionInList(values, presentationModel
						.getModel(resolvedFormBeanPropertyPostfix, false)),
						listTableCellRenderer);
		// Name is tab prefix ("" without a tab) plus trimmed form prefix (null becomes "") plus
		// postfix; tab prefix "order.", form prefix " head " and postfix "paid" give
		// "order.headpaid".
		ResourceUtil.initComponentName(
				jComboBox,
				(tab == null ? "" : tab.getFormPrefix())
						+ StringUtils.trimToEmpty(formPrefix)
						+ resolvedFormBeanPropertyPostfix);
		ResourceUtil.initComponent(jComboBox, tab);

		// The renderer was created before the box existed, so its parent can only be set here,
		// after BasicComponentFactory has built the box.
		listTableCellRenderer.setParentComponent(jComboBox);

		if (makeComboBoxSelectionDeletable) {
			ResourceUtil.makeComboBoxSelectionDeletable(jComboBox);
		}
		return jComboBox;
	}

	/**
	 * Neither label postfix nor component metadata is used; both reach the renderer as null.
	 */
	public static <E extends Enum<E>> JComboBox<E> createEnumComboBox(
			DefaultTab<?> tab, SwingSafePresentationModel<?> presentationModel,
			String formPrefix, String formBeanPropertyPostfix,
			Class<E> enumClass, List<E> list,
			boolean makeComboBoxSelectionDeletable, boolean enabled) {
		return createEnumComboBox(tab, presentationModel, formPrefix,
				formBeanPropertyPostfix, enumClass, list, null, null,
				makeComboBoxSelectionDeletable, enabled);
	}

	public static <E extends Enum<E>> JComboBox<E> createEnumComboBox(
			DefaultTab<?> tab, SwingSafePresentationModel<?> presentationModel,
			String formPrefix, String formBeanPropertyPostfix,
			Class<E> enumClass, List<E> list, String labelPostfix,
			ComponentMetaData componentMetaData,
			boolean makeComboBoxSelectionDeletable, boolean enabled) {

		// The key for the empty selection is the enum's simple name plus ".null", for example
		// "TriStateBoolean.null".
		EnumListCellRenderer enumListCellRenderer = new EnumListCellRenderer(
				enumClass.getSimpleName() + ".null", labelPostfix,
				componentMetaData);
		return createEnumComboBox(tab, presentationModel, formPrefix,
				formBeanPropertyPostfix, enumClass, list, enumListCellRenderer,
				makeComboBoxSelectionDeletable, enabled);

	}

	/**
	 * Resolves the postfix and fetches its model, then hands on to the ValueModel builder; the
	 * resolved postfix is also the one used for the component name.
	 */
	public static <E extends Enum<E>> JComboBox<E> createEnumComboBox(
			DefaultTab<?> tab, SwingSafePresentationModel<?> presentationModel,
			String formPrefix, String formBeanPropertyPostfix,
			Class<E> enumClass, List<E> list,
			EnumListCellRenderer enumListCellRenderer,
			boolean makeComboBoxSelectionDeletable, boolean enabled) {

		formBeanPropertyPostfix = presentationModel
				.resolveVariables(formBeanPropertyPostfix);
		ValueModel model = presentationModel.getModel(
				formBeanPropertyPostfix, false);
		return createEnumComboBox(tab, model, formPrefix,
				formBeanPropertyPostfix, enumClass, list, enumListCellRenderer,
				makeComboBoxSelectionDeletable, enabled);
	}

	/**
	 * Core enum builder, shared by every enum overload that takes a presentation model and a list.
	 */
	public static <E extends Enum<E>> JComboBox<E> createEnumComboBox(
			DefaultTab<?> tab, ValueModel model, String formPrefix,
			String formBeanPropertyPostfix, Class<E> enumClass, List<E> list,
			EnumListCellRenderer enumListCellRenderer,
			boolean makeComboBoxSelectionDeletable, boolean enabled) {
		// The renderer receives the same value model the selection is bound to.
		enumListCellRenderer.setValueModel(model);

		JComboBox<E> jComboBox;
		// A non-null list limits the choices to its entries in its order; null offers every
		// constant of enumClass in declaration order.
		if (list != null) {
			jComboBox = BasicComponentFactory.createComboBox(
					new SelectionInList(list, model), enumListCellRenderer);
		} else {
			jComboBox = BasicComponentFactory.createComboBox(
					new SelectionInList(enumClass.getEnumConstants(),
							model), enumListCellRenderer);
		}

		enumListCellRenderer.setParentComponent(jComboBox);

		ResourceUtil.initComponentName(
				jComboBox,
				(tab == null ? "" : tab.getFormPrefix())
						+ StringUtils.trimToEmpty(formPrefix)
						+ formBeanPropertyPostfix);
		ResourceUtil.initComponent(jComboBox, tab);

		if (makeComboBoxSelectionDeletable) {
			ResourceUtil.makeComboBoxSelectionDeletable(jComboBox);
		}
		// Applied as the last step, so the returned box carries exactly the enabled flag passed
		// in.
		jComboBox.setEnabled(enabled);
		return jComboBox;

	}

	/**
	 * Always yields an enabled box.
	 */
	public static <E extends Enum<E>> JComboBox<E> createEnumComboBox(
			DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String formPrefix, String formBeanPropertyPostfix,
			Class<E> enumClass, List<E> list,
			boolean makeComboBoxSelectionDeletable) {
		return createEnumComboBox(tab, presentationModelBeforeSwingSave,
				formPrefix, formBeanPropertyPostfix, enumClass, list,
				makeComboBoxSelectionDeletable, true);

	}

	/**
	 * The cast picks the List overload; without it a bare null would also fit the
	 * OptimalValueAndListTuple overload with the same arity and the call would be ambiguous.
	 */
	public static <E extends Enum<E>> JComboBox<E> createEnumComboBox(
			DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String formPrefix, String formBeanPropertyPostfix,
			Class<E> enumClass, boolean makeComboBoxSelectionDeletable,
			boolean enabled) {

		// A null list falls through to all enum constants in the core builder.
		return createEnumComboBox(tab, presentationModelBeforeSwingSave,
				formPrefix, formBeanPropertyPostfix, enumClass,
				(List<E>) null, makeComboBoxSelectionDeletable, enabled);
	}

	/**
	 * Like the overload above but enabled; the cast again resolves the overload choice between
	 * List and tuple.
	 */
	public static <E extends Enum<E>> JComboBox<E> createEnumComboBox(
			DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String formPrefix, String formBeanPropertyPostfix,
			Class<E> enumClass, boolean makeComboBoxSelectionDeletable) {

		return createEnumComboBox(tab, presentationModelBeforeSwingSave,
				formPrefix, formBeanPropertyPostfix, enumClass,
				(List<E>) null, makeComboBoxSelectionDeletable);
	}

	/**
	 * Tuple variant that is always enabled.
	 */
	public static <E extends Enum<E>> JComboBox<E> createEnumComboBox(
			DefaultTab<?> tab, SwingSafePresentationModel<?> presentationModel,
			String formPrefix, String formBeanPropertyPostfix,
			Class<E> enumClass,
			OptimalValueAndListTuple<E> optimalValueListTuple,
			boolean makeComboBoxSelectionDeletable) {
		return createEnumComboBox(tab, presentationModel, formPrefix,
				formBeanPropertyPostfix, enumClass, optimalValueListTuple,
				makeComboBoxSelectionDeletable, true);
	}

	/**
	 * The tuple must not be null, as both its optimal value and its list are read; a null list
	 * inside it still means all constants.
	 */
	public static <E extends Enum<E>> JComboBox<E> createEnumComboBox(
			DefaultTab<?> tab, SwingSafePresentationModel<?> presentationModel,
			String formPrefix, String formBeanPropertyPostfix,
			Class<E> enumClass,
			OptimalValueAndListTuple<E> optimalValueListTuple,
			boolean makeComboBoxSelectionDeletable, boolean enabled) {

		EnumListCellRenderer enumListCellRenderer = new EnumListCellRenderer(
				enumClass.getSimpleName() + ".null");
		// The optimal value is handed to the renderer as its preferred value; the selection itself
		// is not changed.
		enumListCellRenderer.setPreferredValue(optimalValueListTuple
				.getOptimalValue());
		return createEnumComboBox(tab, presentationModel, formPrefix,
				formBeanPropertyPostfix, enumClass,
				optimalValueListTuple.getList(), enumListCellRenderer,
				makeComboBoxSelectionDeletable, enabled);

	}

	/**
	 * Same as the tuple variant above, but the renderer also receives a label postfix and
	 * component metadata.
	 */
	public static <E extends Enum<E>> JComboBox<E> createEnumComboBox(
			DefaultTab<?> tab, SwingSafePresentationModel<?> presentationModel,
			String formPrefix, String formBeanPropertyPostfix,
			Class<E> enumClass, String labelPostfix,
			ComponentMetaData componentMetaData,
			OptimalValueAndListTuple<E> optimalValueListTuple,
			boolean makeComboBoxSelectionDeletable, boolean enabled) {
		EnumListCellRenderer enumListCellRenderer = new EnumListCellRenderer(
				enumClass.getSimpleName() + ".null", labelPostfix,
				componentMetaData);
		enumListCellRenderer.setPreferredValue(optimalValueListTuple
				.getOptimalValue());
		return createEnumComboBox(tab, presentationModel, formPrefix,
				formBeanPropertyPostfix, enumClass,
				optimalValueListTuple.getList(), enumListCellRenderer,
				makeComboBoxSelectionDeletable, enabled);
	}

	/**
	 * Boolean box that is always enabled and has no optimal value.
	 */
	public static JComboBox<Boolean> createBooleanComboBox(DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String formPrefix, String formBeanPropertyPostfix,
			boolean makeComboBoxSelectionDeletable) {
		return createBooleanComboBox(tab, presentationModelBeforeSwingSave,
				formPrefix, formBeanPropertyPostfix,
				makeComboBoxSelectionDeletable, true);
	}

	/**
	 * Forwards a null optimal value, so neither true nor false is marked.
	 */
	public static JComboBox<Boolean> createBooleanComboBox(DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String formPrefix, String formBeanPropertyPostfix,
			boolean makeComboBoxSelectionDeletable, boolean enabled) {
		return createBooleanComboBox(tab, presentationModelBeforeSwingSave,
				formPrefix, formBeanPropertyPostfix,
				makeComboBoxSelectionDeletable, enabled, null);
	}

	/**
	 * Offers only TRUE and FALSE; the null entry in the map exists only to label an empty
	 * selection.
	 */
	public static JComboBox<Boolean> createBooleanComboBox(DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String formPrefix, String formBeanPropertyPostfix,
			boolean makeComboBoxSelectionDeletable, boolean enabled,
			Boolean optimalValue) {
		// Keys are built from the unresolved postfix, while createGenericComboBox resolves it for
		// model and name; with no tab, no form prefix and postfix "active" the keys start from
		// "active.true" and "active.false".
		Map<Boolean, String> booleanTranslationKeyMap = new HashMap<>();
		booleanTranslationKeyMap.put(
				Boolean.TRUE,
				ResourceUtil.convertToFieldName((tab == null ? "" : tab
						.getFormPrefix())
						+ StringUtils.trimToEmpty(formPrefix)
						+ formBeanPropertyPostfix + ".true"));
		booleanTranslationKeyMap.put(
				Boolean.FALSE,
				ResourceUtil.convertToFieldName((tab == null ? "" : tab
						.getFormPrefix())
						+ StringUtils.trimToEmpty(formPrefix)
						+ formBeanPropertyPostfix + ".false"));
		// This key is built the same way but is not passed through
		// ResourceUtil.convertToFieldName.
		booleanTranslationKeyMap.put(null, (tab == null ? "" : tab
				.getFormPrefix())
				+ StringUtils.trimToEmpty(formPrefix)
				+ formBeanPropertyPostfix + ".null");
		JComboBox<Boolean> jComboBox = createGenericComboBox(tab,
				presentationModelBeforeSwingSave, formPrefix,
				formBeanPropertyPostfix, makeComboBoxSelectionDeletable,
				Arrays.asList(Boolean.TRUE, Boolean.FALSE),
				booleanTranslationKeyMap, optimalValue);
		// Enabled state is set after building, because createGenericComboBox has no enabled
		// parameter.
		jComboBox.setEnabled(enabled);
		return jComboBox;

	}

	/**
	 * Builds the choices by stepping from start to end inclusive, capped at 30 entries, then
	 * delegates binding and naming.
	 */
	public static JComboBox<BigDecimal> createBigDecimalComboBox(
			DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String startValue, String endValue, String increment,
			String formPrefix, String formBeanPropertyPostfix,
			boolean ascending, ListCellRenderer<?> renderer) {
		List<BigDecimal> values = new BigDecimalArrayList();
		// All three strings are parsed as BigDecimal, so a malformed one throws
		// NumberFormatException before any component is built.
		BigDecimal start = new BigDecimal(startValue);
		BigDecimal end = new BigDecimal(endValue);
		BigDecimal step = new BigDecimal(increment);
		BigDecimal currentValue = start;

		// The 30-entry cap also ends the loop for a zero or negative increment, which would never
		// pass end; start above end yields an empty list. Start "0", end "1", increment "0.25"
		// gives 0, 0.25, 0.50, 0.75, 1.00.
		while (currentValue.compareTo(end) <= 0 && values.size() < 30) {
			if (ascending) {
				values.add(currentValue);
			} else {
				// Descending inserts each new value at the front, so the same example becomes
				// 1.00, 0.75, 0.50, 0.25, 0.
				values.add(0, currentValue);
			}
			currentValue = currentValue.add(step);
		}

		return createBigDecimalComboBox(tab,
				presentationModelBeforeSwingSave, values, formPrefix,
				formBeanPropertyPostfix, renderer);
	}

	/**
	 * Builds the box by hand and binds it with Bindings.bind instead of BasicComponentFactory, so
	 * the renderer is set separately at the end; the selection is always made deletable.
	 */
	public static JComboBox<BigDecimal> createBigDecimalComboBox(
			DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			List<BigDecimal> values, String formPrefix,
			String formBeanPropertyPostfix, ListCellRenderer renderer) {

		formBeanPropertyPostfix = presentationModelBeforeSwingSave
				.resolveVariables(formBeanPropertyPostfix);

		JComboBox<BigDecimal> jComboBox = new JComboBox<>();
		jComboBox.setModel(new BigDecimalComboBoxModel());
		// Binds the box to the choices and the resolved property; the selection is read from and
		// written to that property's model.
		Bindings.bind(
				jComboBox,
				new SelectionInList(values,
						presentationModelBeforeSwingSave.getModel(
								formBeanPropertyPostfix, false)));

		ResourceUtil.initComponentName(
				jComboBox,
				(tab == null ? "" : tab.getFormPrefix())
						+ StringUtils.trimToEmpty(formPrefix)
						+ formBeanPropertyPostfix);
		ResourceUtil.initComponent(jComboBox, tab);
		ResourceUtil.makeComboBoxSelectionDeletable(jComboBox);

		// The renderer is set last, after initialisation, so it is the one the returned box uses.
		jComboBox.setRenderer(renderer);

		return jComboBox;
	}

	/**
	 * Default renderer for the range builder, whose empty-selection label is looked up under the
	 * unresolved postfix plus ".null".
	 */
	public static JComboBox<BigDecimal> createBigDecimalComboBox(
			DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String startValue, String endValue, String increment,
			String formPrefix, String formBeanPropertyPostfix,
			boolean ascending) {
		return createBigDecimalComboBox(tab,
				presentationModelBeforeSwingSave, startValue, endValue,
				increment, formPrefix, formBeanPropertyPostfix, ascending,
				new BigDecimalListCellRenderer((ResourceUtil
						.getLabel(formBeanPropertyPostfix + ".null"))));
	}

	/**
	 * Same range builder, but values are shown by a percentage renderer with the same ".null"
	 * label lookup.
	 */
	public static JComboBox<BigDecimal> createPercentageBigDecimalComboBox(
			DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String startValue, String endValue, String increment,
			String formPrefix, String formBeanPropertyPostfix,
			boolean ascending) {
		return createBigDecimalComboBox(tab,
				presentationModelBeforeSwingSave, startValue, endValue,
				increment, formPrefix, formBeanPropertyPostfix, ascending,
				new PercentageListCellRenderer((ResourceUtil
						.getLabel(formBeanPropertyPostfix + ".null"))));
	}

	/**
	 * Adds an enabled flag, applied after the percentage box has been fully built.
	 */
	public static JComboBox<?> createPercentageBigDecimalComboBox(
			DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String startValue, String endValue, String increment,
			String formPrefix, String formBeanPropertyPostfix,
			boolean ascending, boolean enabled) {
		JComboBox<?> jComboBox = createPercentageBigDecimalComboBox(tab,
				presentationModelBeforeSwingSave, startValue, endValue,
				increment, formPrefix, formBeanPropertyPostfix, ascending);
		jComboBox.setEnabled(enabled);
		return jComboBox;

	}

	/**
	 * Offers entries of an observable list and shows each by its "shortDescription" through a
	 * strike-through wrapper renderer. The tab must not be null, since it receives disposables and
	 * supplies the name prefix.
	 */
	public static <E extends AbstractPaceObject> JComboBox<E> createStrikeThroughComboBox(
			DefaultTab<?> tab, ValueModel model, String formPrefix,
			String formBeanPropertyPostfix, ObservableList<E> list,
			Class<E> listClazz) {
		// Both adapters are registered with the tab as disposables, so their lifetime ends with
		// the tab's.
		NonNestedListModelAdapter nonNestedList = new NonNestedListModelAdapter(
				list);
		tab.addDisposable(nonNestedList);

		MultiplePropertyListAndTableCellRenderer originalRenderer = new MultiplePropertyListAndTableCellRenderer(
				listClazz, new String[] { "shortDescription" }, "",
				listClazz.getSimpleName() + ".null");
		// The wrapper also receives the original list, while the inner renderer does the actual
		// text formatting.
		StrikeThroughComboBoxCellRenderer renderer = new StrikeThroughComboBoxCellRenderer(
				originalRenderer, list);
		SwingSafeListModelAdapter swingSafeListModel = new SwingSafeListModelAdapter(
				nonNestedList, false);
		tab.addDisposable(swingSafeListModel);

		JComboBox<E> jComboBox = new JComboBox<>();

		// ComboBoxAdapter joins the Swing-safe list with the value model, so selecting an entry
		// writes to that model.
		ComboBoxModel<E> comboBoxSelection = new ComboBoxAdapter<E>(
				swingSafeListModel, model);
		jComboBox.setModel(comboBoxSelection);
		// The box is assembled by hand rather than through BasicComponentFactory, so component
		// property handling is attached to the model explicitly.
		Bindings.addComponentPropertyHandler(jComboBox, model);

		jComboBox.setRenderer(renderer);

		// Constructed only for its effect on the box; no reference is kept here.
		new ComboBoxPopupSizeFitter(jComboBox, nonNestedList);

		// The inner renderer gets its parent, not the strike-through wrapper.
		originalRenderer.setParentComponent(jComboBox);

		ResourceUtil.initComponentName(jComboBox, tab.getFormPrefix()
				+ StringUtils.trimToEmpty(formPrefix)
				+ formBeanPropertyPostfix);
		ResourceUtil.initComponent(jComboBox, tab);
		ResourceUtil.makeComboBoxSelectionDeletable(jComboBox);
		return jComboBox;
	}

	/**
	 * Resolves the postfix and fetches its model, then hands on to the ValueModel variant below.
	 */
	public static <E> JComboBox<E> createListModelComboBox(DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModel, String formPrefix,
			String formBeanPropertyPostfix, ListModel<E> listModel,
			ListCellRenderer listCellRenderer,
			boolean makeComboBoxSelectionDeletable) {
		formBeanPropertyPostfix = presentationModel
				.resolveVariables(formBeanPropertyPostfix);
		ValueModel model = presentationModel.getModel(
				formBeanPropertyPostfix, false);

		return createListModelComboBox(tab, model, formPrefix,
				formBeanPropertyPostfix, listModel, listCellRenderer,
				makeComboBoxSelectionDeletable);

	}

	/**
	 * Offers the entries of an arbitrary ListModel through a Swing-safe adapter that the tab
	 * disposes; the tab must not be null.
	 */
	public static <E> JComboBox<E> createListModelComboBox(DefaultTab<?> tab,
			ValueModel model, String formPrefix,
			String formBeanPropertyPostfix, ListModel<E> listModel,
			ListCellRenderer listCellRenderer,
			boolean makeComboBoxSelectionDeletable) {
		SwingSafeListModelAdapter swingSafeListModel = new SwingSafeListModelAdapter(
				listModel, false);
		tab.addDisposable(swingSafeListModel);

		JComboBox<E> jComboBox = BasicComponentFactory.createComboBox(
				new SelectionInList(swingSafeListModel, model),
				listCellRenderer);

		// The popup fitter is given the original list model, not the Swing-safe adapter.
		new ComboBoxPopupSizeFitter(jComboBox, listModel);

		ResourceUtil.initComponentName(jComboBox, tab.getFormPrefix()
				+ StringUtils.trimToEmpty(formPrefix)
				+ formBeanPropertyPostfix);
		ResourceUtil.initComponent(jComboBox, tab);

		if (makeComboBoxSelectionDeletable) {
			ResourceUtil.makeComboBoxSelectionDeletable(jComboBox);
		}
		return jComboBox;
	}

	/**
	 * Enum list variant whose renderer labels an empty selection with the enum's simple name plus
	 * ".null".
	 */
	public static <E extends Enum<E>> JComboBox<?> createEnumListModelComboBox(
			DefaultTab<?> tab, SwingSafePresentationModel<?> presentationModel,
			String formPrefix, String formBeanPropertyPostfix,
			Class<E> enumClass, ListModel<E> listModel,
			boolean makeComboBoxSelectionDeletable) {

		EnumListCellRenderer enumListCellRenderer = new EnumListCellRenderer(
				enumClass.getSimpleName() + ".null");
		return createListModelComboBox(tab, presentationModel, formPrefix,
				formBeanPropertyPostfix, listModel, enumListCellRenderer,
				makeComboBoxSelectionDeletable);

	}

	/**
	 * Chain of enum overloads ending in a box with every TriStateBoolean constant, enabled and not
	 * deletable.
	 */
	public static JComboBox<?> createTriStateCheckBoxComponent(
			DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String formPrefix, String formBeanPropertyPostfix) {
		return createEnumComboBox(tab, presentationModelBeforeSwingSave,
				formPrefix, formBeanPropertyPostfix, TriStateBoolean.class,
				false);
	}

	/**
	 * Renders items of clazz with a language-dependent renderer built from the translation
	 * postfix; the selection is always deletable.
	 */
	public static <T> JComboBox<T> createLanguageDependentComboBox(
			DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String formPrefix, String formBeanPropertyPostfix, Class<T> clazz,
			List<T> comboBoxList, String translationPostfix) {

		LanguageDependentPropertyListCellRenderer enumListCellRenderer = new LanguageDependentPropertyListCellRenderer(
				clazz, translationPostfix, clazz.getSimpleName() + ".null");

		formBeanPropertyPostfix = presentationModelBeforeSwingSave
				.resolveVariables(formBeanPropertyPostfix);
		JComboBox<T> jComboBox = BasicComponentFactory
				.createComboBox(
						new SelectionInList(comboBoxList,
								presentationModelBeforeSwingSave.getModel(
										formBeanPropertyPostfix, false)),
						enumListCellRenderer);

		// The name is set directly on the component here, not through
		// ResourceUtil.initComponentName as in the other builders.
		jComboBox.setName((tab == null ? "" : tab.getFormPrefix())
				+ StringUtils.trimToEmpty(formPrefix)
				+ formBeanPropertyPostfix);
		ResourceUtil.initComponent(jComboBox, tab);
		ResourceUtil.makeComboBoxSelectionDeletable(jComboBox);
		return jComboBox;

	}

	/**
	 * Creates a box whose choices are supplied by the changer rather than fixed at creation, using
	 * a language-dependent renderer.
	 */
	public static <T, U> ChangingJComboBox<T> createLanguageDependentChangingComboBox(
			DefaultTab<U> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String formPrefix, String formBeanPropertyPostfix,
			Class<T> enumClass, String translationPostfix,
			ChangingComboBoxChanger<T, U> changingComboBoxChanger,
			String... formBeanPropertyPostfixList) {

		LanguageDependentPropertyListCellRenderer enumListCellRenderer = new LanguageDependentPropertyListCellRenderer(
				enumClass, translationPostfix, enumClass.getSimpleName()
						+ ".null");
		formBeanPropertyPostfix = presentationModelBeforeSwingSave
				.resolveVariables(formBeanPropertyPostfix);

		// Starts with an empty list, so the box has no choices until the changer runs.
		ChangingJComboBox<T> jComboBox = new ChangingJComboBox<>(
				presentationModelBeforeSwingSave.getModel(
						formBeanPropertyPostfix, false),
				new ArrayList<T>());
		jComboBox.setRenderer(enumListCellRenderer);

		ResourceUtil.initComponentName(jComboBox, (tab == null ? ""
				: tab.getFormPrefix()) + StringUtils.trimToEmpty(formPrefix)
				+ formBeanPropertyPostfix);
		ResourceUtil.initComponent(jComboBox, tab);
		ResourceUtil.makeComboBoxSelectionDeletable(jComboBox);

		// The user object is the tab's selection object read now, or null without a tab; the
		// listener keeps that reference.
		ChangingComboBoxPropertyChangeListener<T, U> listener = new ChangingComboBoxPropertyChangeListener<>(
				changingComboBoxChanger, jComboBox,
				tab == null ? null : tab.getSelectionObject());

		// The watched postfixes are used as given, without resolveVariables; with no postfixes the
		// box is filled only once, below.
		for (String postfix : formBeanPropertyPostfixList) {
			presentationModelBeforeSwingSave.getModel(postfix)
					.addValueChangeListener(listener);
		}

		// Fills the initial choices by calling the listener directly; it runs after the box is
		// fully set up, so the changer sees the named, initialised box.
		listener.propertyChange(null);

		return jComboBox;
	}

	/**
	 * Selection is made deletable.
	 */
	public static <T, U> ChangingJComboBox<T> createChangingComboBox(
			DefaultTab<U> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String formPrefix, String formBeanPropertyPostfix,
			String overruleListsPropertyPostfix, Class<T> enumClass,
			ChangingComboBoxChanger<T, U> changingComboBoxChanger,
			String... formBeanPropertyPostfixList) {

		return createChangingComboBox(tab,
				presentationModelBeforeSwingSave, formPrefix,
				formBeanPropertyPostfix, overruleListsPropertyPostfix,
				enumClass, changingComboBoxChanger, true,
				formBeanPropertyPostfixList);
	}

	/**
	 * No component metadata is given.
	 */
	public static <T, U> ChangingJComboBox<T> createChangingComboBox(
			DefaultTab<U> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String formPrefix, String formBeanPropertyPostfix,
			String overruleListsPropertyPostfix, Class<T> enumClass,
			ChangingComboBoxChanger<T, U> changingComboBoxChanger,
			boolean makeComboBoxSelectionDeletable,
			String... formBeanPropertyPostfixList) {
		return createChangingComboBox(tab,
				presentationModelBeforeSwingSave, formPrefix,
				formBeanPropertyPostfix, overruleListsPropertyPostfix,
				enumClass, changingComboBoxChanger, null,
				makeComboBoxSelectionDeletable, formBeanPropertyPostfixList);
	}

	/**
	 * No label postfix is given to the renderer.
	 */
	public static <T, U> ChangingJComboBox<T> createChangingComboBox(
			DefaultTab<U> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String formPrefix, String formBeanPropertyPostfix,
			String overruleListsPropertyPostfix, Class<T> enumClass,
			ChangingComboBoxChanger<T, U> changingComboBoxChanger,
			ComponentMetaData componentMetaData,
			boolean makeComboBoxSelectionDeletable,
			String... formBeanPropertyPostfixList) {
		return createChangingComboBox(tab,
				presentationModelBeforeSwingSave, formPrefix,
				formBeanPropertyPostfix, overruleListsPropertyPostfix,
				enumClass, changingComboBoxChanger, null, componentMetaData,
				makeComboBoxSelectionDeletable, formBeanPropertyPostfixList);
	}

	/**
	 * Core builder for changing enum-style boxes: the choices come from the changer, optionally
	 * routed through a manual/automatic value model.
	 */
	public static <T, U> ChangingJComboBox<T> createChangingComboBox(
			DefaultTab<U> tab,
			SwingSafePresentationModel<?> presentationModelBeforeSwingSave,
			String formPrefix, String formBeanPropertyPostfix,
			String overruleListsPropertyPostfix, Class<T> enumClass,
			ChangingComboBoxChanger<T, U> changingComboBoxChanger,
			String labelPostfix, ComponentMetaData componentMetaData,
			boolean makeComboBoxSelectionDeletable,
			String... formBeanPropertyPostfixList) {

		EnumListCellRenderer enumListCellRenderer = new EnumListCellRenderer(
				enumClass.getSimpleName() + ".null", labelPostfix,
				componentMetaData);
		formBeanPropertyPostfix = presentationModelBeforeSwingSave
				.resolveVariables(formBeanPropertyPostfix);

		// The property model that holds the automatic value.
		ValueModel automaticValueModel = presentationModelBeforeSwingSave
				.getModel(formBeanPropertyPostfix, false);
		ValueModel valueModel;

		// With an overrule postfix, the automatic model is wrapped in
		// ManualAutomaticSafeValueModel together with the overrule property's model; otherwise the
		// plain property model is used.
		if (overruleListsPropertyPostfix != null) {
			valueModel = new ManualAutomaticSafeValueModel(
					automaticValueModel,
					presentationModelBeforeSwingSave
							.getModel(overruleListsPropertyPostfix));
		} else {
			valueModel = automaticValueModel;
		}
		// The renderer and the box share the same chosen model, so both see the same value.
		enumListCellRenderer.setValueModel(valueModel);

		ChangingJComboBox<T> jComboBox = new ChangingJComboBox<>(valueModel,
				new ArrayList<T>());
		jComboBox.setRenderer(enumListCellRenderer);

		enumListCellRenderer.setParentComponent(jComboBox);

		ResourceUtil.initComponentName(jComboBox, (tab == null ? ""
				: tab.getFormPrefix()) + StringUtils.trimToEmpty(formPrefix)
				+ formBeanPropertyPostfix);
		ResourceUtil.initComponent(jComboBox, tab);
		if (makeComboBoxSelectionDeletable) {
			ResourceUtil.makeComboBoxSelectionDeletable(jComboBox);
		}

		// Same refresh wiring as the language-dependent variant: the listener is registered on
		// every listed property and then run once to fill the empty list.
		ChangingComboBoxPropertyChangeListener<T, U> listener = new ChangingComboBoxPropertyChangeListener<>(
				changingComboBoxChanger, jComboBox,
				tab == null ? null : tab.getSelectionObject());

		for (String postfix : formBeanPropertyPostfixList) {
			presentationModelBeforeSwingSave.getModel(postfix)
					.addValueChangeListener(listener);
		}
		listener.propertyChange(null);

		return jComboBox;
	}

	/**
	 * Callback that refills a changing box; it receives the box and the user object captured at
	 * creation.
	 */
	public interface ChangingComboBoxChanger<T, U> {
		public void changeComboBoxValues(ChangingJComboBox<T> changingComboBox,
				U userObject);
	}

	/**
	 * Turns any change of a watched property into a call of the changer; the event itself is never
	 * read, which is why the initial fill can pass null.
	 */
	private static class ChangingComboBoxPropertyChangeListener<T, U> implements
			PropertyChangeListener {
		private final ChangingComboBoxChanger<T, U> changingComboBoxChanger;
		private final ChangingJComboBox<T> jComboBox;
		/**
		 * Tab selection object read once at creation; later changes to the tab's selection do not
		 * replace this reference.
		 */
		private final U userObject;

		private ChangingComboBoxPropertyChangeListener(
				ChangingComboBoxChanger<T, U> changingComboBoxChanger,
				ChangingJComboBox<T> jComboBox, U userObject) {
			this.changingComboBoxChanger = changingComboBoxChanger;
			this.jComboBox = jComboBox;
			this.userObject = userObject;

		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			this.changingComboBoxChanger.changeComboBoxValues(this.jComboBox,
					this.userObject);
		}
	}

	/**
	 * Binds the enum box to two properties: the value itself and a companion whose postfix is the
	 * original postfix plus "Manually", so "status" pairs with "statusManually".
	 */
	public static <E extends Enum<E>> BoundEnumComboBox<E> createBoundEnumComboBox(
			DefaultTab<?> tab, SwingSafePresentationModel<?> presentationModel,
			String formPrefix, String formBeanPropertyPostfix,
			Class<E> enumClass, List<E> list,
			boolean makeComboBoxSelectionDeletable, boolean showManuallyButton) {

		String resolvedFormBeanPropertyPostfix = presentationModel
				.resolveVariables(formBeanPropertyPostfix);
		// The companion postfix is resolved separately, after appending "Manually" to the
		// unresolved postfix.
		String formBeanManualPropertyPostfix = presentationModel
				.resolveVariables(formBeanPropertyPostfix + "Manually");
		ValueModel valueModel = presentationModel
				.getModel(resolvedFormBeanPropertyPostfix);
		ValueModel manualValueModel = presentationModel
				.getModel(formBeanManualPropertyPostfix);

		BoundEnumComboBox<E> jComboBox = new BoundEnumComboBox<>(valueModel,
				manualValueModel, enumClass, list,
				makeComboBoxSelectionDeletable, showManuallyButton);

		ResourceUtil.initComponentName(jComboBox, (tab == null ? ""
				: tab.getFormPrefix()) + StringUtils.trimToEmpty(formPrefix)
				+ resolvedFormBeanPropertyPostfix);
		ResourceUtil.initComponent(jComboBox, tab);
		return jComboBox;
	}

	/**
	 * Builds integer choices from start to end inclusive, capped at 25 entries, and binds them to
	 * the resolved property. Start 1, end 10, increment 3 gives 1, 4, 7, 10, and descending order
	 * gives 10, 7, 4, 1.
	 */
	public static JComboBox<Integer> createIntegerComboBox(DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModel,
			Integer startValue, Integer endValue, Integer increment,
			String formPrefix, String formBeanPropertyPostfix,
			boolean ascending, ListCellRenderer renderer) {
		List<Integer> values = new ArrayList<>();
		// All three Integer arguments are unboxed, so a null start, end or increment throws
		// NullPointerException.
		Integer currentValue = startValue;

		// The cap also ends the loop when the increment is zero or negative, or when an addition
		// near Integer.MAX_VALUE wraps to a negative value that still passes the end check.
		while (currentValue.compareTo(endValue) <= 0 && values.size() < 25) {
			if (ascending) {
				values.add(currentValue);
			} else {
				values.add(0, currentValue);
			}
			currentValue = currentValue + increment;
		}

		formBeanPropertyPostfix = presentationModel
				.resolveVariables(formBeanPropertyPostfix);
		JComboBox<Integer> jComboBox = BasicComponentFactory
				.createComboBox(new SelectionInList(values,
						presentationModel.getModel(formBeanPropertyPostfix,
								false)));

		ResourceUtil.initComponentName(
				jComboBox,
				(tab == null ? "" : tab.getFormPrefix())
						+ StringUtils.trimToEmpty(formPrefix)
						+ formBeanPropertyPostfix);
		ResourceUtil.initComponent(jComboBox, tab);
		ResourceUtil.makeComboBoxSelectionDeletable(jComboBox);

		// The renderer is set after creation and replaces the one BasicComponentFactory used.
		jComboBox.setRenderer(renderer);

		return jComboBox;
	}

	/**
	 * Default renderer that labels an empty selection with the label for the unresolved postfix
	 * plus ".null".
	 */
	public static JComboBox<Integer> createIntegerComboBox(DefaultTab<?> tab,
			SwingSafePresentationModel<?> presentationModel,
			Integer startValue, Integer endValue, Integer increment,
			String formPrefix, String formBeanPropertyPostfix,
			boolean ascending) {
		return createIntegerComboBox(tab, presentationModel, startValue,
				endValue, increment, formPrefix, formBeanPropertyPostfix,
				ascending,
				new SimpleNullLabelListCellRenderer((ResourceUtil
						.getLabel(formBeanPropertyPostfix + ".null"))));
	}

}
