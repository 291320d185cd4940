package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.formula.CalculationEngine;
import com.jalveria.mrw.pace.formula.FormulaFactory;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.FileType;
import com.jalveria.mrw.pace.model.ObservableSituationProperty;
import com.jalveria.mrw.pace.model.ObservableSpecProperty;
import com.jalveria.mrw.pace.model.PaceConstant;
import com.jalveria.mrw.pace.model.factory.AbstractObjectFactory;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.util.ProgressMonitor;
import com.jalveria.util.Log;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.reflection.AbstractReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

/**
 * Convertisseur par réflexion pour des objets applicatifs qui dérivent
 * de PaceObject.
 *
 * @see com.thoughtworks.xstream.converters.reflection.ReflectionConverter
 *
 */
public class ObjectReflectionConverter extends AbstractReflectionConverter {

    /**
     * Package contenant les objets applicatifs à convertir.
     */
    private final String modelPackage;

    /**
     * Ensemble d'objets à lier à l'environnement réticulaire.
     */
    private Set<AbstractPaceObject> objectsToInitialise = new HashSet<AbstractPaceObject>();

    /**
     * Constructeur classique.
     *
     * @param modelPackage
     * @param mapper
     * @param reflectionProvider
     */
    public ObjectReflectionConverter(final String modelPackage, final Mapper mapper, final ReflectionProvider reflectionProvider) {
        super(mapper, reflectionProvider);
        this.modelPackage = modelPackage;
    }

    /* (non-Javadoc)
     * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
     */
    @SuppressWarnings("unchecked")
    public boolean canConvert(final Class type) {
        // Matching is by plain prefix, so "a.model" also matches "a.modelx.Foo". Enums,
        // PaceConstant and the two observable property types are left to other converters.
        if (type.getName().startsWith(modelPackage)
            && !Enum.class.isAssignableFrom(type)
            && !PaceConstant.class.isAssignableFrom(type)
            && !ObservableSituationProperty.class.isAssignableFrom(type)
            && !ObservableSpecProperty.class.isAssignableFrom(type)) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.thoughtworks.xstream.converters.reflection.AbstractReflectionConverter#doUnmarshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
     */
    @Override
    public Object doUnmarshal(final Object obj, final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        // A null instance returns null without reading any fields.
        if (obj == null) {
            return null;
        }
        return super.doUnmarshal(obj, reader, context);
    }

    /**
     * Méthode pour l'initialisation des objets déjà à lier à la réticularité du système.
     * @param object
     */
    protected void initDone(final AbstractPaceObject object) {
        object.initDone();
    }

    /**
     * @param objects
     */
    protected void initDone(final Set<AbstractPaceObject> objects) {
        for (AbstractPaceObject object : objects) {
            initDone(object);
        }
    }

    /**
     * Méthode d'initialisation des objets. Liaison par exemple avec la réticularité.
     * @param objects
     */
    protected void initInstanceDone(final Set<AbstractPaceObject> objects) {}
    
    /**
     * @param fileType
     * @param object
     * @param factory
     */
    private <T extends AbstractPaceObject, S extends FileType> void initInstance(final S fileType, final Object object, final AbstractObjectFactory<T> factory) {
        // When a factory exists and readOnly is false, initObjects needs a non-null fileType, or
        // it throws here.
        if (fileType == null) {
            throw new IllegalArgumentException("fileType==null");
        }
        // This cast is unchecked. The factory was found from the object's own class hierarchy, so
        // it matches a supertype of the object.
        factory.storeObjectFileType((T) object, fileType);
        factory.initInstance((T) object);
    }

    /**
     * Instancier un nouvel objet. Dans le cas où remplace-par est null, on utilise une factory.
     * Si elle n'existe pas, on utilise le convertisseur par défaut.
     * @param reader
     * @param context
     * @return un objet applicatif.
     */
    @SuppressWarnings("unchecked")
    protected Object instantiateNewInstance(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        // With a "resolves-to" attribute, both the factory and the default constructor are
        // skipped. The object built by XStream is then not added to objectsToInitialise.
        String readResolveValue = reader.getAttribute(mapper.aliasForAttribute("resolves-to"));
        if (readResolveValue == null) {
            Class<? extends AbstractPaceObject> type = context.getRequiredType();
            // The factory takes priority, and its instance is always registered for
            // initialisation.
            Object returnValue = createObjectUsingFactory(type);
            if (returnValue != null) {
                return returnValue;
            }
            // As a fallback the default constructor is used; its result is registered only if it
            // is an AbstractPaceObject.
            returnValue = createObjectUsingDefaultConstructor(type);
            if (returnValue != null) {
                return returnValue;
            }
            // When both ways fail, XStream's own instantiation is used, and that object is not
            // registered.
            Log.error(this, new StringBuilder().append("COULD NOT CREATE OBJECT OF TYPE ").append(type).append(" USING FACTORY OR DEFAULT CONSTRUCTOR").toString());
        }
        return super.instantiateNewInstance(reader, context);
    }

    /**
     * Instancier un objet par son constructeur par défaut.
     * @param type
     * @return une instance de l'objet ou null
     */
    private Object createObjectUsingDefaultConstructor(final Class< ? > type) {
        try {
            // getConstructor finds only a public no-argument constructor. Every failure, including
            // an exception thrown inside the constructor, is logged with the same message and
            // returns null.
            Constructor< ? > constructor = type.getConstructor();
            Object newInstance = constructor.newInstance();
            if (newInstance instanceof AbstractPaceObject) {
                objectsToInitialise.add((AbstractPaceObject) newInstance);
            }
            return newInstance;
        } catch (SecurityException e) {
            Log.error(this, e, new StringBuilder().append("Type ").append(type).append("  has no default constructor.").toString());
        } catch (NoSuchMethodException e) {
            Log.error(this, e, new StringBuilder().append("Type ").append(type).append("  has no default constructor.").toString());
        } catch (IllegalArgumentException e) {
            Log.error(this, e, new StringBuilder().append("Type ").append(type).append("  has no default constructor.").toString());
        } catch (InstantiationException e) {
            Log.error(this, e, new StringBuilder().append("Type ").append(type).append("  has no default constructor.").toString());
        } catch (IllegalAccessException e) {
            Log.error(this, e, new StringBuilder().append("Type ").append(type).append("  has no default constructor.").toString());
        } catch (InvocationTargetException e) {
            Log.error(this, e, new StringBuilder().append("Type ").append(type).append("  has no default constructor.").toString());
        }
        return null;
    }

    /**
     * Instancie un objet à partir d'une factory. Si aucune factory n'existe, la méthode
     * renvoit null.
     * @param type
     * @return une instance d'objet
     */
    private <T extends AbstractPaceObject> AbstractPaceObject createObjectUsingFactory(final Class<T> type) {
        // A missing factory returns null, so the caller falls back to the default constructor.
        AbstractObjectFactory<T> factory = FactoryUtil.getFactory(type);
        if (factory != null) {
            AbstractPaceObject newInstance = factory.newInstance();
            objectsToInitialise.add(newInstance);
            return newInstance;
        }
        return null;
    }

    /**
     * Vider le tableau des objets instanciés.
     */
    public void clearObjectSet() {
        // Nothing else in this class removes entries, so the set grows across every unmarshal done
        // with this converter until it is cleared.
        objectsToInitialise.clear();
    }

    /**
     * Initialiser la factory des instances canoniques et mettre à jour les formules.
     * @param progressMonitor
     * @param fileType
     * @param readOnly
     */
    public void initObjects(final ProgressMonitor progressMonitor, final FileType fileType, final boolean readOnly) {
        // With nothing registered, the blocker never runs and no calculation pass is started.
        if (objectsToInitialise.size() == 0) {
            return;
        }

        FormulaFactory formulaFactory = FactoryUtil.getFormulaFactory();
        try {
            // The finally block pairs this with getUnBlocker().run(), which runs even if
            // initialisation throws.
            formulaFactory.getBlocker().getBlocker().run();
            initDone(objectsToInitialise);
            // readOnly skips per-object factory setup and initInstanceDone, but initDone and the
            // calculation still happen.
            if (!readOnly) {
            	// Progress 0 to 500 is spread over the objects, and the early return rules out
            	// division by zero. For example, 200 objects give a factor of 2.5; object 80
            	// reports 200 and the last reports 500.
            	double factor = 500d / objectsToInitialise.size();
            	int count = 0;

            	for (AbstractPaceObject absObj : objectsToInitialise) {
            		count++;
            		if (progressMonitor != null) {
            			progressMonitor.setProgress((int) (count * factor));
            		}
            		// Objects whose class hierarchy has no factory are skipped.
            		AbstractObjectFactory< ? > factory = FactoryUtil.findFactoryForSuperClasses(absObj.getClass());
            		if (factory != null) {
            			initInstance(fileType, absObj, factory);
            		}
            	}
            	initInstanceDone(objectsToInitialise);
            }
        } finally {
            CalculationEngine calculationEngine = formulaFactory.getCalculationEngine();
            CalculationEngineMonitor calculationEngineMonitor = null;
            if (progressMonitor != null) {
                // The monitor covers progress 500 to 1000, the second half.
                calculationEngineMonitor = CalculationEngineMonitor.startMonitor(calculationEngine, progressMonitor, 500, 500);
            }

            // The monitor starts before the unblocker so it can track the engine size shrinking
            // during that call.
            if (Log.isInfoEnabled(this)) {
                Log.info(this, new StringBuilder().append("First time calculation of ").append(calculationEngine.getSize()).toString());
            }
            try {
                formulaFactory.getBlocker().getUnBlocker().run();
                if (Log.isInfoEnabled(this)) {
                    Log.info(this, "First time calculation done");
                }
            } finally {
                if (calculationEngineMonitor != null) {
                    // stop() waits for the polling thread to end and then sets the final progress.
                    calculationEngineMonitor.stop();
                }
            }
        }
    }

    /**
     * @return le nombre d'objets à initialiser par la réticularité
     */
    public int getSize() {
        return objectsToInitialise.size();
    }

    /**
     * @return les objets à initialiser par la réticularité
     */
    public Set<AbstractPaceObject> getObjectsToInitialise() {
        // This returns the live set, not a copy.
        return objectsToInitialise;
    }

    /**
     * @param objectsToInitialise the objectsToInitialise to set
     */
    public void setObjectsToInitialise(final Set<AbstractPaceObject> objectsToInitialise) {
        // Later instances are added to the set passed in here.
        this.objectsToInitialise = objectsToInitialise;
    }

    /**
     *
     * Calculation engine monitor
     *
     */
    private static class CalculationEngineMonitor implements Runnable {
        
        /** The calculation engine. */
        private final CalculationEngine calculationEngine;
        /** The progress monitor. */
        private final ProgressMonitor progressMonitor;
        /** The initial size. */
        private final int initialSize;
        /** The last size. */
        private int lastSize;
        /** The start progress. */
        private final int startProgress;
        /** The progress increase. */
        private final int progressIncrease;
        /** The thread. */
        private Thread thread = null;
        
        /** The stopped. */
        private volatile boolean stopped = false;
        
        /**
         * Start the CalculationEngineMonitor.
         * 
         * @param calculationEngine the calculation engine
         * @param progressMonitor the progress monitor
         * @param startProgress the progress value at which to start the monitoring
         * @param progressIncrease the amount by which the progress should be increased
         * while the engine count goes down to 0
         * 
         * @return the started calculation engine monitor
         */
        public static CalculationEngineMonitor startMonitor(
                final CalculationEngine calculationEngine,
                final ProgressMonitor progressMonitor,
                final int startProgress,
                final int progressIncrease) {
            CalculationEngineMonitor calculationMonitor = new CalculationEngineMonitor(calculationEngine, progressMonitor, startProgress, progressIncrease);
            // The note is set before the polling thread starts.
            progressMonitor.setNote("file.io.progress.calculation");
            calculationMonitor.startThread();
            return calculationMonitor;
        }
        
        
        /**
         * Create a new CalculationEngineMonitor.
         * 
         * @param calculationEngine the calculation engine
         * @param progressMonitor the progress monitor
         * @param startProgress the start progress
         * @param progressIncrease the progress increase
         */
        public CalculationEngineMonitor(final CalculationEngine calculationEngine,
                final ProgressMonitor progressMonitor,
                final int startProgress,
                final int progressIncrease) {
            this.calculationEngine = calculationEngine;
            this.progressMonitor = progressMonitor;
            // The size is taken once, at construction. If it is 0, run() exits at once, which also
            // avoids dividing by zero below.
            this.initialSize = calculationEngine.getSize();
            this.lastSize = initialSize;
            this.startProgress = startProgress;
            this.progressIncrease = progressIncrease;
        }
        
        
        /**
         * Start the monitoring Thread.
         */
        private void startThread() {
            thread = new Thread(this);
            thread.start();
        }
        

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            // The engine is polled every 250 ms. Only decreases are reported; a growing size is
            // ignored and lastSize keeps the lowest value seen.
            while (!stopped && lastSize != 0) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    // Interruption ends the thread through a RuntimeException.
                    throw new RuntimeException(e);
                }
                int currentSize = calculationEngine.getSize();
                if (currentSize < lastSize) {
                    // For example, initial 1000, start 500, increase 500 and current 400 give 500
                    // + 0.5 × 600 = 800.
                    progressMonitor.setProgress((int) (startProgress + ((double)progressIncrease / (double)initialSize) * (initialSize - currentSize)));
                    lastSize = currentSize;
                }
            }
        }
        
        
        /**
         * Signal to this CalculationEngineMonitor that it should stop monitoring
         * the CalculationEngine size, and wait for the monitoring thread to end.
         */
        public void stop() {
        	// The flag is volatile so the polling thread sees it; join may wait up to one 250 ms
        	// sleep.
        	stopped = true;
            if (thread != null && thread.isAlive()) {
                try {
					thread.join();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
                // This is set only if the thread was still alive. A thread that ended by reaching
                // 0 has already reported start plus increase.
                progressMonitor.setProgress(startProgress + progressIncrease);
            }
        }
        
        
    }
}
