package com.jalveria.mrw.pace.app;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.mrw.pace.app.model.PlanProject;
import com.jalveria.mrw.pace.app.model.PlanTask;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.util.ObservableArrayList;
import com.jgoodies.binding.list.ObservableList;

import java.math.BigDecimal;

/**
 * The start's file: a plan with a name. The file name is where it was read from or written to,
 * so it is not stored in the file itself.
 */
@Observable
public class PlanFile extends AbstractFile {

	private String applicationVersion;
	private String name;
	private transient String fileName;
	private PlanProject project;
	private ObservableList<PlanTask> tasks = new ObservableArrayList<PlanTask>();
	private BigDecimal totalHours;
	private BigDecimal totalCost;

	public PlanProject getProject() {
		return project;
	}

	public void setProject(PlanProject project) {
		this.project = project;
	}

	/**
	 * The plan's tasks, a plain observable list of child objects.
	 */
	public ObservableList<PlanTask> getTasks() {
		return tasks;
	}

	/**
	 * Computed: the hours of all tasks.
	 */
	public BigDecimal getTotalHours() {
		return totalHours;
	}

	public void setTotalHours(BigDecimal totalHours) {
		this.totalHours = totalHours;
	}

	/**
	 * Computed: the cost of all tasks.
	 */
	public BigDecimal getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(BigDecimal totalCost) {
		this.totalCost = totalCost;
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

	@Override
	public String toString() {
		return name;
	}
}
