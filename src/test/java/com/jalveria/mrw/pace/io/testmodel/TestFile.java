/*
 * Holds the root object of the IO tests: name, version and path as plain fields, plus an
 * observable list of items that link back to the file.
 */
package com.jalveria.mrw.pace.io.testmodel;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.util.ObservableArrayList;
import com.jgoodies.binding.list.ObservableList;

/** Root of the test model: a named file holding a list of items. */
@Observable
public class TestFile extends AbstractFile {
	private String applicationVersion;
	private String name;
	private String fileName;
	/**
	 * The list is observable, so views and listeners follow items as they are added and removed.
	 */
	private ObservableArrayList<TestItem> items = new ObservableArrayList<TestItem>();

	public ObservableList<TestItem> getItems() {
		return items;
	}

	/**
	 * The item's file is set before the item is added, so the back reference is already in place
	 * when list listeners see the new item.
	 */
	public void addItem(TestItem item) {
		item.setFile(this);
		items.add(item);
	}

	@Override
	public String getApplicationVersion() {
		return applicationVersion;
	}

	@Override
	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public boolean isExerciseCertificate() {
		return false;
	}
}
