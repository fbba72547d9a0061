/*
 * Reads an image into an IIOImage from a location string, choosing among three sources: local
 * paths are read directly by ImageUtils, S3 locations are parsed as a URL and read from a stream
 * that AwsS3ObjectAccessor opens, and any other location is opened as a SessionURL. In every
 * branch, read failures are printed and the method returns null instead of throwing. All methods
 * are static and share no mutable state.
 */
package jpl.mipl.mars.viewer.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import jpl.mipl.io.ImageUtils;
import jpl.mipl.mars.viewer.awss3.AwsS3ObjectAccessor;
import jpl.mipl.mars.viewer.security.SessionURL;
import jpl.mipl.mars.viewer.security.SessionUrlResult;

public class IIOImageUtils {

	protected static boolean getAsRenderedImage = true;

	protected static final int DEFAULT_IMAGEUTIL_IMAGE_INDEX = 0;

	public static final boolean DEFAULT_USE_RENDERED_IMAGE = true;

	//////////////////////////////////////////////////////////////////////////////
	public static IIOImage getImage(String imageLocation) throws IOException {
		return getImage(imageLocation, DEFAULT_USE_RENDERED_IMAGE);
	}

	//////////////////////////////////////////////////////////////////////////////
	public static IIOImage getImage(String imageLocation, boolean useRenderedImage) throws IOException {
		IIOImage image = null;
		ImageUtils imageUtils = new ImageUtils();

		// Choose whether the image is read as a RenderedImage.
		imageUtils.setGetAsRenderedImage(useRenderedImage);
		// The local test comes first, then the S3 test; only a location matching neither is opened
		// as a session URL.
		if (FileResourceUtils.isLocal(imageLocation)) {
			try{
				image = imageUtils.fullRead(imageLocation);
			} catch (IOException ioEx){
				ioEx.printStackTrace();
				return null;
			}
		} else if (FileResourceUtils.isRemoteAwsS3(imageLocation)){
			URL s3Url = null;
			try{
				s3Url = new URL(imageLocation);
				return getS3Image(s3Url);
			} catch (MalformedURLException muEx){
				muEx.printStackTrace();
				return null;
			}
		} else {
			SessionURL sesUrl = new SessionURL(imageLocation);
			try{
				SessionUrlResult result = sesUrl.open();
				// On an unsuccessful result the image stays null, so the caller gets null after
				// the result code is printed.
				if (result.isSuccessful()) {
					InputStream is = result.getStream();
					image = imageUtils.fullRead(is);
					is.close();
				}
				 else {
					System.err.println("Could not retrieve label for '"+imageLocation+"'.  Reason: "+result.getResultCodeStr());
				}
			} catch (IOException ioEx){
				ioEx.printStackTrace();
				return null;
			}
		} // end else remote.

		return image;
	} // end getImage method.


	/**
	 * Returns null when either building the accessor or opening its stream fails; both errors are
	 * printed, not thrown.
	 */
	public static InputStream loadAmazonS3ImageStream(URL s3Location){
		String fileLocationStr = s3Location.toString();
		InputStream stream = null;
		AwsS3ObjectAccessor client = null;
		try{
			client = new AwsS3ObjectAccessor(fileLocationStr);
		} catch (Exception ex) {ex.printStackTrace();}

		try{
			if (client != null){
				stream = client.openStream();
			}
		} catch (Exception ex) {ex.printStackTrace();}
		return stream;
	}

	//////////////////////////////////////////////////////////////////////////////
	public static IIOImage getS3Image(URL s3Location){
		IIOImage iioImage = null;
		String fileLocationStr = s3Location.toString();
		InputStream stream = loadAmazonS3ImageStream(s3Location);
		if (stream != null){
			ImageUtils imUtil = new ImageUtils();
			imUtil.setGetAsRenderedImage(DEFAULT_USE_RENDERED_IMAGE);
			imUtil.setImageIndex(DEFAULT_IMAGEUTIL_IMAGE_INDEX);
			String parentLocation = FileResourceUtils.getParentname(fileLocationStr);
			imUtil.setFilePath(parentLocation);
			ImageInputStream imageInputStream = null;
			try{
				// ImageIO returns null here when no image input stream can wrap the source, and a
				// failure also sets null; either case falls back to reading the raw stream.
				imageInputStream = ImageIO.createImageInputStream(stream);
			} catch (IOException ioEx) {imageInputStream = null;}
			if (imageInputStream != null){
				try{
					iioImage = imUtil.fullRead(imageInputStream);
				} catch (IOException e) {iioImage = null;}
				finally {
					// Closed whether or not the read succeeded; errors on close are ignored.
					try{ imageInputStream.close(); } catch (IOException e) {}
				}
			} else {
				try{
					iioImage = imUtil.fullRead(stream);
				} catch (IOException e) {iioImage = null;}
			}
			// The underlying stream is closed after either read path.
			try{ stream.close(); } catch (IOException e) {}
		}
		return iioImage;
	} // end getS3Image method.

} // end IIOImageUtils class
