package jpl.mipl.mars.viewer.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class FileResourceUtils {
  public static final int SAVE_FILE_MAX_CHECK_ITERATIONS = 100;

  protected static String AWS_SW_AMAZON_URL_PATH = "amazonaws.com";
  protected static String AWS_SW_S3_URL_PATH = "s3";

  /**
   * Returns true for local file URLs and for jar URLs pointing to a
   * local archive.
   */
  public static boolean isLocal(URL url) {
    if (true == isLocalFile(url)) {
      return true;
    }

    String protocol = url.getProtocol();

    if ("jar" .equalsIgnoreCase(protocol)) {
      String path = url.getPath();


      int emIdx = path.lastIndexOf('!');
      String subUrlString = emIdx == -1 ? path : path.substring(0, emIdx);
      try {
        URL subUrl = new URL(subUrlString);
        return isLocal(subUrl);
      }
      catch (MalformedURLException mfu) {
        return false;
      }
    }

    return false;
  }

  public static boolean isLocalFile(URL url) {
    String scheme = url.getProtocol();

    // TODO Conditionalize/abstract localhost usage?
    if ("file" .equalsIgnoreCase(scheme) && !hasHost(url)) {
      return (true);
    }

    return (false);
  }

  public static boolean hasHost(URL url) {
    String host = url.getHost();
    if (host != null && !"" .equals(host)) {
      return (true);
    }

    return (false);
  }

  /**
   * Creates a URL by resolving relativeUrl against baseUrl.
   * @return the resolved URL
   */
  public static URL createURL(URL baseUrl, String relativeUrl)
          throws MalformedURLException {
    return (new URL(baseUrl, relativeUrl));
  }

  public static boolean isLocal(String path) {
    if (path == null || path.equals("")) {
      return (false);
    }

    File file = null;
    try {
      file = new File(path);
      if (file.exists() == true) {
        return (true);
      }
    }
    catch (Exception ex) {
    }

    URL url = null;
    try {
      url = new URL(path);
    }
    catch (MalformedURLException muEx) {
      return (false);
    }

    return (isLocal(url));
  }

  public static boolean isRemote(String path) {
    if (path == null || path.equals("")) {
      return (false);
    }

    URL url = null;
    try {
      url = new URL(path);
    }
    catch (MalformedURLException muEx) {
      return (false);
    }

    if (isLocal(url) == true) {
      return (false);
    }

    return (true);
  }

  public static boolean isRemoteAwsS3(String path) {
    // Check if it is a remote path, then check if both
    // amazon URL and S3 are part of the URL
    if (isRemote(path) == true) {
      if (path.contains(AWS_SW_AMAZON_URL_PATH) == true &&
              path.contains(AWS_SW_S3_URL_PATH) == true) {
        return (true);
      }
    }
    else {
      return (false);
    }

    return (false);
  }

  public static boolean isRemoteAwsS3(URL url) {
    String urlStr = url.toString();
    return (isRemoteAwsS3(urlStr));
  }

  /**
   * Checks whether a file or URL resource specified
   * by the location actually exists.
   *
   * @return If location exists, returns true, else false.
   */
  public static boolean resourceExists(String location) {
    boolean exists = false;

    if (isLocal(location) == true) {
      exists = fileExists(location);
    }
    else {
      exists = urlExists(location);
    }

    return (exists);
  }

  protected static boolean fileExists(String location) {
    boolean exists = false;

    try {
      File f = new File(location);

      if (f.exists() == true) {
        exists = true;
      }
    }
    catch (Exception ex) {
      exists = false;
    }

    return (exists);
  }

  // Remote locations are not checked; they are always assumed to exist.
  protected static boolean urlExists(String location) {
    return true;
  }

  public static String getBasename(String location) {
    int index = -1;
    if (isLocal(location) == true) {
      index = location.lastIndexOf(File.separator);
    }
    else {
      index = location.lastIndexOf("/");
    }

    if (index != -1) {
      return (location.substring(index + 1));
    }

    return (location);
  }

  /**  Return the string of the parent of the file or URL, including the
       trailing separator.  For example "foo/bar/" for "foo/bar/zod".
   *
   * @param location - the string of a file or URL
   * @return the parent of the file or URL, or location if it has no parent.
   *
   * @see java.io.File.getParent
   */
  public static String getParentname(String location) {
    int index = -1;
    if (isLocal(location) == true) {
      index = location.lastIndexOf(File.separator);
    }
    else {
      index = location.lastIndexOf("/");
    }
    if (index != -1) {
      return (location.substring(0, index+1));
    }

    return (location);
  }

  public static String removeExtension(String location) {
    int index = location.lastIndexOf(".");
    if (index != -1) {
      return (location.substring(0, index));
    }

    return (location);
  }


   /** Returns the extension of the location string following
       the last ".".
   * @param location string of a file or URL
   * @return a string of the extension, or null if there is none.
   */

public static String getExtension(String location)
{
    final int lastdot = location.lastIndexOf('.');

    if (lastdot != -1 && lastdot < location.length()-1)
      return location.substring(lastdot+1);
    else
        return null;
}

  public static String getFullpath(String location) {
    String path = location;
    if (isLocal(location) == true) {
      File f = new File(location);

      try {
        path = f.getCanonicalPath();
      }
      catch (Exception ex) {
        path = location;
      }
    }
    else {
      try {
        URL url = new URL(location);
        path = url.toExternalForm();
      }
      catch (Exception ex) {
        path = location;
      }
    }

    return (path);
  }

  public static long getModificationTime(String location) {
    long modTime = -1;

    if (isLocal(location) == true) {
      File f = new File(location);

      try {
        if (f.exists() == true) {
          modTime = f.lastModified();
        }
      }
      catch (Exception ex) {
        modTime = -1;
      }
    }
    else {
      FileResourceMetadataCache metadataCache = FileResourceMetadataCache.getInstance();
      modTime = metadataCache.getModificationTime(location);
    }

    return (modTime);
  }

  /**
   * Returns a file in the given directory, named after the given file
   * with the suggested extension, that does not exist yet.
   */
  public static File getSuggestedSaveFile(String filename, File directory,
                                          String suggestedExten) {

    String basename = getBasename(filename);
    if (basename == null) {
      return (null);
    }

    String rootname = removeExtension(basename);
    if (rootname == null) {
      return (null);
    }

    String suggestedName = rootname + "." + suggestedExten;
    String suggestedPath =
            directory.getAbsolutePath() + File.separator + suggestedName;
    File suggestedFile = new File(suggestedPath);

    // Increment a counter till unique file name found; after the
    // maximum number of checks the current time is used instead.
    long index = 0;
    while (suggestedFile.exists()) {
      index++;

      if (index > SAVE_FILE_MAX_CHECK_ITERATIONS) {
        index = System.currentTimeMillis();
      }

      suggestedName = rootname + "_Copy" + index + "." +
              suggestedExten;
      suggestedPath =
              directory.getAbsolutePath() + File.separator + suggestedName;
      suggestedFile = new File(suggestedPath);
    }

    return (suggestedFile);
  }

  public static File createTempDirectory(String directoryName) throws IOException {
    // a tmp filename
    File tempFile = File.createTempFile("mesh", directoryName);

    // delete the tmp filename
    if (!tempFile.delete()) {
      throw new IOException(
              "Could not delete temp file: " +
                      tempFile.getAbsolutePath());
    }

    // create the tmp filename as a directory
    if (!tempFile.mkdir()) {
      throw new IOException(
              "Could not create temp directory: " +
                      tempFile.getAbsolutePath());
    }

    return (tempFile);
  }
}
