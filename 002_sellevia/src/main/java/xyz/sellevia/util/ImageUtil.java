package xyz.sellevia.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

/**
 * Image-related utility methods
 */
public final class ImageUtil {
	/**
	 * One tracker is shared by all images, and every image uses ID 0, so a wait also covers any
	 * other images being tracked at that moment.
	 */
	private static final MediaTracker tracker = new MediaTracker(new TrackerComponent());
	/**
	 * Waits until the image is fully loaded
	 *
	 * @return the passed reference to `image' on success; NULL on failure
	 */
	public static Image awaitImage(Image image) {
		if (image != null)
			{
			tracker.addImage(image, 0);
			try {
				// A timeout of 0 means waiting with no time limit.
				tracker.waitForID(0, 0);
				}
			catch (InterruptedException exception)
				{
				// The image is removed on interrupt too, so the shared tracker does not keep
				// holding it.
				tracker.removeImage(image, 0);
				return null;
				}
			tracker.removeImage(image, 0);
			}
		return image;
		}
	/**
	 * Loads an Image object from a file
	 * 
	 * @param path the full path to a local file (absolute or relative)
	 * 
	 * @return a fully-loaded Image object on success; NULL on failure
	 */
	public static Image loadImage(String path) {
		Image image = awaitImage(Toolkit.getDefaultToolkit().createImage(path));
		// A negative width after loading means the toolkit could not decode the image. Then
		// ImageIO is tried, which gives null when no reader fits or it throws.
		if (image == null || image.getWidth(null) < 0)
			{
			// else may be a known third-party format
			try {
				image = ImageIO.read(new File(path));
				}
			catch (Throwable e) {
				image = null;
				}
			}
		return image;
		}
	/** @see loadImage(String) */
	public static Image loadImage(File file) {
		Image image = awaitImage(Toolkit.getDefaultToolkit().createImage(file.getPath()));
		if (image == null || image.getWidth(null) < 0)
			{
			// try 3rd-party loaders in case this is an unsupported format:
			try {
				image = ImageIO.read(file);
				}
			catch (Throwable e) {
				image = null;
				}
			}
		return image;
		}
	public static Image loadImage(URL url) {
		Image image = awaitImage(Toolkit.getDefaultToolkit().createImage(url));
		if (image == null || image.getWidth(null) < 0)
			{
			// try 3rd-party loaders in case this is an unsupported format:
			try {
				image = ImageIO.read(url);
				}
			catch (Throwable e) {
				image = null;
				}
			}
		return image;
		}
	public static Image loadImage(byte[] data) {
		Image image = awaitImage(Toolkit.getDefaultToolkit().createImage(data));
		if (image == null || image.getWidth(null) < 0)
			{
			// try 3rd-party loaders in case this is an unsupported format:
			try (InputStream in = new ByteArrayInputStream(data))
				{
				image = ImageIO.read(in);
				}
			catch (Throwable e) {
				image = null;
				}
			}
		return image;
		}
	/**
	 * Obtains the full-resolution size of an image.
	 * 
	 * @param image the Image object to compute the size of (may be NULL)
	 * 
	 * @return a fully-populated Dimension object
	 */
	public static Dimension getImageSize(Image image) {
		Dimension dm;
		if (image != null)
			{
			int width;
			// A negative width means the image is not loaded yet, so wait for it before reading
			// width and height.
			if ((width = image.getWidth(null)) < 0)
				{
				awaitImage(image);
				width = image.getWidth(null);
				}
			dm = new Dimension(width, image.getHeight(null));
			}
		else
			dm = new Dimension(0, 0);
		return dm;
		}
	/**
	 * Scales a dimension set to specified aspect ratio.
	 * 
	 * @param dm      the Dimension object to initialize (may be NULL in which case a new object is allocated)
	 * @param width   desired width
	 * @param height  desired height
	 * 
	 * @return scaled width and height adjusted to integers
	 */
	public static Dimension scaleDimension(Dimension dm, float width, float height) {
		// Truncates the smaller side to an int and derives the other side from the same ratio,
		// never letting it exceed the request. For 10.5 x 21: sw=10, sh=round(10*21/10.5)=20. If
		// the smaller side truncates to 0 or below, both sides are simply truncated.
		int sw, sh;
		if (width < height)
			{
			if ((sw = (int)width) > 0)
				{
				if ((sh = MathUtil.round(sw * height / width)) > height)
					sh--;
				}
			else
				sh = (int)height;
			}
		else
			{
			if ((sh = (int)height) > 0)
				{
				if ((sw = MathUtil.round(sh * width / height)) > width)
					sw--;
				}
			else
				sw = (int)width;
			}
		if (dm != null)
			{
			dm.width = sw;
			dm.height = sh;
			}
		else
			dm = new Dimension(sw, sh);
		return dm;
		}
	/**
	 * Creates a hash out of an image.
	 * 
	 * @param md an initialized instance of MessageDigest
	 * @param image the image to hash
	 * 
	 * @return a hex string representing the digest, computed from the supplied image
	 */
	public static String hashImage(MessageDigest md, Image image) {
		if (md != null && image != null)
			{
			int width;
			if ((width = image.getWidth(null)) < 0)
				{
				awaitImage(image);
				width = image.getWidth(null);
				}
			int height = image.getHeight(null);
			BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			WritableRaster raster = buffer.getRaster();
			Graphics2D g2 = buffer.createGraphics();
			// A fully transparent background means pixels the image does not cover always hash as
			// 0x00FFFFFF.
			g2.setBackground(new Color(0x00FFFFFF, true));
			g2.clearRect(0, 0, width, height);
			g2.drawImage(image, 0, 0, null);
			int[] pixel = new int[width];
			byte[] abuf = new byte[width << 2];
			// Rows go bottom to top and pixels right to left, each written as 4 bytes with the low
			// byte first. Changing this order changes every hash.
			for (int y = height; --y >= 0; )
				{
				pixel = (int[])raster.getDataElements(0, y, width, 1, pixel);
				int offset = 0;
				for (int x = width; --x >= 0; )
					{
					int pixelx = pixel[x];
					abuf[offset++] = (byte)pixelx;
					abuf[offset++] = (byte)(pixelx >> 8);
					abuf[offset++] = (byte)(pixelx >> 16);
					abuf[offset++] = (byte)(pixelx >>> 24);
					}
				md.update(abuf);
				}
			// digest() resets the MessageDigest, so the caller can reuse it.
			return MathUtil.toHex(md.digest());
			}
		return null;
		}
	}
