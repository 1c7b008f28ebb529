/*
 * Loads images and property files from resource URLs and keeps each one in a map keyed by the
 * URL's string form, so a repeat request returns the same object; font family names are fetched
 * once, sorted and kept the same way. Name lookups run through urlOf, then loadImage, and getIcon
 * wraps the cached image in a new ImageIcon on each call.
 */
package xyz.sellevia.util;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResourceCache {
    private String[] fontFamilyNames = null;

    private HashMap  imageCache = new HashMap();
    private HashMap  propertyCache = new HashMap();
    

    /**
     * Returns the names of the available font families in the local environment.
     *
     * This array of names is sorted alphabetically in ascending order.
     */
    public final String[] getFontFamilies() {
        if(fontFamilyNames == null) {
            fontFamilyNames = GraphicsEnvironment.getLocalGraphicsEnvironment()
                                .getAvailableFontFamilyNames();
            // Sorting a clone keeps the reordering in this object's own array; later calls return
            // that same sorted array.
            fontFamilyNames = fontFamilyNames.clone();
            Arrays.sort(fontFamilyNames);
        }
        return fontFamilyNames;
    }


    public final URL urlOf(String name) {
        return PathUrlUtil.findResource(getClass(), name);
    }

    private Image loadImage(URL url) {
        if(url == null) return null;
        String navPath = url.toString();

        Image img = (Image) imageCache.get(navPath);
        // Only a non-null result is stored, so an image that failed to load is tried again on the
        // next request.
        if(img == null) {
            img = ImageUtil.loadImage(url);
            if(img != null) {
                imageCache.put(navPath, img);
            }
        }
        return img;
    }

    /**
     * Returns an instance of java.awt.Image or null (if not found).
     */
    public final Image getImage(String filePath) {
        return loadImage(urlOf(filePath));
    }

    /**
     * Returns an instance of javax.swing.ImageIcon or null (if not available).
     */
    public final Icon getIcon(String filePath) {
        Image img = getImage(filePath);
        if(img != null) {
            return new ImageIcon(img);
        }
        return null;
    }

    public final Properties loadProperties(URL url) {
        if(url == null) return null;
        String navPath = url.toString();

        Properties props = (Properties) propertyCache.get(navPath);
        if(props == null) {
            // On an IOException nothing is cached and null is returned, so a later call retries; a
            // loaded Properties object is shared, so edits by one caller show up for every later
            // caller.
            try(InputStream in = url.openStream()) {
                props = new Properties();
                props.load(in);
                propertyCache.put(navPath, props);
            } catch(IOException ex) {
                props = null;
            }
        }
        return props;
    }
}
