/*
 * Lets code attach and detach java.beans PropertyChangeListeners on any object by finding the
 * bean-style add and remove methods through reflection, so the object needs no shared interface.
 * implementsObservable checks that all four methods (plain and per-property, add and remove) are
 * public on the object's class. The four add and remove helpers each look up and invoke one of
 * those methods. No state is kept between calls, and failures are logged through Log and reported
 * as false rather than thrown.
 */
package com.jalveria.mrw.pace.util;

import com.jalveria.util.Log;

import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ObservableHelper
{
	/**
	 * Returns true only when all four signatures resolve. getMethod matches public methods,
	 * inherited ones included, with exactly these parameter types, so a method taking a subtype of
	 * PropertyChangeListener does not count. A null object throws NullPointerException from
	 * getClass, which is not caught.
	 */
	public static boolean implementsObservable( Object object )
	{
		Class< ? > clazz = object.getClass();
		try
		{
			clazz.getMethod( "addPropertyChangeListener", new Class< ? >[] { PropertyChangeListener.class } );
			clazz.getMethod( "removePropertyChangeListener", new Class< ? >[] { PropertyChangeListener.class } );

			clazz.getMethod( "addPropertyChangeListener", new Class< ? >[] { String.class, PropertyChangeListener.class } );
			clazz.getMethod( "removePropertyChangeListener", new Class< ? >[] { String.class, PropertyChangeListener.class } );

			return true;
		}
		catch ( SecurityException exc )
		{
			// A security refusal is logged at debug level only and then treated like a missing
			// method.
			Log.debug( ObservableHelper.class, "SecurityException" );
		}
		catch ( NoSuchMethodException exc )
		{}
		// A missing method is the expected negative answer, so it falls through to false without
		// logging.
		return false;
	}

	/**
	 * Invokes the object's public one-argument addPropertyChangeListener and returns true once
	 * that call returns normally. Any caught reflection failure is logged and turned into false.
	 * The object must not be null.
	 */
	public static boolean addPropertyChangeListener( Object object, PropertyChangeListener propertyChangeListener )
	{
		Class< ? > clazz = object.getClass();
		try
		{
			Method method = clazz.getMethod( "addPropertyChangeListener", new Class< ? >[] { PropertyChangeListener.class } );

			method.invoke( object, propertyChangeListener );

			return true;
		}
		catch ( SecurityException exc )
		{
			Log.error( ObservableHelper.class, exc, "Adding PropertyChangeListener to object " + object + " " + clazz );
		}
		catch ( NoSuchMethodException exc )
		{
			// A class without the method is logged as a warning rather than an error; callers can
			// check with implementsObservable beforehand.
			Log.warn( ObservableHelper.class, exc, "Adding PropertyChangeListener to object " + object + " " + clazz );
		}
		catch ( IllegalArgumentException exc )
		{
			Log.error( ObservableHelper.class, exc, "Adding PropertyChangeListener to object " + object + " " + clazz );
		}
		catch ( IllegalAccessException exc )
		{
			Log.error( ObservableHelper.class, exc, "Adding PropertyChangeListener to object " + object + " " + clazz );
		}
		catch ( InvocationTargetException exc )
		{
			// Raised when the target's own addPropertyChangeListener threw; the wrapped cause is
			// logged but not rethrown.
			Log.error( ObservableHelper.class, exc, "Adding PropertyChangeListener to object " + object + " " + clazz );
		}
		return false;
	}

	/**
	 * Works like the one-argument add, with the same lookup, the same logging levels, and false on
	 * any caught failure.
	 */
	public static boolean removePropertyChangeListener( Object object, PropertyChangeListener propertyChangeListener )
	{
		Class< ? > clazz = object.getClass();
		try
		{
			Method method = clazz.getMethod( "removePropertyChangeListener", new Class< ? >[] { PropertyChangeListener.class } );

			method.invoke( object, propertyChangeListener );

			return true;
		}
		catch ( SecurityException exc )
		{
			Log.error( ObservableHelper.class, exc, "Removing PropertyChangeListener from object " + object + " " + clazz );
		}
		catch ( NoSuchMethodException exc )
		{
			Log.warn( ObservableHelper.class, exc, "Removing PropertyChangeListener from object " + object + " " + clazz );
		}
		catch ( IllegalArgumentException exc )
		{
			Log.error( ObservableHelper.class, exc, "Removing PropertyChangeListener from object " + object + " " + clazz );
		}
		catch ( IllegalAccessException exc )
		{
			Log.error( ObservableHelper.class, exc, "Removing PropertyChangeListener from object " + object + " " + clazz );
		}
		catch ( InvocationTargetException exc )
		{
			Log.error( ObservableHelper.class, exc, "Removing PropertyChangeListener from object " + object + " " + clazz );
		}
		return false;
	}

	/**
	 * Per-property variant: the property name is passed unchanged to the object's two-argument
	 * method. Its log messages leave out the object and class, unlike the one-argument overloads.
	 */
	public static boolean addPropertyChangeListener( Object object, String property, PropertyChangeListener propertyChangeListener )
	{
		Class< ? > clazz = object.getClass();
		boolean result = false;
		try
		{
			Method method = clazz.getMethod( "addPropertyChangeListener", new Class< ? >[] { String.class, PropertyChangeListener.class } );

			method.invoke( object, property, propertyChangeListener );

			// Only reached when invoke returned normally; every catch leaves result false.
			result = true;
		}
		catch ( SecurityException exc )
		{
			Log.error( ObservableHelper.class, exc, "Adding PropertyChangeListener" );
		}
		catch ( NoSuchMethodException exc )
		{
			Log.warn( ObservableHelper.class, exc, "Adding PropertyChangeListener" );
		}
		catch ( IllegalArgumentException exc )
		{
			Log.error( ObservableHelper.class, exc, "Adding PropertyChangeListener" );
		}
		catch ( IllegalAccessException exc )
		{
			Log.error( ObservableHelper.class, exc, "Adding PropertyChangeListener" );
		}
		catch ( InvocationTargetException exc )
		{
			Log.error( ObservableHelper.class, exc, "Adding PropertyChangeListener" );
		}
		return result;
	}

	/**
	 * Per-property removal, built like the per-property add; returns true only when the target's
	 * method returned normally.
	 */
	public static boolean removePropertyChangeListener( Object object, String property, PropertyChangeListener propertyChangeListener )
	{
		Class< ? > clazz = object.getClass();
		try
		{
			Method method =
				clazz.getMethod( "removePropertyChangeListener", new Class< ? >[] { String.class, PropertyChangeListener.class } );

			method.invoke( object, property, propertyChangeListener );

			return true;
		}
		catch ( SecurityException exc )
		{
			Log.error( ObservableHelper.class, exc, "Removing PropertyChangeListener" );
		}
		catch ( NoSuchMethodException exc )
		{
			Log.warn( ObservableHelper.class, exc, "Removing PropertyChangeListener" );
		}
		catch ( IllegalArgumentException exc )
		{
			Log.error( ObservableHelper.class, exc, "Removing PropertyChangeListener" );
		}
		catch ( IllegalAccessException exc )
		{
			Log.error( ObservableHelper.class, exc, "Removing PropertyChangeListener" );
		}
		catch ( InvocationTargetException exc )
		{
			Log.error( ObservableHelper.class, exc, "Removing PropertyChangeListener" );
		}
		return false;
	}
}
