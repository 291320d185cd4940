/*
 * Models an item with a price per situation, a note per spec, a partner reference per situation
 * and an untyped attachment. Its code doubles as the unique reference written when the partner is
 * cut on copy. The item's SituationState decides whether the factory gives price its own SECOND
 * value, and TestFile.addItem sets the file back reference.
 */
package com.jalveria.mrw.pace.io.testmodel;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSituationProperty;
import com.jalveria.mrw.pace.model.ObservableSituationReferenceProperty;
import com.jalveria.mrw.pace.model.ObservableSpecProperty;
import com.jalveria.mrw.pace.model.SituationStatable;
import com.jalveria.mrw.pace.model.UniqueReference;
import com.jalveria.mrw.pace.model.dirty.IgnoreDirty;
import com.jalveria.mrw.pace.model.dirty.ParentDirty;
import com.jalveria.mrw.pace.model.enums.SituationState;

import java.math.BigDecimal;

/**
 * Item of the test model: a price per situation, a note per spec, a partner item referenced per
 * situation (cut on copy) and its file as parent.
 */
@Observable
public class TestItem extends AbstractPaceObject implements SituationStatable, UniqueReference {
	/**
	 * Starts UNCHANGED. Switching to CHANGED gives price its own SECOND value, and switching back
	 * drops it again.
	 */
	private SituationState state = SituationState.UNCHANGED;
	private String code;
	private ObservableSituationProperty<BigDecimal> price = new ObservableSituationProperty<BigDecimal>();
	private ObservableSpecProperty<String> note = new ObservableSpecProperty<String>();
	/**
	 * This field is left out of the child objects used for dirty tracking, and it is the single
	 * ignored object the model test counts.
	 */
	@IgnoreDirty
	private ObservableSituationReferenceProperty<TestItem, TestItem> partner = new ObservableSituationReferenceProperty<TestItem, TestItem>(this);
	@ParentDirty
	private TestFile file;
	/**
	 * Holds any object; the tests put a BufferedImage or a Bomb here to exercise the converters.
	 */
	private Object attachment;

	public SituationState getState() {
		return state;
	}

	public void setState(SituationState state) {
		this.state = state;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * A cut partner is written as this code; for example, item B appears as uniqueReference="B".
	 */
	public String getUniqueReference() {
		return code;
	}

	public ObservableSituationProperty<BigDecimal> getPrice() {
		return price;
	}

	public ObservableSpecProperty<String> getNote() {
		return note;
	}

	public ObservableSituationReferenceProperty<TestItem, TestItem> getPartner() {
		return partner;
	}

	public TestFile getFile() {
		return file;
	}

	public void setFile(TestFile file) {
		this.file = file;
	}

	public Object getAttachment() {
		return attachment;
	}

	public void setAttachment(Object attachment) {
		this.attachment = attachment;
	}
}
