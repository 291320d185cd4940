/*
 * Pastes by reflectively calling a named method with the pasted object as its only argument. The
 * spec string is parsed once: a leading / starts from the application instance instead of the drop
 * target, the part before the last dot is a nested property path to the receiver, and the rest is
 * the method name. After a successful call, an optional move method puts the pasted object at the
 * index the drop target holds in a list property of the receiver.
 */
package com.jalveria.mrw.pace.gui.transfer;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.util.PaceItem;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

public class PasteMethod implements PasteTarget {
	private final String methodName;
	private final String moveMethodName;
	private final String propertyName;
	private final boolean usePaceApplication;
	/**
	 * for move and search method of item
	 */
	private final String listPropertyName;

	/**
	 * For example "/model.items.add" gives the application instance as root, propertyName
	 * "model.items" and method "add". "add" alone gives propertyName null, since lastIndexOf
	 * returns -1 and substring(0) keeps the whole string.
	 */
	public PasteMethod(String methodName, String listPropertyName, String moveMethod) {
		if (methodName.startsWith("/")) {
			usePaceApplication = true;
			methodName = methodName.substring(1);
		} else {
			usePaceApplication = false;
		}
		final int lastDot = methodName.lastIndexOf('.');
		this.methodName = methodName.substring(lastDot + 1);
		if (lastDot >= 0) {
			propertyName = methodName.substring(0, lastDot);
		} else {
			propertyName = null;
		}

		moveMethodName = moveMethod;
		this.listPropertyName = listPropertyName;
	}

	public PasteMethod(String methodName) {
		this(methodName, null, null);
	}

	@Override
	public boolean doPaste(Object target, AbstractPaceObject pasteObject, PaceItem clickedItem) {
		Object realTarget = target;
		if (usePaceApplication) {
			realTarget = AbstractApplication.instance();
		}

		// A null or empty path keeps the root itself as the receiver.
		if (propertyName != null && propertyName.length() > 0) {
			try {
				realTarget = PropertyUtils.getNestedProperty(realTarget, propertyName);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (NestedNullException e) {
				realTarget = null;
			}
		}

		// A null application instance or a null step on the path ends here with false instead of
		// an exception.
		if (realTarget == null) {
			Log.error(this, "Could not paste : property " + (usePaceApplication ? "/" : "") + propertyName + " is null");
			return false;
		}

		try {
			return invokeMethod(target, pasteObject, realTarget);
		} catch (SecurityException e) {
			throw new RuntimeException("Could not paste: Calling " + methodName + " failed ", e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("Could not paste: Calling " + methodName + " failed ", e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Could not paste: Calling " + methodName + " failed ", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Could not paste: Calling " + methodName + " failed ", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Could not paste: Calling " + methodName + " failed ", e);
		}
	}

	private boolean invokeMethod(Object target, AbstractPaceObject pasteObject, Object realTarget)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// Found from the runtime class of the pasted object, widened by findMethod; the cast
		// checks the object against the parameter type that was found.
		Method method = findMethod(realTarget.getClass(), methodName, pasteObject.getClass());

		Object result = method.invoke(realTarget, method.getParameterTypes()[0].cast(pasteObject));
		boolean returnValue;
		// A Boolean result is read as success or failure. A void method returns null, so it counts
		// as success, as does any other result.
		if (result instanceof Boolean) {
			returnValue = ((Boolean) result).booleanValue();
		} else {
			returnValue = true;
		}

		// The move runs only after success and only when both a move method and a list path were
		// given. The index is looked up after the paste call, in the list reached from the
		// receiver, and the move method must take the pasted type or a superclass plus an int.
		if (returnValue && moveMethodName != null && listPropertyName != null) {
			int idx = getIndexOf(realTarget, target);
			if (idx >= 0) {
				Method moveMethod = findMethod(realTarget.getClass(), moveMethodName, pasteObject.getClass(), int.class);
				moveMethod.invoke(realTarget, method.getParameterTypes()[0].cast(pasteObject), idx);
			}
		}

		return returnValue;
	}

	/**
	 * Looks up a public method, widening the first parameter type through its
	 * superclasses until a match is found.
	 */
	private Method findMethod(Class<?> targetClass, String methodName, Class<?>... parameterClass) throws NoSuchMethodException {
		// Only the first parameter is widened: for a pasted class B extending A, getMethod tries
		// B, then A, and so on up to Object, after which the last NoSuchMethodException is
		// rethrown. The array is changed in place, and getMethod finds only public methods,
		// inherited ones included.
		while (true) {
			try {
				return targetClass.getMethod(methodName, parameterClass);
			} catch (NoSuchMethodException e) {
				if (Object.class.equals(parameterClass[0])) {
					throw e;
				}
				parameterClass[0] = parameterClass[0].getSuperclass();
				if (parameterClass == null) {
					throw new IllegalStateException("Unreachable");
				}
			}
		}
	}

	/**
	 * Returns -1 when no list path is set, a step on the path is null, or the value is not a List;
	 * otherwise returns List.indexOf, which matches by equals.
	 */
	private int getIndexOf(Object realTarget, Object target) {
		if (listPropertyName != null && listPropertyName.length() > 0) {
			try {
				Object listTarget = PropertyUtils.getNestedProperty(realTarget, listPropertyName);
				if (listTarget instanceof List<?>) {
					return ((List<?>) listTarget).indexOf(target);
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (NestedNullException e) {
				// Ignore
			}
		}

		return -1;
	}
}
