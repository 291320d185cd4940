package com.jalveria.mrw.pace.gui.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * File chooser accessory that shows a thumbnail of the selected image file. Files that are no
 * image show nothing.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    private static final int SIZE = 100;

    private static final int MARGIN = 5;

    private ImageIcon thumbnail = null;

    private File file = null;

    public ImagePreview(JFileChooser fileChooser) {
        setPreferredSize(new Dimension(SIZE + 2 * MARGIN, SIZE + 2 * MARGIN));
        fileChooser.addPropertyChangeListener(this);
    }

    /**
     * Loads the image of the current file, scaled down to fit the preview when it is larger.
     */
    private void loadImage() {
        if (file == null) {
            thumbnail = null;
            return;
        }
        ImageIcon icon = new ImageIcon(file.getPath());
        if (icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
            thumbnail = null;
        } else if (icon.getIconWidth() > SIZE || icon.getIconHeight() > SIZE) {
            if (icon.getIconWidth() >= icon.getIconHeight()) {
                thumbnail = new ImageIcon(icon.getImage().getScaledInstance(SIZE, -1, Image.SCALE_DEFAULT));
            } else {
                thumbnail = new ImageIcon(icon.getImage().getScaledInstance(-1, SIZE, Image.SCALE_DEFAULT));
            }
        } else {
            thumbnail = icon;
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(e.getPropertyName())) {
            file = null;
        } else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) {
            file = (File) e.getNewValue();
        } else {
            return;
        }
        // loaded by the next paint
        thumbnail = null;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (thumbnail == null) {
            loadImage();
        }
        if (thumbnail != null) {
            // centred in the preview, but never closer than the margin to the left edge
            int x = Math.max(MARGIN, getWidth() / 2 - thumbnail.getIconWidth() / 2);
            int y = Math.max(0, getHeight() / 2 - thumbnail.getIconHeight() / 2);
            thumbnail.paintIcon(this, g, x, y);
        }
    }
}
