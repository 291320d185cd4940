/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Conversions to BufferedImage.
 */
public final class ImageUtil {

	private ImageUtil() {
	}

	/**
	 * @return the image itself when it is a BufferedImage, otherwise its pixels copied into a new
	 *         BufferedImage once the image is fully loaded, with alpha only when the image has it
	 *         (an opaque image can then also be written as JPEG); null for null
	 */
	public static BufferedImage convertToBufferedImage(Image image) {
		if (image == null || image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		// ImageIcon waits until a toolkit image is loaded, so its size is known
		Image loaded = new ImageIcon(image).getImage();
		int width = loaded.getWidth(null);
		int height = loaded.getHeight(null);
		int[] pixels = new int[width * height];
		PixelGrabber grabber = new PixelGrabber(loaded, 0, 0, width, height, pixels, 0, width);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while reading the image", e);
		}
		boolean alpha = false;
		for (int pixel : pixels) {
			if ((pixel >>> 24) != 0xff) {
				alpha = true;
				break;
			}
		}
		BufferedImage result = new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		result.setRGB(0, 0, width, height, pixels, 0, width);
		return result;
	}

	/**
	 * Decodes an encoded image (PNG, JPEG, GIF, BMP).
	 *
	 * @return the image, or null when no reader knows the format
	 * @throws IllegalArgumentException when the bytes cannot be read as an image
	 */
	public static BufferedImage convertToBufferedImage(byte[] encodedImage) {
		try {
			return ImageIO.read(new ByteArrayInputStream(encodedImage));
		} catch (IOException e) {
			throw new IllegalArgumentException("Image could not be decoded", e);
		}
	}
}
