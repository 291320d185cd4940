/*
 * Reads and writes model files as XStream XML, either plain or as a gzip stream behind a UTF-8
 * text header that is preceded by one length byte and carries the application version. Writing
 * stamps the running version on the object, copies any existing target to a backup, and streams
 * the header, gzip data and UTF-8 XML. If the write fails, the backup is copied back. Reading
 * takes the version from the header or the plain text, opens the matching stream, sends older XML
 * through the XStreamIOTransformer, deserializes it, and lets the first object reflection
 * converter initialise the read objects. The transformer and the header builder come in through
 * setters and must be set before use; the inherited xstream instance also serves as the lock that
 * reads and writes share.
 */
package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.FileType;
import com.jalveria.mrw.pace.model.ObservableSituationProperty;
import com.jalveria.mrw.pace.model.ObservableSituationSpecProperty;
import com.jalveria.mrw.pace.model.ObservableSpecProperty;
import com.jalveria.mrw.pace.model.SituationProperty;
import com.jalveria.mrw.pace.model.SpecProperty;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.util.ObservableSafeXStream;
import com.jalveria.mrw.pace.util.ProgressMonitor;
import com.jalveria.mrw.pace.util.TZIgnoringDateConverter;
import com.jalveria.util.ApplicationContextHelper;
import com.jalveria.util.Log;
import com.jgoodies.binding.list.ObservableList;
import com.thoughtworks.xstream.converters.reflection.AbstractReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.io.StreamException;
import com.thoughtworks.xstream.mapper.Mapper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.lf5.util.StreamUtils;

/**
 * Generic over the file type it reads and writes; the xstream instance used throughout comes from
 * ObservableSafeXStream and is configured once, in the constructor.
 */
public class DefaultPaceObjectIO<T extends AbstractFile> extends ObservableSafeXStream {

    /**
     * Charset for headers and compressed XML, and, through getSupportedFileEncoding, for plain
     * files too.
     */
    public static final String UTF_8            = "UTF-8";
    /**
     * Filled by the constructor; index 0 owns the set of objects to initialise, and the later
     * converters share that same set, so reading clears and initialises only through index 0.
     */
    private final List<ObjectReflectionConverter> objectReflectionConverters   = new ArrayList<ObjectReflectionConverter>();
    /**
     * One strategy instance is installed on xstream and reused: reads hand it the is-cut unique
     * references, and copies hand it the set of objects to marshal.
     */
    private final ReferenceIsCutMarshallingStrategy referenceIsCutMarshallingStrategy;
    /**
     * Null until setXstreamIOTransformer is called; every version lookup, newer-than check and
     * transformation goes through it, so it must be set before any read or write.
     */
    private XStreamIOTransformer xstreamIOTransformer = null;
    /**
     * Null until setCompressedFileHeaderBuilder is called; it builds the header text and supplies
     * the prefix that marks a compressed file, so writes and the compressed-input probes need it
     * set first.
     */
    private AbstractCompressedFileHeaderBuilder<T> compressedFileHeaderBuilder = null;

    /**
     * Configures the shared xstream with aliases, fields left out of the XML, converters for
     * observable lists, dates, images and model objects, and the marshalling strategy. Converter
     * classes must offer the public constructor signatures looked up below, and any reflection
     * failure is rethrown as a RuntimeException, so a wrong list fails at construction. Reading
     * always uses converter index 0, so at least one object reflection converter class is needed.
     */
    public DefaultPaceObjectIO(
            final String modelPackage,
            final Map<String, Class<?>> aliases,
            final List<Class<? extends ObjectReflectionConverter>> objectReflectionConverterClasses,
            final List<Class<? extends AbstractReflectionConverter>> additionalReflectionConverterClasses
    ) {
        for (final Map.Entry<String, Class<?>> alias : aliases.entrySet()) {
            xstream.alias(alias.getKey(), alias.getValue());
        }
        // Keeps these three runtime fields of every AbstractPaceObject out of the written XML.
        xstream.omitField(AbstractPaceObject.class, "dirty");
        xstream.omitField(AbstractPaceObject.class, "isDirtyListener");
        xstream.omitField(AbstractPaceObject.class, "listeningBeans");
        xstream.registerConverter(new ObservableArrayListConverter(xstream.getMapper()));
        xstream.registerConverter(new TZIgnoringDateConverter());

        // Kept in a field as well as installed, because reading and copying later set per-call
        // state on it.
        referenceIsCutMarshallingStrategy = new ReferenceIsCutMarshallingStrategy();
        xstream.setMarshallingStrategy(referenceIsCutMarshallingStrategy);

        xstream.registerConverter(new ImageConverter(xstream.getMapper(), xstream.getReflectionProvider()));

        try {
            // An index loop rather than for-each, because the index decides whether a converter
            // keeps its own object set or takes the first one's.
            for (int i=0; i<objectReflectionConverterClasses.size(); i++) {
                final ObjectReflectionConverter converter = objectReflectionConverterClasses
                        .get(i)
                        .getConstructor(String.class, Mapper.class, ReflectionProvider.class)
                        .newInstance(modelPackage, xstream.getMapper(), xstream.getReflectionProvider());
                objectReflectionConverters.add(converter);

                if (i > 0) {
                    // Every later converter gets the first converter's objectsToInitialise
                    // instance, so fromXml only needs to clear and initialise through index 0.
                    converter.setObjectsToInitialise(this.objectReflectionConverters.get(0).getObjectsToInitialise());
                }
                xstream.registerConverter(converter);
            }

            // register additional xstream converters
            for (final Class<? extends AbstractReflectionConverter> clazz : additionalReflectionConverterClasses) {
                // These converters are built from only the mapper and the reflection provider,
                // without the model package.
                xstream.registerConverter(clazz
                        .getConstructor(Mapper.class, ReflectionProvider.class)
                        .newInstance(xstream.getMapper(), xstream.getReflectionProvider()));
            }
        } catch (final InstantiationException e) {
            // Each checked reflection failure becomes unchecked, so a wrongly configured instance
            // fails as soon as it is built.
            throw new RuntimeException(e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (final InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (final NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Compresses source into destination behind a header while holding the xstream lock, so no
     * read or other write runs in between. The backup of an existing destination is taken before
     * the FileOutputStream truncates it; if writing fails, the backup is copied back and the
     * original exception is rethrown. On success the source's file name becomes the destination's
     * absolute path.
     */
    public void writeFile(final File destination, final T source) throws IOException {
        // write the file with the current application version
        synchronized(xstream) {
            // Set before the header is built and the XML is written, so both carry the running
            // version that later reads compare against.
            source.setApplicationVersion(getCurrentApplicationVersion());

            File backup = null;

            if (Log.isDebugEnabled(this)) {
                Log.debug(this, "Writing " + destination);
            }
            // A new destination gets no backup, so a failed write of it has nothing to restore.
            if (destination.exists()) {
                // createBackup returns null when an incomplete backup was deleted, and it throws
                // when even a fresh backup cannot be created; that exception ends the write before
                // the destination is opened.
                backup = createBackup(destination);
            }

            Writer writer = null;
            try {
                // Opens and truncates the destination and writes the header bytes uncompressed,
                // before the gzip stream begins.
                writer = createCompressedWriterWithHeader(
                        destination,
                        compressedFileHeaderBuilder.build(source));

                xstream.toXML(source, writer);

                writer.flush();
                // This close finishes the gzip stream and writes its trailer. Doing it inside the
                // try means a failure here is caught and triggers the restore, whereas
                // closeQuietly in the finally block would swallow it.
                writer.close();

                if (Log.isDebugEnabled(this)) {
                    Log.debug(this, "Writing " + destination + " successfully");
                }
                // Reached only after a complete close, so a failed write never changes the
                // source's file name.
                source.setFileName(destination.getAbsolutePath());
            } catch (final Exception e) {
                System.err.println("writeFile failed");
                Log.error(this, "Writing " + destination + " failed with message " + e.getMessage());

                // if there was a problem with the writing of the file, restore the backup
                if (backup != null && backup.exists()) {
                    IOUtils.closeQuietly(writer); // close the writer before the destination is overwritten
                    restoreBackup(backup, destination);
                }

                // Rethrown unchanged; the try body throws only IOException or unchecked
                // exceptions, so the method's throws clause still holds.
                throw e;
            } finally {
                // A second close after success has no effect; on the failure paths it releases the
                // file.
                IOUtils.closeQuietly(writer);
            }
        }
    }

    /** Writes a AbstractFile with locking */
    public void writeFileWithLock(final File destination, final T source) throws IOException {
        // Same flow as writeFile, except that the destination stream is opened here so that its
        // channel can be locked before anything is written.
        synchronized(xstream) {
            File backup = null;

            source.setApplicationVersion(getCurrentApplicationVersion());

            if (Log.isDebugEnabled(this)) {
                Log.debug(this, "Writing " + destination);
            }

            if (destination.exists()) {
                backup = createBackup(destination);
            }

            // Opening the stream before the lock attempt already empties an existing file, so from
            // here on the backup holds the only copy of its content.
            final FileOutputStream fileOutputStream = new FileOutputStream(destination);
            final FileChannel channel = fileOutputStream.getChannel();

            try {
                try {
                    // A lock held by another process is handled like one held in this JVM, and
                    // the lock is released when the channel closes with the stream. An
                    // IOException here is only logged, and the write still goes ahead.
                    if (channel.tryLock() == null) {
                        throw new OverlappingFileLockException();
                    }
                } catch (final IOException e) {
                    if (Log.isDebugEnabled(this)){
                        Log.debug(this, "Locking of " + destination.getAbsolutePath() + "  not possible  " + e.getMessage() + " " + e.getStackTrace().toString());
                    }
                }
                Writer writer = null;
                try {
                    // Writes into the stream opened above, so the lock taken on its channel stays
                    // in force for the whole write.
                    writer = createCompressedWriterWithHeader(
                            fileOutputStream,
                            compressedFileHeaderBuilder.build(source));

                    xstream.toXML(source, writer);

                    writer.flush();
                    // Closing the writer closes the chain down to fileOutputStream and its
                    // channel, which releases the lock.
                    writer.close();

                    if (Log.isDebugEnabled(this)) {
                        Log.debug(this, "Writing " + destination + " successfully");
                    }
                    source.setFileName(destination.getAbsolutePath());
                } catch (final Exception e) {
                    System.err.println("writeFileWithLock failed");
                    Log.error(this, "Writing " + destination + " failed with message " + e.getMessage());

                    // if there was a problem with the writing of the file, restore the backup
                    if (backup != null && backup.exists()) {
                        IOUtils.closeQuietly(writer); // close the writer before the destination is overwritten
                        restoreBackup(backup, destination);
                    }

                    throw e;
                } finally {
                    IOUtils.closeQuietly(writer);
                    // Has no effect after the writer was closed; on the failure paths it releases
                    // the file and the lock.
                    fileOutputStream.close();
                }
            } catch (final OverlappingFileLockException e) {
                // The lock is held elsewhere: nothing was written, so the truncated destination
                // gets its backup back and the caller learns that the save failed.
                fileOutputStream.close();
                channel.close();
                if (backup != null && backup.exists()) {
                    restoreBackup(backup, destination);
                }
                throw new IOException("Writing " + destination + " failed: file is locked", e);
            }
        }
    }

    /**
     * Copies fileToBackup to its base name plus .bak in the same directory, e.g. plan.pce to
     * plan.bak. An existing backup is overwritten; if that copy fails, the first free name among
     * plan.bak2, plan.bak3 and so on is used. Returns the backup written, or null when a fresh
     * backup came out incomplete and was deleted.
     */
    private File createBackup(final File fileToBackup) throws IOException {
        File backupFile = new File(fileToBackup.getParentFile(), FilenameUtils.getBaseName(fileToBackup.getName()) + ".bak");

        boolean savedBackup = false;

        if (backupFile.exists()) {
            if (Log.isDebugEnabled(this)) {
                Log.debug(this, "Overwriting backup " + backupFile + " of " + fileToBackup);
            }
            try {
                // The false flag gives the backup a new modification time instead of copying the
                // source's.
                FileUtils.copyFile(fileToBackup, backupFile, false);
                savedBackup = true;
            } catch (final Exception e) {
                Log.debug(this, "Backup " + backupFile + " cannot be overwritten ");
                backupFile = findNotExistingBackupFile(fileToBackup, backupFile);
                savedBackup = createNewBackup(fileToBackup, backupFile);
            }
        } else { // create backup
            savedBackup = createNewBackup(fileToBackup, backupFile);
        }

        return savedBackup ? backupFile : null;
    }

    /**
     * Loops until a name is free, counting up from 2, so the candidates run plan.bak2, plan.bak3
     * and onward. It only checks whether a name exists and does not reserve it.
     */
    private File findNotExistingBackupFile(final File fileToBackup, File backup) {
        int nr = 2;
        while (backup.exists()) {
            backup = new File(fileToBackup.getParentFile(), FilenameUtils.getBaseName(fileToBackup.getName()) + ".bak" + nr);
            nr++;
        }
        return backup;
    }

    /**
     * Returns true after a complete copy. If the copy throws and no backup file exists, the
     * IOException propagates and stops the caller's write; if an incomplete backup was left, it is
     * deleted and false is returned, so the caller has nothing to restore from.
     */
    private boolean createNewBackup(final File fileToBackup, final File backup) throws IOException {
        boolean savedBackup = false;
        if (Log.isDebugEnabled(this)) {
            Log.debug(this, "Writing backup " + backup + " of " + fileToBackup);
        }

        try {
            FileUtils.copyFile(fileToBackup, backup, false);
            savedBackup = true;
        } catch (final IOException e1) {
            Log.error(this, "Failed writing " + backup + ": " + e1.getMessage());

            if (!backup.exists()) {
                throw e1;
            }
            // the file did still get created: remove the incomplete backup
            FileUtils.deleteQuietly(backup);
        }
        return savedBackup;
    }

    /**
     * Copies the backup back over destination and keeps the backup's timestamp. Failures are only
     * logged, so the caller still rethrows the original write error, and the backup file stays
     * where it is.
     */
    private void restoreBackup(final File backup, final File destination) {
        Log.error(this, "restoreBackup " + backup + " -> " + destination);
        try {
            FileUtils.copyFile(backup, destination, true);
        } catch (final IOException e) {
            Log.error(this, "Failed restoring " + backup + ": " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Opens destination, truncating it, and delegates; the returned writer owns the stream and
     * must be closed to finish the gzip data.
     */
    protected static Writer createCompressedWriterWithHeader(final File destination, final String fileHeader) throws IOException {
        final FileOutputStream fileOutputStream = new FileOutputStream(destination);
        return createCompressedWriterWithHeader(fileOutputStream, fileHeader);
    }

    /**
     * If the gzip chain cannot be built, the callee has already closed what it opened. The catch
     * here closes the gzip stream only when the writer's charset is rejected after that stream
     * exists.
     */
    protected static Writer createCompressedWriterWithHeader(
            final FileOutputStream destination,
            final String fileHeader
    ) throws IOException {
        GZIPOutputStream zipStream = null;
        try {
            zipStream = createCompressedOutputStreamWithHeader(destination, fileHeader);
            return new OutputStreamWriter(zipStream, UTF_8);
        } catch (final IOException e) {
            IOUtils.closeQuietly(zipStream);
            throw e;
        }
    }

    /**
     * The header goes into the buffered stream before GZIPOutputStream is built, because its
     * constructor writes the gzip header at once. This order gives a file of header bytes followed
     * by a standard gzip stream.
     */
    private static GZIPOutputStream createCompressedOutputStreamWithHeader(final FileOutputStream destination, final String fileHeader) throws IOException {
        BufferedOutputStream bos = null;
        GZIPOutputStream zipStream = null;
        try {
            bos = createOutputStreamWithHeader(destination, fileHeader);
            zipStream = new GZIPOutputStream(bos);
            return zipStream;
        } catch (final IOException e) {
            // zipStream is still null when its constructor threw, so only the buffered stream, and
            // through it the file stream, is closed.
            IOUtils.closeQuietly(bos); // close wrapped stream
            throw e;
        } catch (final RuntimeException e) {
            IOUtils.closeQuietly(zipStream);
            IOUtils.closeQuietly(bos); // close wrapped stream
            throw e;
        }
    }

    /**
     * Wraps the file stream in a buffer and writes the length-prefixed header; on failure the
     * buffer, and with it the file stream, is closed before the exception is rethrown.
     */
    private static BufferedOutputStream createOutputStreamWithHeader(final FileOutputStream fileOutputStream, final String fileHeader) throws IOException, OverlappingFileLockException {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(fileOutputStream);
            writeHeaderToOutputStream(bos, fileHeader);
            return bos;
        } catch (final IOException e) {
            IOUtils.closeQuietly(bos);
            throw e;
        } catch (final RuntimeException e) {
            IOUtils.closeQuietly(bos);
            throw e;
        }
    }

    /** Writes the header length as a single byte followed by the UTF-8 header bytes */
    private static void writeHeaderToOutputStream(final OutputStream destination, final String fileHeader) throws IOException {
        final byte[] prefix_bytes = fileHeader.getBytes(UTF_8);
        // A header of, say, 40 UTF-8 bytes is stored as the byte 40 followed by those 40 bytes;
        // write(int) keeps only the low eight bits, so the byte count has to stay within 0 to 255.
        destination.write(prefix_bytes.length);
        destination.write(prefix_bytes);
    }

    /**
     * Form without fileTypeUtils. fileType has to be null when the XML holds an AbstractFile,
     * because the type is then derived from the file.
     */
    @SuppressWarnings("unchecked")
    protected synchronized Object fromXml(
            final FileType fileType,
            final Reader reader,
            final boolean readOnly,
            final Collection<IsCutUniqueReference> isCutUniqueReferences,
            final ProgressMonitor progressMonitor
    ) {
        return fromXml(fileType, reader, readOnly, isCutUniqueReferences, progressMonitor, null);
    }

    /**
     * Deserializes under both this object's monitor and the xstream lock, then initialises the
     * collected objects through the first converter. The is-cut references go to the strategy
     * before reading, and the shared object set is cleared before and after, so no objects from an
     * earlier read or this one stay referenced.
     */
    @SuppressWarnings("unchecked")
    private synchronized Object fromXml(
            FileType fileType,
            final Reader reader,
            final boolean readOnly,
            final Collection<IsCutUniqueReference> isCutUniqueReferences,
            final ProgressMonitor progressMonitor,
            final AbstractFileTypeUtils fileTypeUtils
    ) {
        Object newObject;
        synchronized (xstream) {
            // Stays on the shared strategy after this call until the next read replaces it; reads
            // of whole files pass null.
            referenceIsCutMarshallingStrategy.setIsCutUniqueReferences(isCutUniqueReferences);
            getObjectReflectionConverters().get(0).clearObjectSet();

            if (progressMonitor != null) {
                progressMonitor.setNote("file.io.progress.readingXml");
            }
            newObject = xstream.fromXML(reader);

            // For an AbstractFile the type comes from the file itself, and a caller-supplied
            // fileType throws IllegalArgumentException. For any other object the caller's
            // fileType, possibly null, is used as given.
            if (newObject instanceof AbstractFile) {
                if (fileType != null) {
                    throw new IllegalArgumentException("fileType == " + fileType + ", but no fileType expected for " + newObject.getClass());
                } else {
                    if (fileTypeUtils != null) {
                        fileType = fileTypeUtils.get((AbstractFile) newObject);
                    } else {
                        // Without explicit fileTypeUtils, the shared factory instance decides the
                        // type.
                        fileType = FileTypeUtilsFactory.instance().get((AbstractFile) newObject);
                    }
                }
            }

            // The two branches differ in the progress notes and in the flag passed to initObjects:
            // false for editable objects, true for read-only ones.
            if (!readOnly) {
                // initialise all objects
                Log.debug(this, "Initialising " + getObjectReflectionConverters().get(0).getSize() + " objects.");
                if (progressMonitor != null) {
                    progressMonitor.setNote("file.io.progress.initialisation");
                    progressMonitor.setTotal(1001);
                    progressMonitor.setProgress(0);
                }
                getObjectReflectionConverters().get(0).initObjects(progressMonitor, fileType, false);
                if (progressMonitor != null) {
                    progressMonitor.setNote("file.io.progress.cleanup");
                }
            } else {
                getObjectReflectionConverters().get(0).initObjects(progressMonitor, fileType, true);
                Log.debug(this, "Object read as readOnly: no calculations attached to object");
            }

            getObjectReflectionConverters().get(0).clearObjectSet(); // not referenced objects should get GCed
        }
        return newObject;
    }

    @SuppressWarnings("unchecked")
    public synchronized T fromResource(final String xmlResource) {
        return fromResource(xmlResource, false);
    }

    /**
     * Hook for the charset of plain files and of the readers built here. This class answers UTF-8
     * for every version, and subclasses can override it per version.
     */
    protected String getSupportedFileEncoding(final String applicationVersion) {
        return UTF_8;
    }

    public synchronized T fromResource(final String xmlResource, final boolean readOnly) {
        return fromResource(xmlResource, readOnly, null, null);
    }

    @SuppressWarnings("unchecked")
    public synchronized T fromResource(final String xmlResource, final AbstractFileTypeUtils fileTypeUtils, final AbstractTransformerContext transformerContext) {
        return fromResource(xmlResource, false, fileTypeUtils, transformerContext);
    }

    /** Reads a compressed or plain classpath resource */
    @SuppressWarnings("unchecked")
    private synchronized T fromResource(final String xmlResource, final boolean readOnly, final AbstractFileTypeUtils fileTypeUtils, final AbstractTransformerContext transformerContext) {
        InputStream inputStream = null;
        Reader reader = null;
        InputStream zipInputStream = null;

        try {
            // The version is scanned from a separate stream over the same resource, so the stream
            // opened below starts at byte 0 again.
            final String applicationVersion = getApplicationVersionFromResource(xmlResource);
            if (Log.isDebugEnabled(this)) {
                Log.debug(this, "fromResource " + xmlResource + ":" + applicationVersion + " (current applicationVersion: " + getCurrentApplicationVersion() + ")");
            }

            // Resolved relative to this class, so a name without a leading slash is looked up in
            // this class's package.
            inputStream = DefaultPaceObjectIO.class.getResourceAsStream(xmlResource);
            zipInputStream = createInputStreamFromCompressedInputStream(inputStream);

            // Null means the probe found no compressed header but has already consumed bytes, so
            // the resource is opened again to be read as plain XML from the start.
            if (zipInputStream == null) {
                inputStream.close();
                zipInputStream = DefaultPaceObjectIO.class.getResourceAsStream(xmlResource);
            }

            reader = createReaderFromInputStream(zipInputStream, applicationVersion);
            // Versions are handled as for files: older XML is transformed, and newer XML is
            // rejected.
            return (T) fileFromXmlReader(applicationVersion, reader, readOnly, null, fileTypeUtils, transformerContext);
        } catch (final IOException e) {
            Log.error(this, e, "Error while converting xmlResource");
            // IOExceptions are logged and turned into null; runtime failures from transformation
            // or parsing still propagate.
            return null;
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(zipInputStream);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized T fromCompressedByteArray(final byte[] data, final boolean readOnly) {
        InputStream inputStream = null;
        Reader reader = null;
        InputStream zipInputStream = null;
        try {

            inputStream = new ByteArrayInputStream(data);
            final String applicationVersion = getApplicationVersionFromInputStream(inputStream);

            IOUtils.closeQuietly(inputStream);

            inputStream = new ByteArrayInputStream(data);

            zipInputStream = createInputStreamFromCompressedInputStream(inputStream);

            reader = createReaderFromInputStream(zipInputStream, applicationVersion);
            return (T) fileFromXmlReader(applicationVersion, reader, readOnly, null, null, null);
        } catch (final IOException e) {
            Log.error(this, e, "Error while converting compressed byte[]");
            return null;
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(zipInputStream);
        }
    }

    /**
     * Reads a plain XML string whose version the caller supplies; that version drives
     * transformation just as it does for files.
     */
    public synchronized T fileFromXml(final String applicationVersion, final String xml) throws IOException {
        return fileFromXml(applicationVersion,xml,false);
    }

    public synchronized T fileFromXml(final String applicationVersion, final String xml, final boolean readOnly) throws IOException {
        return fileFromXml(applicationVersion,xml,readOnly,null);
    }

    public synchronized T fileFromXml(final String applicationVersion, final String xml, final boolean readOnly, final ProgressMonitor progressMonitor) throws IOException {
        return fileFromXmlReader(applicationVersion,new StringReader(xml),readOnly,progressMonitor,null,null);
    }

    /**
     * Takes bare gzip data without the file header, such as the output of toZippedXml or
     * readZippedXmlFromCompressedFile, with its version given separately.
     */
    public synchronized T fileFromZippedXml(final String applicationVersion, final byte[] zippedXml, final boolean readOnly) throws IOException {
        return fileFromZippedXml(applicationVersion,zippedXml,readOnly,null);
    }

    public synchronized T fileFromZippedXml(final String applicationVersion, final byte[] zippedXml, final boolean readOnly, final ProgressMonitor progressMonitor) throws IOException {
        return fileFromZippedXml(applicationVersion, zippedXml, readOnly, progressMonitor, null, null);
    }

    public synchronized T fileFromZippedXml(
            final String applicationVersion,
            final byte[] zippedXml, final boolean readOnly,
            final ProgressMonitor progressMonitor,
            final AbstractFileTypeUtils fileTypeUtils,
            final AbstractTransformerContext transformerContext
    ) throws IOException {
        ByteArrayInputStream byteArrayInputStream = null;
        GZIPInputStream zipInputStream = null;
        InputStreamReader reader = null;

        try {
            byteArrayInputStream = new ByteArrayInputStream(zippedXml);
            zipInputStream = new GZIPInputStream(byteArrayInputStream);
            reader = new InputStreamReader(zipInputStream, UTF_8);
            return fileFromXmlReader(applicationVersion, reader, readOnly, progressMonitor, fileTypeUtils, transformerContext);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(zipInputStream);
            IOUtils.closeQuietly(byteArrayInputStream);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized T fileFromXmlReader(
            final String applicationVersion, Reader reader,
            final boolean readOnly, final ProgressMonitor progressMonitor,
            final AbstractFileTypeUtils fileTypeUtils,
            final AbstractTransformerContext context
    ) throws IOException {
        try {
            // Versions are ordered by their place in the transformer's version list, then by the
            // number of transformers after '#' (so "2.0.9#2" is older than "2.0.10#4"). A file
            // newer than the running version is rejected here, and equal strings skip the
            // transformer below.
            if (isNewerThanCurrentApplicationVersion(applicationVersion)) {
                Log.debug(this, "transform from " + applicationVersion + " to " + getCurrentApplicationVersion() + " impossible");
                throw new RuntimeException("transform from " + applicationVersion + " to " + getCurrentApplicationVersion() + " is impossible");
            }

            if (!getCurrentApplicationVersion().equals(applicationVersion)) {
                if (Log.isDebugEnabled(this)) {
                    Log.debug(this, "transform from " + applicationVersion + " to " + getCurrentApplicationVersion() + " started");
                }

                if (progressMonitor != null) {
                    progressMonitor.setNote("file.io.progress.transform");
                }
                // The transformer returns a reader over the updated XML; it replaces the
                // parameter, so the finally block closes that reader.
                reader = getXstreamIOTransformer().transform(applicationVersion, reader, context);
                if (Log.isDebugEnabled(this)) {
                    Log.debug(this, "transform from " + applicationVersion + " to " + getCurrentApplicationVersion() + " successfully");
                }
            }

            // fileType is passed as null so that fromXml derives the type from the resulting file.
            return (T) fromXml(null, reader, readOnly, null, progressMonitor, fileTypeUtils);
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }
    
    /**
     * Splits both versions at '#'. The transformer compares the parts before it, and the count
     * after it only breaks ties.
     */
    private boolean isNewerThanCurrentApplicationVersion(final String applicationVersion) {
        final String[] current = getCurrentApplicationVersion().split("#");
        final String[] file = applicationVersion.split("#");
        final int compare = xstreamIOTransformer.compareApplicationVersions(current[0], file[0]);
        // E.g. current 2.0.10#4 against file 2.0.10#5: the base comparison gives 0 and 5 > 4, so
        // the file counts as newer. A file version without '#' is never newer than an equal base
        // version.
        return compare < 0 || (compare == 0 && file.length > 1 && Integer.parseInt(file[1]) > Integer.parseInt(current[1]));
    }

    /**
     * Reads bare gzip XML for a known fileType, with no version check and no transformation.
     */
    public synchronized Object fromZippedXml(final FileType fileType, final byte[] xml) {
        return fromZippedXml(fileType, xml, false);
    }

    public synchronized Object fromZippedXml(final FileType fileType, final byte[] xml, final boolean readOnly) {
        return fromZippedXml(fileType, xml, readOnly, null);
    }

    /**
     * The isCutUniqueReferences are handed to the marshalling strategy before the XML is read.
     */
    public synchronized Object fromZippedXml(
            final FileType fileType,
            final byte[] xml, final boolean readOnly,
            final Collection<IsCutUniqueReference> isCutUniqueReferences
    ) {
        return fromZippedXml(fileType, xml, readOnly, isCutUniqueReferences, null);
    }

    public synchronized Object fromZippedXml(
            final FileType fileType,
            final byte[] xml,
            final boolean readOnly,
            final Collection<IsCutUniqueReference> isCutUniqueReferences,
            final ProgressMonitor progressMonitor
    ) {
        ByteArrayInputStream byteArrayInputStream = null;
        GZIPInputStream zipInputStream = null;
        InputStreamReader reader = null;

        try {
            byteArrayInputStream = new ByteArrayInputStream(xml);
            zipInputStream = new GZIPInputStream(byteArrayInputStream);
            reader = new InputStreamReader(zipInputStream, UTF_8);
            return fromXml(fileType, reader, readOnly, isCutUniqueReferences, progressMonitor);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(zipInputStream);
            IOUtils.closeQuietly(byteArrayInputStream);
        }
    }

    /**
     * Opens its own stream on the resource and scans all of it for the version element; returns
     * null when none is found.
     */
    private String getApplicationVersionFromResource(final String resource) throws IOException {
        Scanner scanner = null;
        try {
            scanner = new Scanner(DefaultPaceObjectIO.class.getResourceAsStream(resource), UTF_8);
            return getFieldValueInScanner(AbstractCompressedFileHeaderBuilder.APPLICATION_VERSION, scanner);
        } finally {
            closeQuietly(scanner);
        }
    }

    /**
     * Consumes and closes the given stream, so callers open a new one for the actual read.
     */
    private String getApplicationVersionFromInputStream(final InputStream inputStream) throws IOException {
        Scanner scanner = null;
        try {
            scanner = new Scanner(inputStream, UTF_8);
            return getFieldValueInScanner(AbstractCompressedFileHeaderBuilder.APPLICATION_VERSION, scanner);
        } finally {
            closeQuietly(scanner);
        }
    }

    /**
     * Reads the length byte and the header of file. Returns null for an empty file, a short header
     * or a header without the zip prefix; otherwise returns the header text with the prefix
     * removed, ready for field scanning.
     */
    private String getHeaderFromCompressedFile(final File file) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            final int size = fis.read();
            // read() yields -1 at end of file and otherwise 0 to 255, so in effect only an empty
            // file is rejected here.
            if (size > 255 || size < 0) {
                return null;
            }

            final byte[] prefixBytes = new byte[size];
            int totalRead = 0;

            int read;
            do {
                // Loops because read may return fewer bytes than asked for; a -1 at end of file
                // stops the loop with totalRead still below size.
                read = fis.read(prefixBytes, totalRead, size - totalRead);
                totalRead += read;
            } while (read > 0 && totalRead < size);
            if (totalRead < size) {
                return null;
            }

            String prefix = new String(prefixBytes, UTF_8);
            if (!prefix.startsWith(compressedFileHeaderBuilder.getZipPrefix())) {
                return null;
            }
            // replaceAll treats the prefix as a regular expression and removes every match, not
            // only the leading one.
            prefix = prefix.replaceAll(compressedFileHeaderBuilder.getZipPrefix(), "");
            return prefix;
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Looks up one field, such as the application version, in a compressed file's header; returns
     * null when the file has no such header or the header lacks the field.
     */
    public String getHeaderValueFromCompressedFile(final File file, final String searchField) throws IOException {
        final String prefix = getHeaderFromCompressedFile(file);
        if (prefix == null) {
            return null;
        }

        Scanner scanner = null;
        try {
            scanner = new Scanner(prefix);
            return getFieldValueInScanner(searchField, scanner);
        } finally {
            closeQuietly(scanner);
        }
    }

    /** Returns the list of child objects, including the values of specs and situations */
    private static List<Object> getAllChildObjects(final AbstractPaceObject parent) {
        // Copies the parent's children, so the additions below leave the parent's own list
        // untouched.
        final List<Object> children = new ArrayList<Object>(parent.getChildObjects());
        // The spec branch is checked first, so a parent of both property types gets only its spec
        // values added. In either branch, only values that are model objects are added.
        if (parent instanceof ObservableSpecProperty) {
            for (final SpecType specType : SpecType.values()) {
                final SpecProperty<?> spec = ((ObservableSpecProperty) parent).getSpec(specType);
                if (spec != null && spec.getValue() instanceof AbstractPaceObject) {
                    children.add(spec.getValue());
                }
            }
            return children;
        } else if (parent instanceof ObservableSituationProperty) {
            for (final SituationType situationType : SituationType.values()) {
                final SituationProperty<?> situation = ((ObservableSituationProperty) parent).getSituation(situationType);
                if (situation != null && situation.getValue() instanceof AbstractPaceObject) {
                    children.add(situation.getValue());
                }
            }
            return children;
        }
        return children;
    }

    /**
     * For each ignored object of parent that is a spec, situation or combined property, collects
     * the property itself and its entries for every enum value. For a combined property it adds
     * each situation, that situation's value, and the value's spec for every SpecType. The
     * situation value is therefore listed once per SpecType, and the receiving set absorbs the
     * repeats.
     */
    private static List<AbstractPaceObject> getIgnoredSituationSpecObjects(final AbstractPaceObject parent) {
        final ArrayList<AbstractPaceObject> children = new ArrayList<AbstractPaceObject>();
        for (final Object object : parent.getIgnoredObjects()) {
            if (object instanceof ObservableSituationSpecProperty) {
                final ObservableSituationSpecProperty<?> property = (ObservableSituationSpecProperty<?>) object;
                children.add(property);
                
                for (final SituationType situationType : SituationType.values()) {
                    children.add(property.getSituation(situationType));

                    for (final SpecType specType : SpecType.values()) {
                        children.add(property.getSituation(situationType).getValue());
                        children.add(property.getSituation(situationType).getValue().getSpec(specType));
                    }
                }
            } else if (object instanceof ObservableSpecProperty) {
                final ObservableSpecProperty<?> property = (ObservableSpecProperty<?>) object;
                children.add(property);
                
                for (final SpecType specType : SpecType.values()) {
                    children.add(property.getSpec(specType));
                }
            } else if (object instanceof ObservableSituationProperty) {
                final ObservableSituationProperty<?> property = (ObservableSituationProperty<?>) object;
                children.add(property);
                
                for (final SituationType situationType : SituationType.values()) {
                    children.add(property.getSituation(situationType));
                }
            }
        }
        return children;
    }

    /**
     * Single-root form used by toZippedXmlForCopy.
     */
    private static Set<AbstractPaceObject> gatherObjectsToMarshal(final AbstractPaceObject root) {
        return gatherObjectsToMarshal(Arrays.asList(root));
    }

    /**
     * Gather all objects reachable from the startList.
     */
    public static Set<AbstractPaceObject> gatherObjectsToMarshal(final Collection<? extends AbstractPaceObject> list) {
        // The result holds the start objects and everything reachable from them through child
        // objects, spec and situation values, and the elements of lists and maps, plus the entries
        // from getIgnoredSituationSpecObjects. All-or-nothing objects are then dropped unless
        // every one of their ignored objects made it into the set.
        final Set<AbstractPaceObject> set = new HashSet<AbstractPaceObject>();
        final List<AbstractPaceObject> allOrNothingObjects = new ArrayList<AbstractPaceObject>();

        // maintain a Stack to avoid recursion (stackOverflow problems)
        final Stack<AbstractPaceObject> rootsToHandle = new Stack<AbstractPaceObject>();
        rootsToHandle.addAll(list);
        // Marking the start objects as seen at once keeps them from being pushed again when they
        // are reached from another object.
        set.addAll(list);

        while(!rootsToHandle.isEmpty()) {
            final AbstractPaceObject parent = rootsToHandle.pop();
            if (parent.isAllOrNothing()) {
                allOrNothingObjects.add(parent);
            }

            final List<Object> childObjects = getAllChildObjects(parent);
            for (final Object child : childObjects) {
                if (child instanceof AbstractPaceObject) {
                    // set.add returns false for an object already seen, so each object is pushed
                    // at most once and cycles end.
                    if (set.add((AbstractPaceObject) child)) {
                        rootsToHandle.push((AbstractPaceObject) child);
                    }
                } else if (child instanceof ObservableList) {
                    for (final Object listElement : (ObservableList<?>) child) {
                        if (listElement instanceof AbstractPaceObject) {
                            if (set.add((AbstractPaceObject) listElement)) {
                                rootsToHandle.push((AbstractPaceObject) listElement);
                            }
                        } else {
                            // Only the leading run of model objects in a list is followed, because
                            // the first other element ends the scan; e.g. a list [a, "x", b]
                            // contributes only a.
                            break;  // list of other types
                        }
                    }
                } else if (child instanceof Map) {
                    for (final Object mapElement : ((Map<?,?>) child).values()) {
                        if (mapElement instanceof AbstractPaceObject) {
                            if (set.add((AbstractPaceObject) mapElement)) {
                                rootsToHandle.push((AbstractPaceObject) mapElement);
                            }
                        } else {
                            // Map values are scanned in the map's iteration order and likewise
                            // stop at the first value that is not a model object.
                            break;
                        }
                    }
                }
            }
            // Ignored properties are added to the result but not pushed, so their own children are
            // not traversed.
            set.addAll(getIgnoredSituationSpecObjects(parent));
        }

        // Runs after the traversal, so the check sees the complete set. Removing an object here
        // does not remove the objects that were gathered through it.
        for (final AbstractPaceObject object : allOrNothingObjects) {
            // remove the object if one of its ignored objects is missing
            for (final Object ignoreObject : object.getIgnoredObjects()) {
                if (!set.contains(ignoreObject)) {
                    set.remove(object);
                }
            }
        }
        allOrNothingObjects.clear();

        return set;
    }

    /**
     * First asks the compressed header. For a plain file it scans the whole text as UTF-8, and
     * when that finds nothing and the platform charset is a different one, it tries again in the
     * platform charset. A nonexistent file surfaces as the Scanner's FileNotFoundException.
     */
    public String getApplicationVersionFromFile(final File file) throws IOException {
        String applicationVersion = getHeaderValueFromCompressedFile(file, AbstractCompressedFileHeaderBuilder.APPLICATION_VERSION);
        if (applicationVersion != null) {
            return applicationVersion;
        }

        Scanner scanner = null;
        try {
            scanner = new Scanner(file, UTF_8);
            applicationVersion = getFieldValueInScanner(AbstractCompressedFileHeaderBuilder.APPLICATION_VERSION, scanner);
            // This IOException only routes control to the retry in the catch block below.
            if (StringUtils.isBlank(applicationVersion) && System.getProperty("file.encoding").compareToIgnoreCase(UTF_8)!=0) {
                throw new IOException("applicationVersion==null");
            }
            // May be null or blank when the platform charset is UTF-8 and the file has no version
            // element.
            return applicationVersion;
        } catch (final IOException e) {
            if (e instanceof FileNotFoundException) {
                // A nonexistent file is not retried in another charset.
                throw e;
            }
            if (System.getProperty("file.encoding").compareToIgnoreCase(UTF_8)!=0){
                // try it again using the platform default charset
                closeQuietly(scanner);
                scanner = new Scanner(file, System.getProperty("file.encoding"));
                return getFieldValueInScanner(AbstractCompressedFileHeaderBuilder.APPLICATION_VERSION, scanner);

            } else {
                // With a UTF-8 platform there is no other charset to try.
                throw e;
            }
        } finally {
            closeQuietly(scanner);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized T readFile(final File loadFile) throws IOException {
        return readFile(loadFile, false, null);
    }

    public synchronized T readFile(final File loadFile, final ProgressMonitor progressMonitor) throws IOException {
        return readFile(loadFile, false, progressMonitor);
    }

    @SuppressWarnings("unchecked")
    public synchronized T readFile(final File loadFile, final boolean readOnly) throws IOException {
        return readFile(loadFile, readOnly, null);
    }

    public synchronized T readFile(final File loadFile, final boolean readOnly, final ProgressMonitor progressMonitor) throws IOException {
        return readFile(loadFile, readOnly, progressMonitor, null, null);
    }

    @SuppressWarnings("unchecked")
    public synchronized T readFile(
            final File loadFile,
            final AbstractFileTypeUtils fileTypeUtils,
            final AbstractTransformerContext transformerContext
    ) throws IOException {
        return readFile(loadFile, false, null, fileTypeUtils, transformerContext);
    }

    @SuppressWarnings("unchecked")
    private synchronized T readFile(
            final File loadFile,
            final boolean readOnly,
            final ProgressMonitor progressMonitor,
            final AbstractFileTypeUtils fileTypeUtils,
            final AbstractTransformerContext transformerContext
    ) throws IOException {
        final T file;
        synchronized(xstream) {
            Reader reader = null;
            try {
                final String applicationVersion = getApplicationVersionFromFile(loadFile);
                if (Log.isDebugEnabled(this)) {
                    Log.debug(this, "readFile " + loadFile + ":" + applicationVersion + " (" + loadFile.length() + " bytes, current applicationVersion: " + getCurrentApplicationVersion() + ")");
                }
                reader = createReaderFromFile(loadFile, applicationVersion);
                final T newFile = (T) fileFromXmlReader(applicationVersion, reader, readOnly, progressMonitor, fileTypeUtils, transformerContext);
                // Set after reading, so the object holds the path it was loaded from, just as
                // writeFile sets it on save.
                newFile.setFileName(loadFile.getAbsolutePath());
                file = newFile;
            } catch (final ClassCastException e) {
                final IOException exception = new IOException("Illegal format");
                exception.initCause(e);
                throw exception;
            } catch (final StreamException e) {
                final IOException exception = new IOException("Illegal format");
                exception.initCause(e);
                throw exception;
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
        return file;
    }

    /** Serializes the object to gzipped XML. */
    public byte[] toZippedXml(final Object object) {
        // The output is bare gzip without the file header; the xstream lock keeps the shared
        // strategy and converters out of concurrent use.
        synchronized (xstream) {
            // write to a zip byte array
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();

            GZIPOutputStream zippedOutputStream = null;
            Writer writer = null;
            try {
                zippedOutputStream = new GZIPOutputStream(stream);
                writer = new OutputStreamWriter(zippedOutputStream, UTF_8);
                xstream.toXML(object, writer);
                writer.flush();
                // Closing before toByteArray appends the gzip trailer; bytes taken earlier would
                // end without it.
                writer.close();

                return stream.toByteArray();
            } catch (final IOException e) {
                throw new RuntimeException("Unexpected IOException while writing to a ByteArrayOutputStream", e);
            } finally {
                IOUtils.closeQuietly(writer);
                IOUtils.closeQuietly(zippedOutputStream);
                IOUtils.closeQuietly(stream);
            }
        }
    }

    /** Serializes the object to gzipped XML, marshalling only the objects reachable from it. */
    public byte[] toZippedXmlForCopy(final AbstractPaceObject object) {
        synchronized (xstream) {
            // The strategy receives every object reachable from object, computed before any output
            // is produced.
            referenceIsCutMarshallingStrategy.setObjectsToMarshal(gatherObjectsToMarshal(object));

            // write to a zip byte array
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();

            GZIPOutputStream zippedOutputStream = null;
            Writer writer = null;
            try {
                zippedOutputStream = new GZIPOutputStream(stream);
                writer = new OutputStreamWriter(zippedOutputStream, UTF_8);
                xstream.toXML(object, writer);
                writer.flush();
                writer.close();

                return stream.toByteArray();
            } catch (final IOException e) {
                throw new RuntimeException("Unexpected IOException while writing to a ByteArrayOutputStream", e);
            } finally {
                // Cleared after the write, also a failed one, so later marshalling through this
                // shared strategy does not keep the copy's object set.
                referenceIsCutMarshallingStrategy.setObjectsToMarshal(null);
                IOUtils.closeQuietly(writer);
                IOUtils.closeQuietly(zippedOutputStream);
                IOUtils.closeQuietly(stream);
            }
        }
    }

    /**
     * Builds the header from the zipped XML rather than from an object, then writes the header and
     * the data.
     */
    public void writeZippedXmlToCompressedFile(final File destination, final byte[] zippedXml) throws IOException {
        writeZippedXmlToCompressedFile(destination, zippedXml, compressedFileHeaderBuilder.buildFromZippedXml(zippedXml));
    }

    /**
     * Copies already compressed bytes behind the header without compressing them again, which
     * gives the same layout that writeFile produces. IOExceptions end as RuntimeException.
     */
    public static void writeZippedXmlToCompressedFile(final File destination, final byte[] zippedXml, final String fileHeader) throws IOException {
        ByteArrayInputStream byteArrayInputStream = null;
        BufferedOutputStream bos = null;
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(destination);
            bos = createOutputStreamWithHeader(fileOutputStream, fileHeader);
            byteArrayInputStream = new ByteArrayInputStream(zippedXml);
            IOUtils.copy(byteArrayInputStream, bos);
            bos.close();
        } catch (final IOException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(bos);
            IOUtils.closeQuietly(byteArrayInputStream);
        }
    }

    /**
     * Stream form: writes the header and the gzip bytes to destination, which is neither flushed
     * nor closed, so the caller keeps ownership.
     */
    public void writeZippedXmlToCompressedOutputStream(final OutputStream destination, final byte[] zippedXml) throws IOException {
        writeZippedXmlToCompressedOutputStream(destination, zippedXml, compressedFileHeaderBuilder.buildFromZippedXml(zippedXml));
    }

    public static void writeZippedXmlToCompressedOutputStream(final OutputStream destination, final byte[] zippedXml, final String fileHeader) throws IOException {
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            writeHeaderToOutputStream(destination, fileHeader);
            byteArrayInputStream = new ByteArrayInputStream(zippedXml);
            IOUtils.copy(byteArrayInputStream, destination);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(byteArrayInputStream);
        }
    }


    /**
     * Compresses a plain XML string into the file format, with the header built from the XML text.
     */
    public void writeXmlToCompressedFile(final File destination, final String xml) throws IOException {
        writeXmlToCompressedFile(destination, xml, compressedFileHeaderBuilder.buildFromXml(xml));
    }

    /**
     * Encodes xml as UTF-8, the charset the readers use for compressed content.
     */
    public static void writeXmlToCompressedFile(final File destination, final String xml, final String fileHeader) throws IOException {
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes(UTF_8));
        final FileOutputStream fileOutputStream = new FileOutputStream(destination);
        writeStreamToCompressedFile(fileOutputStream, inputStream, fileHeader);
    }

    /**
     * Closes both the gzip chain, and with it the file, and the source stream; the explicit close
     * inside the try lets a failure while writing the gzip trailer propagate.
     */
    private static void writeStreamToCompressedFile(final FileOutputStream destination, final InputStream stream, final String fileHeader) throws IOException {
        GZIPOutputStream zipStream = null;
        try {
            zipStream = createCompressedOutputStreamWithHeader(destination, fileHeader);
            StreamUtils.copy(stream, zipStream);
            zipStream.close();
        } finally {
            IOUtils.closeQuietly(zipStream);
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * Returns a reader over the decompressed content, or over the raw file when it has no
     * compressed header. In that case the probe stream is already closed and a fresh one is
     * opened, so the plain read starts at byte 0; the charset comes from getSupportedFileEncoding.
     */
    public Reader createReaderFromFile(final File file, final String applicationVersion) throws IOException {
        InputStream inStream = null;
        try {
            inStream = createInputStreamFromCompressedFile(file);
            if (inStream == null) {
                inStream = new FileInputStream(file);
            }
            return createReaderFromInputStream(inStream, applicationVersion);
        } catch (final IOException e) {
            IOUtils.closeQuietly(inStream);
            throw e;
        } catch (final RuntimeException e) {
            IOUtils.closeQuietly(inStream);
            throw e;
        }
    }

    /**
     * Scanner.close also closes its source, so this releases the underlying stream.
     */
    protected static void closeQuietly(final Scanner scanner) {
        if (scanner != null) {
            scanner.close();
        }
    }

    /**
     * Searches a plain XML string for the first element named searchField.
     */
    public static String getFieldValueInXml(final String searchField, final String xml) {
        return getFieldValueInScanner(searchField, new Scanner(new StringReader(xml)));
    }

    /**
     * Decompresses bare gzip data while scanning it for the element.
     */
    public static String getFieldValueInZippedXml(final String searchField, final byte[] zippedXml) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = new GZIPInputStream(new ByteArrayInputStream(zippedXml));
            return getFieldValueInScanner(searchField, new Scanner(inputStream, UTF_8));
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Returns the text of the first searchField element, attributes allowed, or null. A horizon of
     * 0 lets the scan run through the whole input, and searchField is placed into the regular
     * expression without escaping.
     */
    protected static String getFieldValueInScanner(final String searchField, final Scanner scanner) {
        final String result = scanner.findWithinHorizon(Pattern.compile("<"+searchField+"[^>]*>[^<]*</"+searchField+">"), 0);
        if (result == null) {
            return null;
        }
        // Example for field v in <v x="1">2.0.5#3</v>: the text starts after the first '>', and
        // the search for '<' starts at index searchField.length()+2 = 3, past the opening <v, so
        // it ends at the closing tag and gives 2.0.5#3.
        return result.substring(result.indexOf('>')+1, result.indexOf("<", searchField.length() + 2));
    }

    /**
     * Returns the gzip bytes that follow a header starting with zipPrefix, still compressed as
     * fileFromZippedXml expects; returns null when the header is absent or does not match.
     */
    public static byte[] readZippedXmlFromCompressedFile(final File file, final String zipPrefix) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            if (readHeaderFromCompressedInputStream(fis, zipPrefix) == null) {
                return null;
            }
            return StreamUtils.getBytes(fis);
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Returns a decompressing stream positioned after the header, or null, with the file already
     * closed, when the file has no compressed header.
     */
    private InputStream createInputStreamFromCompressedFile(final File file) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            final InputStream inputStream = createInputStreamFromCompressedInputStream(fis);

            if (inputStream == null) {
                IOUtils.closeQuietly(fis);
            }

            return inputStream;
        } catch (final IOException e) {
            IOUtils.closeQuietly(fis);
            throw e;
        } catch (final RuntimeException e) {
            IOUtils.closeQuietly(fis);
            throw e;
        }
    }

    /**
     * Decompresses the whole file into a UTF-8 string; returns null for a file without a
     * compressed header.
     */
    public String readStringFromCompressedFile(final File file) throws IOException {
        InputStream inStream = null;

        try {
            inStream = createInputStreamFromCompressedFile(file);
            if (inStream == null) {
                return null;
            }

            final byte[] content = StreamUtils.getBytes(inStream);
            return new String(content, UTF_8);
        } finally {
            IOUtils.closeQuietly(inStream);
        }
    }

    /**
     * Otherwise reads the file as plain text in the charset chosen for applicationVersion.
     */
    public String readStringFromFile(final File file, final String applicationVersion) throws IOException {
        final String content = readStringFromCompressedFile(file);
        if (content == null) {
            return FileUtils.readFileToString(file, getSupportedFileEncoding(applicationVersion));
        } else {
            return content;
        }
    }

    /**
     * Consumes the length byte and the header from fis. Afterwards fis either sits at the gzip
     * data and is wrapped, or has been partly read and cannot serve a plain read, which is why
     * callers open the source again on null.
     */
    private InputStream createInputStreamFromCompressedInputStream(final InputStream fis) throws IOException {
        if (readHeaderFromCompressedInputStream(fis, compressedFileHeaderBuilder.getZipPrefix()) == null) {
            return null;
        }

        // GZIPInputStream reads the gzip header in its constructor, so bad data right after a
        // valid file header fails here with an IOException.
        return new GZIPInputStream(fis);
    }

    private Reader createReaderFromInputStream(final InputStream inputStream, final String applicationVersion) throws IOException {
        return new InputStreamReader(inputStream, getSupportedFileEncoding(applicationVersion));
    }
    
    /**
     * Parses the header like getHeaderFromCompressedFile, but works on any stream and leaves the
     * prefix in the result. A plain XML file that starts with '<' has that byte read as a length
     * of 60, and null is returned unless the next 60 bytes start with zipPrefix.
     */
    private static String readHeaderFromCompressedInputStream(final InputStream fis, final String zipPrefix) throws IOException {
        final int size = fis.read();
        if (size > 255 || size < 0) {
            return null;
        }

        final byte[] prefixBytes = new byte[size];
        int totalRead = 0;
        
        int read;
        do {
            read = fis.read(prefixBytes, totalRead, size - totalRead);
            totalRead += read;
        } while (read > 0 && totalRead < size);
        if (totalRead < size) {
            return null;
        }
        
        final String prefix = new String(prefixBytes, UTF_8);
        if (!prefix.startsWith(zipPrefix)) {
            return null;
        }
        return prefix;
    }

    /**
     * Requires the transformer to be set.
     */
    public String getCurrentApplicationVersion() {
        return xstreamIOTransformer.getCurrentApplicationVersion();
    }

    /**
     * Index 0 is the converter that holds the shared object set.
     */
    protected List<ObjectReflectionConverter> getObjectReflectionConverters() {
        return objectReflectionConverters;
    }


    public XStreamIOTransformer getXstreamIOTransformer() {
        return xstreamIOTransformer;
    }

    /**
     * Must be called before any read or write, since version stamping and comparison go through
     * this transformer.
     */
    public void setXstreamIOTransformer(final XStreamIOTransformer xstreamIOTransformer) {
        this.xstreamIOTransformer = xstreamIOTransformer;
    }

    /**
     * Zips, unzips or updates a paceIO file.
     *
     * The first argument is {paceIO}.zip, {paceIO}.unzip, {paceIO}.unzipupdate or {paceIO}.update,
     * where {paceIO} is the bean name; then follow inFile, outFile and, for update, an optional version.
     */
    public static final <T extends AbstractFile,F extends FileType> void main(final String[] arguments) throws IOException {
        // Needs at least three arguments and a first argument of exactly two dot-separated parts
        // that ends in one of the four modes, e.g. paceIO.update; otherwise the usage is printed
        // and nothing else happens.
        if (arguments == null || arguments.length < 3 || StringUtils.isEmpty(arguments[0]) || StringUtils.split(arguments[0], ".").length !=2 ||
                !(StringUtils.endsWith(arguments[0], ".zip") ||
                        StringUtils.endsWith(arguments[0], ".unzip") ||
                        StringUtils.endsWith(arguments[0], ".unzipupdate") ||
                        StringUtils.endsWith(arguments[0], ".update")
                )
                ) {
            System.out.println("Unzips, zips or updates an com.jalveria.mrw.pace.model.AbstractFile");
            System.out.println("Usage: java {paceIO}.zip inFile outFile");
            System.out.println("Usage: java {paceIO}.unzip inFile outFile");
            System.out.println("Usage: java {paceIO}.unzipupdate inFile outFile");
            System.out.println("       unzips a file and transforms the file to the latest version.");
            System.out.println("Usage: java {paceIO}.update inFile outFile <version>");
            System.out.println("       transforms a file to new version. If no version is specified the last version is used. Don't use the 2.0.5#3 but 2.0.5");
            System.out.println("@param {paceIO} the \"com.jalveria.mrw.pace.io.AbstractPaceIO\" bean name");
            return;
        }

        final File inFile = new File(arguments[1]);

        // These checks only print a message; execution continues, and the later file access fails
        // with its own exception.
        if (!inFile.exists()) {
            System.out.println("Cannot find file " + arguments[1]);
        }

        if (!inFile.canRead()) {
            System.out.println("Cannot read file " + arguments[1]);
        }

        final File outFile = new File(arguments[2]);

        if (outFile.exists() && !outFile.canWrite()) {
            System.out.println("Cannot write to file " + arguments[2]);
        }

        final String[] firstArgument = StringUtils.split(arguments[0], ".");

        // The bean is looked up in the application context by the first part of the argument and
        // cast without a check.
        final DefaultPaceObjectIO<T> paceIO = (DefaultPaceObjectIO<T>) ApplicationContextHelper.getBean(firstArgument[0]);

        System.out.println("Getting original application version from " + inFile.getAbsolutePath());
        // Read once before the modes split, because each mode uses it for the charset or as the
        // starting point of transformation.
        final String applicationVersion = paceIO.getApplicationVersionFromFile(inFile);
        // zip reads the file as text, compressed or plain, and writes it compressed with a header
        // built from the XML; no transformation takes place.
        if ("zip".equals(firstArgument[1])) {
            System.out.println("Zips plain paceIO text file to a real zipped pce file");

            System.out.println("Reading " + inFile.getAbsolutePath());
            final String xml = paceIO.readStringFromFile(inFile, applicationVersion);

            System.out.println("Writing " + outFile.getAbsolutePath());
            paceIO.writeXmlToCompressedFile(outFile, xml);

            System.out.println("Done");
        } else {
            System.out.println("Unzips compressed paceIO file to a plain text pce file");

            System.out.println("Reading " + inFile.getAbsolutePath());
            // Gives decompressed or plain text, depending on the file.
            Reader reader = paceIO.createReaderFromFile(inFile, applicationVersion);
            if ("unzipupdate".equals(firstArgument[1])) {
                System.out.println("Updating " + inFile.getAbsolutePath() + " from " + applicationVersion + " to " + paceIO.getXstreamIOTransformer().getCurrentApplicationVersion());
                // unzipupdate transforms the text to the current version before the plain write.
                reader = paceIO.getXstreamIOTransformer().transform(applicationVersion, reader);
            }

            if ("update".equals(firstArgument[1])) {
                // transformTo stays null when no fourth argument is given.
                final String transformTo = arguments.length > 3 ? arguments[3] : null;

                reader = paceIO.getXstreamIOTransformer().transform(applicationVersion, reader, transformTo);

                // Used only for the message; e.g. the target 2.0.5 prints as 2.0.5#N, with N taken
                // from getNumberOfTransformers, matching the '#' form of stored versions.
                final String destinationVersion = transformTo == null ? paceIO.getCurrentApplicationVersion() : transformTo + "#" + paceIO.getXstreamIOTransformer().getNumberOfTransformers(transformTo);
                System.out.println("Writing " + outFile.getAbsolutePath() + " version " + destinationVersion);
                final String xml = IOUtils.toString(reader);
                // The updated XML is compressed again, with its header built from that XML.
                paceIO.writeXmlToCompressedFile(outFile, xml);

                System.out.println("Done");
            } else {
                System.out.println("Writing " + outFile.getAbsolutePath());

                final FileOutputStream output = new FileOutputStream(outFile);
                // unzip and unzipupdate end here, writing the text as plain UTF-8.
                IOUtils.copy(reader, output, UTF_8);

                IOUtils.closeQuietly(reader);
                IOUtils.closeQuietly(output);
                System.out.println("Done");
            }
        }
    }

    /**
     * Must be set before writing or probing compressed input, since those steps take the header
     * text and the zip prefix from this builder.
     */
    public void setCompressedFileHeaderBuilder(final AbstractCompressedFileHeaderBuilder<T> compressedFileHeaderBuilder) {
        this.compressedFileHeaderBuilder = compressedFileHeaderBuilder;
    }
}
