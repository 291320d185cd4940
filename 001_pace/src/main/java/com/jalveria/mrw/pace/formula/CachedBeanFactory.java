package com.jalveria.mrw.pace.formula;

import com.jalveria.util.Log;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * A BeanFactory that can <ol><li>build beans from Spring applicationContext files</li>
 * <li>Cache beans to xml (XStream) </li>
 * <li>load beans from xml </li>
 * <li>detect missing beans in the cache and determine if beans have to be reloaded from the context</li>
 * </ol>
 * 
 *
 */
public class CachedBeanFactory {
    /**
     * Loaded lazily by getBeans; null means not loaded yet, and once set it is never reloaded.
     */
    private Map<String, Object> beans = null;
    private String contextFile = null;
    private String cacheFile = null;
    private List<String> beansToStore = null;
    /**
     * True only when the beans came from the cache file; createCache then skips rewriting that
     * file.
     */
    private boolean readFromCache = false;

    /**
     * Instantiates a new cached bean factory using a <STRONG>contextFile</STRONG> and <STRONG>beanNamesToStore</STRONG>,
     * but without using a cache
     * 
     * @param contextFile
     *            an xml file that creates the required beans in the bean-factory that can be retrieved by
     *            <STRONG>getBean</STRONG>
     * @param beanNamesToStore
     *            the list of names of beans that have to be kept in memory
     */
    public CachedBeanFactory(final String contextFile, final List<String> beanNamesToStore) {
        // With no cache file, beans come from the context on every load and createCache writes
        // nothing.
        this(contextFile, null, beanNamesToStore);
    }

    /**
     * Instantiates a new cached bean factory using a <STRONG>contextFile</STRONG> and <STRONG>beanNamesToStore</STRONG>.
     * The cache will be used if the current cache is available and contains all required beans, else the beanFactory
     * will fallback to restore the beans from the Context-file. If no cache is set, the beans will not be cached after
     * being loaded and beans will have to be loaded from the context-file every run.
     * 
     * @param contextFile
     *            an xml file that creates the required beans in the bean-factory that can be retrieved by
     *            <STRONG>getBean</STRONG>
     * @param cacheFile
     *            the cache-file where to store and load the names bean-values
     * @param beanNamesToStore
     *            the list of names of beans that have to be kept in memory
     */
    public CachedBeanFactory(final String contextFile, final String cacheFile, final List<String> beanNamesToStore) {
        super();
        this.contextFile = contextFile;
        this.cacheFile = cacheFile;
        this.beansToStore = beanNamesToStore;
    }

    /**
     * Leaves contextFile and beansToStore null, so getBeans yields an empty map and getBean
     * returns null for every name.
     */
    public CachedBeanFactory() {

    }

    /**
     * Return the bean with <STRONG>beanName</STRONG>
     * 
     * 
     * @param beanName
     * @return bean with beanName
     */
    public Object getBean(final String beanName) {

        return getBeans().get(beanName);
    }

    /**
     * Create a completely new cache for the configured context and storeBeans.
     * 
     * @return the cache file name
     */
    public Object createCache() {
        // Forces loading first so that beans is set before it is written.
        getBeans();
        // A cache that was just read is not rewritten. Without a cacheFile nothing is written and
        // null is returned.
        if (!readFromCache && cacheFile != null) {
            Log.info(this, "Writing cache " + cacheFile);
            writeFile(cacheFile, beans);
        }
        return cacheFile;
    }

    /**
     * Builds the whole Spring context, copies only the named beans into a map sorted by name, then
     * closes the context. A name the context does not define makes getBean throw.
     */
    private static Map<String, Object> readContext(final String contextFile, final List<String> beanNames) {
        Log.info(CachedBeanFactory.class, "Loading context " + contextFile);
        final ClassPathXmlApplicationContext applicationContext = new ClassPathXmlApplicationContext();
        // Classes named in the context file are resolved through this class's loader.
        applicationContext.setClassLoader(CachedBeanFactory.class.getClassLoader());
        applicationContext.setConfigLocation(contextFile);
        applicationContext.refresh();
        Log.info(CachedBeanFactory.class, "Loaded context " + contextFile);
        final Map<String, Object> beans = new TreeMap<String, Object>();
        try {
            for (final String beanName : beanNames) {
                beans.put(beanName, applicationContext.getBean(beanName));
            }
            Log.info(CachedBeanFactory.class, "Loaded bean " + contextFile);
        } finally {
            applicationContext.close();
        }
        return beans;
    }

    /**
     * Returns null when the file is missing, unreadable or holds no map. In the last two cases the
     * file is deleted, so the next load falls back to the context.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> readFile(final String fileName) {
        final File toFile = getFile(fileName);
        Log.info(CachedBeanFactory.class, "Trying to read cached context : " + toFile.getAbsolutePath());
        final XStream xstream = new XStream();
        if (!toFile.exists()) {
            Log.info(CachedBeanFactory.class, "Cached context not found: " + toFile.getAbsolutePath());

            return null;
        }
        Reader reader = null;
        try {
            // open an input stream
            reader = new FileReader(toFile);
            final Object object = xstream.fromXML(reader);
            if (object instanceof Map<?, ?>) {
                Log.debug(CachedBeanFactory.class, "Found map in : " + toFile.getAbsolutePath());
                // Unchecked: neither key nor value types are verified here.
                return (Map<String, Object>) object;
            } else {
                Log.error(CachedBeanFactory.class, "Object is a " + (object == null ? "null" : object.getClass()));
            }
        } catch (final Exception exception) {
            // Thrown if the file does not contain a valid XML representation
            // of a object created with the toXML method.
            Log.error(CachedBeanFactory.class, exception, "Cached context import failed");
        } finally {
            // close the stream
            Log.debug(CachedBeanFactory.class, "Closing file");
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a parse failure or when the content is not a map.
        Log.info(CachedBeanFactory.class, "Trying to delete wrong cache file: " + toFile.getAbsolutePath());
        if (!toFile.delete()) {
            Log.error(CachedBeanFactory.class, "Can not delete illegal cache file :" + toFile.getAbsolutePath());
        }

        Log.info(CachedBeanFactory.class, "Nothing found : " + fileName);
        return null;

    }

    /**
     * Errors are printed, not thrown. A partly written file fails to parse on the next read and is
     * then deleted.
     */
    private static void writeFile(final String fileName, final Map<String, Object> beans) {

        final File toFile = getFile(fileName);

        final XStream xstream = new XStream();
        Writer writer = null;
        try {
            // open an output stream
            writer = new FileWriter(toFile);
            xstream.toXML(beans, writer);

        } catch (final Exception exception) {
            exception.printStackTrace();
        } finally {
            // close the stream
            if (writer != null) {
                try {
                    writer.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Relative to the working directory, not the classpath: "cache.xml" with user.dir "/app" gives
     * "/app/cache.xml".
     */
    private static File getFile(final String fileName) {
        final String userDir = System.getProperty("user.dir");

        return new File(userDir + "/" + fileName);
    }

    /**
     * Immediate initialize the beanFactory
     * 
     * @return the loaded beans
     */
    private Map<String, Object> getBeans() {
        if (beans == null) {
            // Without a context or a bean list nothing is loaded, and every lookup yields null.
            if (contextFile == null || beansToStore == null) {
                beans = new HashMap<String, Object>(0);
            } else {

                if (cacheFile != null) {
                    beans = readFile(cacheFile);
                    // The cache is accepted only if it holds every required name; extra keys are
                    // kept. An incomplete cache is deleted and the context is loaded instead.
                    if (beans == null || !beans.keySet().containsAll(beansToStore)) {
                        invalidateFile(cacheFile);
                        beans = null;
                    }
                }
                // Also reached when no cache file is configured.
                if (beans == null) {
                    beans = readContext(contextFile, beansToStore);
                } else {
                    this.readFromCache = true;
                }

            }
        }
        return beans;
    }

    private void invalidateFile(final String fileName) {
        final File toFile = getFile(fileName);
        // A missing file is not an error here.
        if (toFile.exists()) {
            if (!toFile.delete()) {
                Log.error(CachedBeanFactory.class, "Can not delete invalid cache file :" + toFile.getAbsolutePath());
            }
        }
    }

}
