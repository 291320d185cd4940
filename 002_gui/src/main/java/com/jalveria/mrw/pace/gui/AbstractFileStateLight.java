package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.formula.Validator;
import com.jalveria.mrw.pace.formula.error.CombinedValidationFormulaError;
import com.jalveria.mrw.pace.formula.error.FormulaError;
import com.jalveria.mrw.pace.formula.error.ValidationFormulaError;
import com.jalveria.mrw.pace.formula.error.ValidationMessageType;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.io.DefaultPaceObjectIO;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jgoodies.binding.beans.DelayedPropertyChangeHandler;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.ObjectUtils;

/**
 * A fancy 3-way led to be shown at the top right of the main window to indicate
 * whether the currently displayed file has no results or validation errors,
 * has validation warnings or is ok.
 */
public abstract class AbstractFileStateLight<T extends AbstractFile> extends JPanel {
    private static final long serialVersionUID = 1L;
	public enum LightColor {
		GREEN, ORANGE, RED
	};

    private Map<LightColor, JLabel> labels  = new EnumMap<LightColor, JLabel>(LightColor.class);
    JLabel isExerciceLabel;
    
    
 
	private PropertyChangeListener hasResultsChangeHandler = null;

	private static final ThreadFactory DAEMON_THREADS = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "file-state-light");
			thread.setDaemon(true);
			return thread;
		}
	};

	/**
	 * Must be called before switchTo, because switchTo looks up a label for every color and the
	 * map is only filled here.
	 */
	public void setup() {
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        setBorder(BorderFactory.createEmptyBorder());

        // Inserisco la label per indicare il certificato di esercizio
        isExerciceLabel = new JLabel("CERTIFICAT D'EXERCICE!!!");
        isExerciceLabel.setName("certificate.exercise.indication.label");
        isExerciceLabel.setForeground(Color.red);
        isExerciceLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 100));
        isExerciceLabel.setVisible(false);
        add(isExerciceLabel);
        
        // One label per color, hidden until the first switchTo.
        for (LightColor color : LightColor.values()) {
            JLabel label = new JLabel(ResourceUtil.getSmallIcon("file.state.light." + color));
            label.setVisible(false);
            label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            add(label);
            labels.put(color, label);
        }
        
		hasResultsChangeHandler = new DelayedHasResultsChangeHandler();
		// Install has-results listener: here we want to update the gui with a little
		// delay
		for (String property : getHasResultsObserveProperties()) {
			FactoryUtil.getNestedPropertyFactory().getNestedProperty(AbstractApplication.instance(), property)
				.addPropertyChangeListener(hasResultsChangeHandler);
		}        
    }

    public void setValid(T file, Boolean valid) {
    	// Do nothing 
    }
    
    /**
     * @return a list of properties to observe in order to update this light.
     */
    public abstract List<String> getHasResultsObserveProperties();
    
    /**
     * Switches this light to the specified color. Set color to null to disable this light.
     * @param color
     */
    public void switchTo(LightColor color) {        
        for (LightColor l : LightColor.values()) {
            // Only the matching label is enabled, and the others show greyed. A null color hides
            // all three.
            labels.get(l).setEnabled(l.equals(color));
            labels.get(l).setVisible(color != null);
        }
        AbstractFile currentFile = AbstractApplication.instance().getCurrentFile();
		// Only RED reports invalid. A null color, meaning no current file, still passes true.
		setValid((T) currentFile, !LightColor.RED.equals(color));
    }
    
    /**
     * Here subclass will provide the code to assess if this file has results.
     * @param file
     */
    public abstract boolean hasResults(T file);

	/**
	 * Handler used to detect when there are results on the current file and
	 * start or stop the periodic validation check in such case. The update is
	 * delayed since properties get set multiple times in the model and we don't
	 * care to receive partial/intermediate values.
	 */
	private final class DelayedHasResultsChangeHandler extends DelayedPropertyChangeHandler {
		private ScheduledExecutorService executor;

		/**
		 * Delay updates for 250ms.
		 */
		public DelayedHasResultsChangeHandler() {
			// Bursts of property changes within 250 ms collapse into a single
			// delayedPropertyChange call.
			super(250, true);
		}

		/**
		 * Check if the certificate is exercice and if yes visualize the note
		 */
		private void handleExerciseCertificateIndication() {
			AbstractFile currentFile = AbstractApplication.instance().getCurrentFile();
    		boolean isExercise = currentFile != null && currentFile.isExerciseCertificate();
    		isExerciceLabel.setVisible(isExercise);
		}
		
		@Override
		public void delayedPropertyChange(PropertyChangeEvent evt) {
			handleExerciseCertificateIndication();
			
			if (AbstractApplication.instance().getCurrentFile() != null) {
				if (hasResults((T) AbstractApplication.instance().getCurrentFile())) {
					// At most one periodic check runs at a time. It starts at once and repeats
					// every 1000 ms. A shut-down executor is replaced on the next change that
					// finds results. Its thread is a daemon, so it does not keep the JVM alive
					// after exit.
					if (executor == null || executor.isShutdown()) {
						executor = Executors.newSingleThreadScheduledExecutor(DAEMON_THREADS);
						executor.scheduleAtFixedRate(new ValidationOkEvaluatorRunnable(), 0, 1000, TimeUnit.MILLISECONDS);
					}
				} else {
					if (executor != null) {
						executor.shutdownNow();
					}
                    switchTo(LightColor.RED);
				}
			} else {
				if (executor != null) {
					executor.shutdownNow();
				}
                switchTo(null);
			}
		}

	}

	/**
	 * Runs check on current object and updates light color appropriately.
	 */
	private final class ValidationOkEvaluatorRunnable implements Runnable {
		@Override
		public void run() {
			try {
				final AbstractFile currentFile = AbstractApplication.instance().getCurrentFile();
				// Checked again on every run, because the current file may change between runs.
				if (currentFile != null && hasResults((T) currentFile)) {
					final Set<ValidationMessageType> result = new HashSet<ValidationMessageType>();
					Set<AbstractPaceObject> objectsInFile = DefaultPaceObjectIO.gatherObjectsToMarshal(Arrays.asList(currentFile));
					for (AbstractPaceObject object : objectsInFile) {
						for (Validator validator : FactoryUtil.getValidatorFactory()
								.getValidatorsFor(object)) {
							if (!validator.isValidationOk()) {
								final ValidationMessageType validationMessageType = getValidationMessageType(validator);
								result.add(validationMessageType);

								// This break ends only the validator loop for the current object.
								// The remaining objects are still checked.
								if (ValidationMessageType.ERROR.equals(validationMessageType)) {
									// If one error is found it doesn't make
									// sense to continue checking for
									// warnings rather than errors
									break;
								}
							}
						}

					}
					if (result.size() == 0) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								// The light is updated on the event thread, and only if the file
								// checked is still the current one. A stale result is dropped.
								if (ObjectUtils.equals(currentFile, AbstractApplication.instance().getCurrentFile())) {
                                    switchTo(LightColor.GREEN);
								}
							}
						});
					} else {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								if (ObjectUtils.equals(currentFile, AbstractApplication.instance().getCurrentFile())) {
									if (result.contains(ValidationMessageType.ERROR)) {
                                        switchTo(LightColor.RED);
									} else {
                                        switchTo(LightColor.ORANGE);
									}
								}
							}
						});
					}
				}
			} catch (Exception e) {
				// For some reason updating failed - operation is re-scheduled
				// in a little while
			}
		}

		/**
		 * @param validator
		 * @return the message type of the first validation error of the validator
		 */
		private ValidationMessageType getValidationMessageType(Validator validator) {
			for (FormulaError error : validator.getValueModel().getErrors()) {
				if (error instanceof ValidationFormulaError) {
					return ((ValidationFormulaError) error).getMessageType();
				} else if (error instanceof CombinedValidationFormulaError) {
					return ((CombinedValidationFormulaError) error).getMessageType();
				}
			}
			// A failed validator without a typed validation error counts as a warning, which turns
			// the light orange rather than red.
			return ValidationMessageType.WARNING; // Default when no validation error is found
		}
	}    
}
