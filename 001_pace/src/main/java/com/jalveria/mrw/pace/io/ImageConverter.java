package com.jalveria.mrw.pace.io;

import com.jalveria.util.ImageUtil;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.reflection.AbstractReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.core.util.Base64Encoder;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Convertit un objet {@link Image} en un tableau de caractères et vice-versa.
 *
 */
public class ImageConverter extends AbstractReflectionConverter {
    /**
     * Valeur maximale pour une image au format PNG.
     */
    private static final Integer PNG_SIZE_LIMIT = 100000;

    /**
     * Encodeur/décodeur.
     */
    private Base64Encoder encoder = new Base64Encoder();

    /**
     * Constructeur classique.
     *
     * @param mapper
     * @param reflectionProvider
     */
    public ImageConverter(final Mapper mapper, final ReflectionProvider reflectionProvider) {
        super(mapper, reflectionProvider);
    }

    /* (non-Javadoc)
     * @see com.thoughtworks.xstream.converters.reflection.AbstractReflectionConverter#canConvert(java.lang.Class)
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean canConvert(final Class type) {
        // This covers every Image subclass, but unmarshal always rebuilds a BufferedImage, so the
        // original subtype is not restored.
        return Image.class.isAssignableFrom(type);
    }

    /**
     * Convertir une {@link Image} en un tableau de caractères.
     *
     * @param source
     * @param writer
     * @param context
     */
    protected void doMarshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        Image image = (Image) source;

        byte[] imageInBytes = convertImageToByteArray(image);

        // The bytes are written as Base64 text in the element value.
        String imageString = encoder.encode(imageInBytes);
        writer.setValue(imageString);
    }

    /**
     * @param image
     * @return le fichier codé en un tableau d'octets.
     */
    public static byte[] convertImageToByteArray(final Image image) {
        BufferedImage bi = ImageUtil.convertToBufferedImage(image);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // PNG is tried first because it is lossless.
            ImageIO.write(bi, "PNG", bos);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Output over 100000 bytes is re-encoded as JPEG. The JPEG size is not checked again, so
        // it may still exceed the limit.
        if (bos.toByteArray().length > PNG_SIZE_LIMIT) {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ByteArrayOutputStream pngBos = bos;
            bos = new ByteArrayOutputStream();
            // If JPEG encoding fails or no JPEG writer accepts the image, the PNG bytes are kept.
            try {
                if (!ImageIO.write(bi, "JPEG", bos)) {
                    bos = pngBos;
                }
            } catch (IOException e) {
                e.printStackTrace();
                bos = pngBos;
            }
        }
        return bos.toByteArray();
    }

    /**
     * Convertir un tableau de caractères en {@link Image}.
     *
     * @param reader
     * @param context
     */
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        String imageString = reader.getValue();
        // Null or blank text yields null instead of an image.
        if (imageString != null && imageString.trim().length() > 0) {
            byte[] imageBytes = encoder.decode(imageString);
            return ImageUtil.convertToBufferedImage(imageBytes);
        }
        return null;
    }
}
