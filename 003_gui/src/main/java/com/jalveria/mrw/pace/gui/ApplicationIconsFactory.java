package com.jalveria.mrw.pace.gui;

import com.jalveria.util.ApplicationContextHelper;
import com.jidesoft.icons.IconsFactory;

import java.awt.FontMetrics;
import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Static icon lookup and caching helpers. Both caches are plain HashMaps that are only ever added
 * to, so every distinct icon, or name and size pair, stays referenced for the life of the class.
 */
public class ApplicationIconsFactory {

    public enum ApplicationIcon {
        CHANGED, ERROR, WARNING, SITUATION_NEW_OVERLAY, SITUATION_CHANGED_OVERLAY
    }

    /**
     * Computed once, when the class is loaded, from a JLabel's default font. Later font or
     * look-and-feel changes are not reflected.
     */
    private static final int FONT_HEIGHT = calcFontHeight();
    private static Map<ImageIcon, ImageIcon> disabledImages = new HashMap<ImageIcon, ImageIcon>();
    private static Map<ApplicationIcon, String> applicationIcons = null;

    /** descriptor of name, width and height */
    private static class SizedIconDescriptor {

        final String name;
        final int width;
        final int height;

        public SizedIconDescriptor(String name, int width, int height) {
            super();
            this.name = name;
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof SizedIconDescriptor)) {
                return false;
            }

            SizedIconDescriptor that = (SizedIconDescriptor) obj;

            return new EqualsBuilder().append(this.name, that.name).append(this.width, that.width)
                    .append(this.height, that.height).isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(name).append(width).append(height).toHashCode();
        }
    }

    /** buffers scaled (stretched or shrunk) icons. */
    private static Map<SizedIconDescriptor, ImageIcon> scaledIconBuffer = new HashMap<SizedIconDescriptor, ImageIcon>();

    public static ImageIcon getImageIcon(String name) {
        if (name != null) {
            return IconsFactory.getImageIcon(ApplicationIconsFactory.class, name);
        } else {
            return null;
        }
    }

    /**
     * Returns null when the icon has no entry in the "applicationIcons" map, because
     * getImageIcon(String) maps a null name to null.
     */
    public static ImageIcon getImageIcon(ApplicationIcon icon) {
        return getImageIcon(getApplicationIcons().get(icon));
    }

    public static ImageIcon getDisabledImageIcon(String name) {
        if (name != null) {
            return IconsFactory.getDisabledImageIcon(ApplicationIconsFactory.class, name);
        } else {
            return null;
        }
    }

    /**
     * get a disabled image
     * 
     * @param icon
     * @return disabled image or icon if creating the disabled image is not supported for this type of icon
     */
    public static Icon getDisabledImageIcon(Icon icon) {
        // A null icon yields the empty icon rather than null, so callers can hand the result
        // straight to a component.
        if (icon == null) {
            return IconsFactory.EMPTY_ICON;
        }
        if (!(icon instanceof ImageIcon)) {
            return icon;
        }

        // The gray copy is created once per key and reused on later calls.
        ImageIcon disabled = disabledImages.get(icon);
        if (disabled == null) {
            disabled = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon) icon).getImage()));
            disabledImages.put((ImageIcon) icon, disabled);
        }
        return disabled;
    }

    /**
     * Gets a stretched or shrunk {@link ImageIcon}, known to the {@link ApplicationIconsFactory}. Scaled icons are
     * buffered. This method does not maintain the image's aspect ratio.
     * 
     * @param name
     * @param wantedWidth  the width to stretch or shrink to
     * @param wantedHeight the height to stretch or shrink to
     */
    public static ImageIcon getScaledImageIcon(String name, int wantedWidth, int wantedHeight) {

        return getScaledImageIcon(name, wantedWidth, wantedHeight, Image.SCALE_DEFAULT);
    }

    /**
     * Gets a stretched or shrunk {@link ImageIcon}, known to the {@link ApplicationIconsFactory}. Scaled icons are
     * buffered. This method does not maintain the image's aspect ratio.
     * 
     * @param name
     * @param wantedWidth      the width to stretch or shrink to
     * @param wantedHeight     the height to stretch or shrink to
     * @param drawMethodHints  contains bits indicating the desired priorities for the image drawing algorithm.
     * @see java.awt.Image#getScaledInstance(int, int, int)
     */
    public static ImageIcon getScaledImageIcon(String name, int wantedWidth, int wantedHeight, int drawMethodHints) {
        // The key holds name, width and height, so the same name at another size is a separate
        // cache entry.
        SizedIconDescriptor descriptor = new SizedIconDescriptor(name, wantedWidth, wantedHeight);
        ImageIcon scaledIcon = scaledIconBuffer.get(descriptor);
        if (scaledIcon == null) {
            ImageIcon originalImageIcon = getImageIcon(name);
            // A name that cannot be loaded gives null and is not cached, so each later call tries
            // to load it again.
            if (originalImageIcon != null) {
                Image original = originalImageIcon.getImage();
                scaledIcon = new ImageIcon(original.getScaledInstance(wantedWidth, wantedHeight, drawMethodHints));
                scaledIconBuffer.put(descriptor, scaledIcon);
            }
        }
        return scaledIcon;
    }

    /** Same as {@link #getImageIcon(String)} but scaled to the height of a letter */
    public static ImageIcon getImageScaledToFontHeight(String name) {
        // A width of -1 makes getScaledInstance choose the width that keeps the aspect ratio, so
        // only the height is fixed. Such entries are cached under width -1.
        return getScaledImageIcon(name, -1, FONT_HEIGHT, Image.SCALE_SMOOTH);
    }

    /**
     * Example: for a metrics height of 15 this returns 13.
     */
    private static int calcFontHeight() {
        JLabel label = new JLabel("X"); //$NON-NLS-1$
        FontMetrics fontMetrics = label.getFontMetrics(label.getFont());
        int h = fontMetrics.getHeight();
        return h - 2; //-2 ... to be a little bit smaller because the character height is different to text height
    }

    /**
     * Fetched from the application context on first use and kept afterwards.
     */
    private static Map<ApplicationIcon, String> getApplicationIcons() {
        if (applicationIcons == null) {
            applicationIcons = (Map) ApplicationContextHelper.getBean("applicationIcons"); //$NON-NLS-1$
        }
        return applicationIcons;
    }

}
