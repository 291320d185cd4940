package com.jalveria.mrw.pace.gui.model;

import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.util.ApplicationContextHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Factory for FileGuiData's.
 * <br>
 * Each {@link FileGuiData} container is linked to its {@link AbstractFile} object by identity.
 */
public class FileGuiDataFactory<T extends FileGuiData> {
	
	private static FileGuiDataFactory<?>	INSTANCE = null;
	private Class<T> fileGuiDataClazz = null;
	/**
	 * Keyed by identity, so equal but distinct file objects get separate entries, and lookups need
	 * the exact instance passed to add.
	 */
	private Map<AbstractFile, T> fileGuiDataMap = new IdentityHashMap<AbstractFile, T>();

	public FileGuiDataFactory(Class<T> fileGuiDataClazz) {
		super();
		this.fileGuiDataClazz = fileGuiDataClazz;
	}
	
	/**
	 * Add a new file to factory, method used by interested part to manage
	 * the lifecycle of a file.
	 */
	public T add (AbstractFile file) {
		try {
			// The concrete class must declare a constructor taking exactly AbstractFile; otherwise
			// a NoSuchMethodException is wrapped in a RuntimeException.
			final Constructor<T> constructor = fileGuiDataClazz.getDeclaredConstructor(AbstractFile.class);
			T fileGuiData = constructor.newInstance(file);
			// Adding the same file again replaces the earlier entry without calling its
			// cleanupAndDisconnect.
			fileGuiDataMap.put(file, fileGuiData);
			return fileGuiData;
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Get gui data associated with given file
	 */
	public T get (AbstractFile file) {
		// Returns null for a file never added or already removed.
		return fileGuiDataMap.get(file);
	}
	
	/**
	 * Notify factory (and gui data object) that we're done with this file.
	 */
	public void remove (AbstractFile file) {
		FileGuiData fileGuiData = get(file);
		if (fileGuiData != null) {
			fileGuiData.cleanupAndDisconnect();
		}
		// Removing a file that was never added changes nothing.
		fileGuiDataMap.remove(file);
	}

    @SuppressWarnings("unchecked")
    public static final <S extends FileGuiData> FileGuiDataFactory<S> getInstance() {
    	// The bean is looked up on the first call only and reused afterwards.
    	if (INSTANCE == null) {
    		INSTANCE = (FileGuiDataFactory<S>) ApplicationContextHelper.getBean("fileGuiDataFactory");
    	}
        return (FileGuiDataFactory<S>) INSTANCE;
    }

}
