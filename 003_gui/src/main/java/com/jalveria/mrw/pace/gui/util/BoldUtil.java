/*
 * Switches a component's font between bold and regular weight by deriving a Font with a changed
 * TextAttribute.WEIGHT. Derived fonts are memoised in two static maps, one per direction, each
 * keyed by the input font. Repeated toggling therefore reuses the same Font instances instead of
 * deriving new ones.
 */
package com.jalveria.mrw.pace.gui.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class BoldUtil {
	
	/**
	 * Keyed by the exact Font passed in; each distinct input font adds one entry, and no code here
	 * removes entries.
	 */
	private static Map<Font, Font> normalToBoldMap = new HashMap<Font, Font>();
	private static Map<Font, Font> boldToNormalMap = new HashMap<Font, Font>();
	
	private BoldUtil(){
	}
	
	public static void setBold(Component component) {
		component.setFont(getBoldVersion(component.getFont()));
	}

	public static void removeBold(Component component) {
		component.setFont(getNormalVersion(component.getFont()));
	}	
	
	public static Font getBoldVersion(Font originalFont) {
		Font boldFont = normalToBoldMap.get(originalFont);
		if (boldFont == null) {
			boldFont = getFontWithWeight(originalFont, TextAttribute.WEIGHT_BOLD);
			normalToBoldMap.put(originalFont, boldFont);
		}
		return boldFont;
	}
	
	public static Font getNormalVersion(Font boldFont) {
		Font normalFont = boldToNormalMap.get(boldFont);
		if (normalFont == null) {
			normalFont = getFontWithWeight(boldFont, TextAttribute.WEIGHT_REGULAR);
			boldToNormalMap.put(boldFont, normalFont);
		}
		return normalFont;
	}	
	
	public static Font getFontWithWeight(Font originalFont, Float newFontWeight) {
        Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>(originalFont.getAttributes());
        Object oldFontWeight = attributes.get(TextAttribute.WEIGHT);
        // A font with no WEIGHT attribute counts as regular, so asking it for regular returns it
        // unchanged. Any exact weight match likewise returns the original instance rather than a
        // derived copy.
        if (ObjectUtils.equals(newFontWeight, oldFontWeight) 
        		|| (oldFontWeight == null && TextAttribute.WEIGHT_REGULAR.equals(newFontWeight))) {
        	return originalFont;
        } else {
        	attributes.put(TextAttribute.WEIGHT, newFontWeight);
        	return originalFont.deriveFont(attributes);
        }
	}    
	
}
