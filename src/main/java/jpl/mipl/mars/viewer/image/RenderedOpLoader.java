package jpl.mipl.mars.viewer.image;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.stream.FileCacheImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.TiledImage;

import jpl.mipl.io.ImageUtils;
import jpl.mipl.mars.viewer.security.CredentialManager;
import jpl.mipl.mars.viewer.security.SessionCredential;
import jpl.mipl.mars.viewer.security.SessionURL;
import jpl.mipl.mars.viewer.security.SessionUrlResult;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.IIOImageUtils;

/***
 * <p>
 * RenderedOpLoader loads an image file and converts it to a RenderedOp so JAI
 * ops can act on the loaded image. Local files can be loaded either through
 * the JAI Image I/O plugin ("imageread", value 1) or through the JAI codec
 * ("fileload", value 2). The default is the plugin, and can be overridden by
 * the system property miv.imageloader.use ("plugin" or "codec").
 * </p>
 * <p>
 * ImageUtils is tried first so the extra metadata is available; the JAI
 * operators are used as fallback.
 * </p>
 */
public class RenderedOpLoader {

	/**
	 * Use ImageUtils to read the image as a RenderedImage before falling back
	 * to the JAI operators.
	 */
	protected static boolean getAsRenderedImage = true;

	/**
	 * System property enables logic to dump the server stream to a display (console) 
	 * for debug purposes..
	 */
	protected static boolean DUMP_STREAM_AND_EXIT = false;

	public static final String PROPERTY_USE_OPTION = "miv.imageloader.use";
	public static final String PROPERTY_VALUE_PLUGIN = "plugin";
	public static final String PROPERTY_VALUE_CODEC = "codec";

	public static final int USE_PLUGINS = 1;
	public static final int USE_CODECS = 2;

	protected static final int DEFAULT_IMAGEUTIL_IMAGE_INDEX = 0;
	
	protected static final int NOMINAL_TIZE_SIZE = 256;
	
	/**
	 * Enables manual tiling of loaded images.
	 */
	protected static final boolean AUTO_TILE_IMAGES = true;
	
	/**
	 * Maximum number of reattempts on image load failure.
	 */
	protected static final int REATTEMPT_MAX = 1;
	
	private static int DEFAULT_USE = USE_PLUGINS;

	/**
	 * Whether a session URL is used to open resources when a credential is set.
	 */
	public static final boolean USE_SESSION_URL = true;

	static {
		// Runs once at class load, so a later change to the system properties has no effect unless
		// checkForDefaultUseOverride is called again.
		checkForDefaultUseOverride();
	}
	
	protected static void checkForDefaultUseOverride() {
		String propValue = System
				.getProperty(RenderedOpLoader.PROPERTY_USE_OPTION);
		if (propValue != null) {
			// Values other than "plugin" or "codec" (any case) leave DEFAULT_USE at USE_PLUGINS.
			if (propValue.equalsIgnoreCase(PROPERTY_VALUE_PLUGIN)) {
				DEFAULT_USE = USE_PLUGINS;
			}
			else if (propValue.equalsIgnoreCase(PROPERTY_VALUE_CODEC)) {
				DEFAULT_USE = USE_CODECS;
			}
		}
		
		// Debug option: dump the content stream to the console and exit.
		propValue = System.getProperty("miv.imageloader.dumpstream.enabled");
		// Boolean.parseBoolean accepts only "true" ignoring case, so any other value leaves the
		// dump disabled.
		if (propValue != null && Boolean.parseBoolean(propValue)) {
			DUMP_STREAM_AND_EXIT = true;
		}
	}

	/**
	 * Only static methods; no instances.
	 */
	private RenderedOpLoader() {
	}
	/**
	 * Loads a local image file as a RenderedOp, using either the plugin or
	 * the codec scheme.
	 * 
	 * @param filepath
	 * @param useOption
	 * @return
	 */
	protected static RenderedOp loadImageFile(String filepath, int useOption) {
		RenderedOp image = null;

		File file = new File(filepath);
		// A missing or unreadable file, or a useOption other than 1 or 2, returns null.
		if (file.canRead()) {

			if (useOption == USE_PLUGINS) {

				if (getAsRenderedImage) {
					ImageUtils imUtil = new ImageUtils();
					imUtil.setGetAsRenderedImage(getAsRenderedImage);
					imUtil.setImageIndex(DEFAULT_IMAGEUTIL_IMAGE_INDEX);
					try {
						IIOImage iioImage = imUtil.fullRead(filepath);
						RenderedImage ri = iioImage.getRenderedImage();
						RenderedOp ndOp = wrapInRenderedOp(ri);
						image = ndOp;
					} catch (IOException e) {
						image = null;
					}
				}
				// fall back to the JAI imageread operator.
				if (image == null) {
					ParameterBlockJAI loadPB = new ParameterBlockJAI("imageread");
					loadPB.setParameter("input", filepath);
					image = JAI.create("imageread", loadPB);
				}
			} else if (useOption == USE_CODECS) {
				// use alternate codec-based file load operator.
				ParameterBlockJAI loadPB = new ParameterBlockJAI("fileload");
				loadPB.setParameter("filename", filepath);
				image = JAI.create("fileload", loadPB);
			}

		}
		return image;
	}

	/**
	 * Wraps a RenderedImage in a RenderedOp using the JAI "null" operator.
	 * @param renderedImage Rendered Image, source data
	 * @return RenderedOp wrapping the rendered image.
	 */
	protected static RenderedOp wrapInRenderedOp(RenderedImage renderedImage) {
		RenderedOp ro = null;

		// The "null" operator passes its source through unchanged. It only gives the image a
		// RenderedOp node for later JAI ops.
		ParameterBlockJAI nullOpPB = new ParameterBlockJAI("null");
		nullOpPB.setSource(renderedImage, 0);
		ro = JAI.create("null", nullOpPB);
		
		return ro;
	}
	
	/**
	 * Wraps rendered image in a tiledimage marked-up instance
	 * if deemed appropriate. 
	 * @param image
	 * @return
	 */
	protected static RenderedImage wrapInTiledImage(RenderedImage image) {
		// Check if we need to add a tiling op to the chain....
		int imageHeight = image.getHeight();
		int imageWidth = image.getWidth();
		int tileHeight = image.getTileHeight();
		int tileWidth = image.getTileWidth();
		boolean forceTiling = (tileHeight == 1 || tileWidth == 1)
				&& (imageHeight > 1 && imageWidth > 1);
		
		RenderedImage renderedOpTarget = null;
		
		// tiling is always applied
		forceTiling = true;
		
		RenderedImage output;
		if (forceTiling) {
			// Tiles are always square at this size, whatever the source tiling. A 1000 x 700 image
			// gives a 4 x 3 grid of 256 x 256 tiles, with the right and bottom tiles partly
			// outside the image.
			int tileSize = NOMINAL_TIZE_SIZE;
			Dimension tileDim = new Dimension(tileSize, tileSize);
			TiledImage ti = new TiledImage(image, tileDim.width, tileDim.height);
			output = (RenderedImage) ti;
		}
		else {
			output = image;
		}
		return output;
	}
	
	protected static RenderedOp wrapInTiledRenderedOp (RenderedImage image) {
		
		RenderedImage tiledImage = null;
		RenderedOp renderedOpImage = null;
		// A null image gives a null result.
		if (image != null) {
			tiledImage = wrapInTiledImage (image);
		}
		if (tiledImage != null) {
			renderedOpImage = wrapInRenderedOp (tiledImage);
		}
		return (renderedOpImage);
	}

	/**
	 * Load image from remote URL
	 * 
	 * @param fileLocation
	 * @param useOption
	 * @return
	 */
	protected static RenderedOp loadImage(URL fileLocation,
			int useOption) {
		RenderedOp image = null;

		if (fileLocation != null) {
			// First step, load iff remote aws s3 url, by file resource util.
			if (FileResourceUtils.isRemoteAwsS3(fileLocation)) {
				image = loadAmazonS3Image(fileLocation);
			}

			// next, open session image using plugins
			if (image == null) {
				// Every non-S3 URL is read here, and so is an S3 URL whose S3 load returned null.
				image = loadSessionImage (fileLocation);
			}

			// next, open image using the JAI url operator
			if(image == null) {
				ParameterBlockJAI loadPB = new ParameterBlockJAI("url");
				loadPB.setParameter("URL", fileLocation);
				image = JAI.create("url", loadPB);
			}
		}
		return image;
	}

	/**
	 * Loads AWS S3 image, first through ImageUtils, then through the JAI
	 * imageread operator.
	 * @param s3Location
	 * @return
	 */
	protected static RenderedOp loadAmazonS3Image (URL s3Location) {
		String fileLocationStr = s3Location.toString();

		InputStream stream;

		RenderedOp image = null;
		
		Object jaiImagereadInput = null;
		


		stream = IIOImageUtils.loadAmazonS3ImageStream(s3Location);
		jaiImagereadInput = stream;

		if (stream != null) {
			// With the debug flag set, the stream is printed and the JVM exits with status 1. No
			// image is ever returned in that mode.
			if (DUMP_STREAM_AND_EXIT) {
				System.out
						.println("HEY!! Property miv.imageloader.dumpstream.enabled was enabled!");

				dumpStream(stream, s3Location.toString(), 100);

				System.out
						.println("As part of dump stream, we are quiting....now!");

				System.exit(1);
			}
		}

		if (stream != null) {
			ImageInputStream imageInputStream = null;
			if (getAsRenderedImage) {
				try {
					imageInputStream = ImageIO
							.createImageInputStream(stream);
				} catch (IOException ioEx) {
					imageInputStream = null;
				}
				if (imageInputStream != null) {
					ImageUtils imUtil = new ImageUtils();
					imUtil.setGetAsRenderedImage(getAsRenderedImage);
					imUtil.setImageIndex(DEFAULT_IMAGEUTIL_IMAGE_INDEX);
					String parentLocation = FileResourceUtils
							.getParentname(fileLocationStr);
					imUtil.setFilePath(parentLocation);
					IIOImage iioImage = null;
					try {
						iioImage = imUtil
								.fullRead(imageInputStream);
						if (iioImage != null) {
							RenderedImage ri = iioImage.getRenderedImage();
							RenderedOp ndOp = wrapInRenderedOp (ri);
							image = ndOp;
						}
					} catch (IOException e) {
						image = null;
					}
				}
			}
			if (image != null) {
				return image;
			} else {
				ImageInputStream cacheStream = null;
				try {
					if (imageInputStream != null) {
						// The wrapper has already consumed bytes from the underlying InputStream,
						// so the same wrapper is rewound to the start and reused. A fresh stream
						// over the raw input would miss the bytes already read.
						imageInputStream.seek(0);
						cacheStream = imageInputStream;
					} else {
						// Without a wrapper, the raw InputStream is cached in a temp file (null
						// selects the default temp directory) so that imageread gets a seekable
						// stream.
						cacheStream = new FileCacheImageInputStream (stream, null);
					}
					jaiImagereadInput = cacheStream;
				} catch (IOException ioex) {
					ioex.printStackTrace();
					cacheStream = null;
				}
				// jaiImagereadInput still holds the raw InputStream if caching failed, so
				// imageread is attempted with that instead of being skipped.
				if (jaiImagereadInput != null) {
					ParameterBlockJAI loadPB = new ParameterBlockJAI("imageread");
					loadPB.setParameter("input", jaiImagereadInput);
					image = JAI.create("imageread", loadPB);
				}
			}
		}
		return image;
	}
	/**
	 * Loads image from session-authenticated url. 
	 * @param fileLocation
	 * @return
	 */
	protected static RenderedOp loadSessionImage(URL fileLocation) {
		return loadSessionImagePlugin (fileLocation);
	}
	
	protected static RenderedOp loadSessionImagePlugin(URL fileLocation) {
		String fileLocationStr = fileLocation.toString();

		InputStream stream;

		RenderedOp image = null;
		
		Object jaiImagereadInput = null;
		
		SessionCredential credential = CredentialManager.getManager()
				.getCredential();

		// Determine if we have an auth token, if so, we'll attempt this via
		// stream and pass to Image I/O.
		if (credential != null && credential.isSet()) {
			fileLocationStr = fileLocation.toString();
			SessionURL sesUrl = new SessionURL(fileLocationStr);
			SessionUrlResult result = null;
			try {
				result = sesUrl.open(credential);

				// This RuntimeException is not an IOException, so it is not caught below. A failed
				// authenticated request propagates out of loadImage without trying the JAI url
				// operator.
				if (!result.isSuccessful()) {
					String errorCode = result.getResultCodeStr();
					throw new RuntimeException(
							"Could not retrieve resource "
									+ fileLocationStr + ". Cause: "
									+ errorCode);
				}
				stream = result.getStream();
			} catch (IOException ioEx) {
				// An I/O failure while opening the session URL yields a null stream and a null
				// result, which lets loadImage fall back to the JAI url operator.
				ioEx.printStackTrace();
				stream = null;
			}
		} else {
			try {
				stream = fileLocation.openStream();
			} catch (IOException ioEx) {
				// Without a credential, a failed open throws instead of returning null, so the url
				// operator fallback is not reached.
				throw new RuntimeException("Could not open stream from URL "
						+ fileLocationStr + ". Cause: " + ioEx.getMessage());
			}

		}

		jaiImagereadInput = stream;
		
		if (stream != null) {
			if (DUMP_STREAM_AND_EXIT) {
				System.out
						.println("HEY!! Property miv.imageloader.dumpstream.enabled was enabled!");

				dumpStream(stream, fileLocation.toString(), 100);

				System.out
						.println("As part of dump stream, we are quiting....now!");

				System.exit(1);
			}
		}
		if (stream != null) {
			ImageInputStream imageInputStream = null;
			if (getAsRenderedImage) {
				try {
					imageInputStream = ImageIO
							.createImageInputStream(stream);
				} catch (IOException ioEx) {
					imageInputStream = null;
				}
				if (imageInputStream != null) {
					ImageUtils imUtil = new ImageUtils();
					imUtil.setGetAsRenderedImage(getAsRenderedImage);
					imUtil.setImageIndex(DEFAULT_IMAGEUTIL_IMAGE_INDEX);
					String parentLocation = FileResourceUtils
							.getParentname(fileLocationStr);
					imUtil.setFilePath(parentLocation);

					IIOImage iioImage = null;
					try {
						iioImage = imUtil
								.fullRead(imageInputStream);
						if (iioImage != null) {
							RenderedImage ri = iioImage.getRenderedImage();
							RenderedOp ndOp = wrapInRenderedOp (ri);
							image = ndOp;
						}
					} catch (IOException e) {
						image = null;
					}
				}
			}
			// if deemed successful, bypass codec read attempt...
			if (image != null) {
				return image;
			} else {
				ImageInputStream cacheStream = null;
				try {
					if (imageInputStream != null) {
						// Rewinds the wrapper that ImageUtils partly read. Its bytes are no longer
						// in the InputStream, so the wrapper must be reused rather than replaced.
						imageInputStream.seek(0);
						cacheStream = imageInputStream;
					} else {
						cacheStream = new FileCacheImageInputStream (stream, null);
					}
					jaiImagereadInput = cacheStream;
				} catch (IOException ioex) {
					ioex.printStackTrace();
					cacheStream = null;
				}
				// If building the cache stream failed, this still holds the raw InputStream from
				// above.
				if (jaiImagereadInput != null) {
					ParameterBlockJAI loadPB = new ParameterBlockJAI("imageread");
					loadPB.setParameter("input", jaiImagereadInput);
					image = JAI.create("imageread", loadPB);
				}
			}
		}
		return image;
	}
	
	public static RenderedOp loadImage(String filepath) {
		RenderedOp image = null;

		image = loadImage(filepath, DEFAULT_USE);
		
		return image;
	}

	
	protected static void printImageInfo(RenderedOp image) {
		Rectangle imageBounds = image.getBounds();
		int tileHeight = image.getTileHeight();
		int tileWidth = image.getTileWidth();
		
		System.out.println("RenderedOpLoader: Image bounds = [" 
				+ imageBounds.width + " x " + imageBounds.height 
				+ "]");
		System.out.println("RenderedOpLoader: Tile  bounds = [" 
				+ tileWidth + " x " + tileHeight 
				+ "]");
	}

	public static RenderedOp loadImage(String filepath, int mode) {
		RenderedOp loadedImage = null;

		RenderedOp finalImage = null;

		// The mode only selects the local reader. Remote loads follow the S3, session and url
		// operator order regardless of mode.
		if (FileResourceUtils.isLocal(filepath)) {
			loadedImage = loadImageFile(filepath, mode);
		} else {
			// Open remote path as URL
			URL url = null;
			try {
				// A malformed URL leaves url null, so loadImage(URL, int) returns null and the
				// caller gets null rather than an exception.
				url = new URL(filepath);
			} catch (Exception ex) {
				url = null;
			}
			loadedImage = loadImage(url, mode);
		}
		if (loadedImage != null) {
			finalImage = loadedImage;
		}

		return (finalImage);
	}

	protected static RenderedOp loadImageFile(String filepath) {
		return loadImageFile(filepath, DEFAULT_USE);
	}
	
	/**
	 * Utility method only, general code should not call this directly.
	 * Instead use loadImage.
	 * @param is InputStream.
	 * @param source URL.path() or similar info about the stream source.
	 * @param lineCt Number of lines to dump to stdout console
	 * (all lines if not positive).
	 * 
	 * DEBUG: ONLY
	 */
	public static void dumpStream (InputStream is, String source, int lineCt) {
		// A non-positive count means print every line.
		if (lineCt <= 0) lineCt = Integer.MAX_VALUE;
		try {
			System.out.println("DEBUG:: Dumping first " + lineCt + " lines from " + source);

			String line;
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			// Reading consumes the stream, so it cannot be used for loading afterwards.
			while ((line = in.readLine()) != null && lineCt > 0) {
				System.out.println(line);
				lineCt--;
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
			System.exit(1);
		}
		
	}
	
	/**
	 * Utility method only, general code should not call this directly.
	 * Instead use loadImage.
	 * @param is InputStream.
	 * @param source URL.path() or similar info about the stream source.
	 * @return true if the content was written to a temp file.
	 *  
	 * DEBUG: ONLY
	 */
	protected static boolean dumpStreamToTempFile (InputStream is, String source) {
		boolean success = false;

		FileOutputStream fos = null;
		
		try {
			// The temp file is not deleted here. Its path is printed so the content can be
			// inspected.
			Path tempPath = Files.createTempFile("marsview_image_dump", ".bin");
			System.out.println("DEBUG:: Dumping content from " + source);
			System.out.println("DEBUG:: ...to temp file : " + tempPath);

			File tempFile = tempPath.toFile();
			ReadableByteChannel rbc = Channels.newChannel(is);
			fos = new FileOutputStream(tempFile);
			// A count of Long.MAX_VALUE copies until the input reaches end of stream.
			fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
			success = true;
		} catch (Exception ex) {
			success = false;
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioex) {
					// Absorb error
				}
			}
		}
		
		return success;
	}
}
