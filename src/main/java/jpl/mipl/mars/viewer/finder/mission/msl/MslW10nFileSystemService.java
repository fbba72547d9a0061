/*
 * Lists the files in one remote directory through a w10n service that answers with JSON, and
 * builds the directory URLs to list for EDR and RDR image products of a sol and instrument.
 * queryFiles makes sure the request asks for JSON. readJsonFromUrl downloads and parses the
 * response. extractFileList joins the w10n identifier and path into a directory prefix and turns
 * each leaf into an EntryData. Each entry then becomes a FileResource whose location is the query
 * host plus that prefix and name.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nService;

import org.json.simple.parser.JSONParser;

public class MslW10nFileSystemService implements W10nService {

    /**
     * Keys read from the JSON listing: leaves holds the file entries, each with a name and an
     * attributes list whose first map carries mtime and size.
     */
    public static final String KEY_LEAVES = "leaves";
    public static final String KEY_NAME = "name";
    public static final String KEY_ATTRIBUTES = "attributes";
    public static final String KEY_MODIFIED = "mtime";
    public static final String KEY_SIZE = "size";

    /**
     * Keys of the w10n metadata list, whose entries are name/value maps; the values named
     * identifier and path together give the directory of the listed leaves.
     */
    public static final String KEY_W10N = "w10n";
    public static final String KEY_IDENTIFIER = "identifier";
    public static final String KEY_PATH = "path";
    public static final String KEY_VALUE = "value";

    protected URL url;
    /**
     * Pattern that mtime values must match; text that fails to parse gives a modification time of
     * 0.
     */
    protected String dateFormatStr = "yyyy-MM-dd HH:mm:ss";
    protected DateFormat dateFormat;

    /**
     * Directory names that form archive paths such as sol/<sol>/opgs/edr/<instrument>/; the search
     * service reuses them for its path queries.
     */
    protected static final String sol_dir = "sol";
    protected static final String opgs_dir = "opgs";
    protected static final String edr_dir = "edr";
    protected static final String rdr_dir = "rdr";

    public MslW10nFileSystemService(URL location) {
        url = location;
        initialize();
    }

    /**
     * SimpleDateFormat keeps state while parsing, so this one instance must not be used by several
     * threads at once.
     */
    protected void initialize() {

        dateFormat = new SimpleDateFormat(dateFormatStr);
    }

    /**
     * Returns one FileResource per named leaf. If the URL cannot be opened or its JSON cannot be
     * parsed, the list is empty. An IOException raised while reading after the connection opens
     * still reaches the caller.
     */
    @Override
    public List<FileResource> queryFiles(URL location) throws IOException {
        List<EntryData> entries = null;

        // ensure the query has output=json included
        String query = location.getQuery();
        URL queryURL = location;
        if ((query == null) || ( (! query.contains("output=json")) &&
                (! query.contains("output%3Djson")) )) {
            queryURL = new URL(location.toExternalForm() + ((query == null) ? "?" : "&") + "output=json");
        }

        Map<String, Object> jsonMap = readJsonFromUrl(queryURL);
        if (jsonMap != null) {
            entries = extractFileList(jsonMap);
        }

        List<FileResource> fullEntries = new ArrayList<FileResource>();
        if (entries != null) {
            Iterator<EntryData> it = entries.iterator();

            while (it.hasNext()) {
                EntryData curOld = it.next();
                FileResource curNew = new FileResource(curOld.name);
                curNew.setModificationTime(curOld.modified);
                curNew.setSize(curOld.size);

                // make a file path by getting base url from query url and then
                // using the relative location
                curNew.setLocation(this.getRealUrl(location, curOld.location));

                fullEntries.add(curNew);
            }

            return fullEntries;
        } else {
            return fullEntries;
        }
    }

    /**
     * Returns null, after a warning on standard error, when the stream cannot be opened. It also
     * returns null when parseJson rejects the text.
     */
    protected Map<String, Object> readJsonFromUrl(URL url) throws IOException {

        InputStream is = null;
        BufferedReader rd = null;
        Map<String, Object> jsonMap = null;

        try {
            is = url.openStream();  // throws an IOException
        } catch (IOException ioEx) {
            System.err.println("Warning: Could not read URL " + url.toExternalForm());
            is = null;
        }
        if (is == null) {
            // nothing to work with if can't read the URL
            return jsonMap;
        }

        try {
            rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String jsonText = readAll(rd);
            jsonMap = parseJson(jsonText);
            
        } finally {
            // Closing the reader also closes the stream it wraps; the stream is closed directly
            // only when the reader was never built.
            if (rd != null) {
                rd.close();
            } else if (is != null) {
                is.close();
            }
        }
        return jsonMap;
    }

    /**
     * Reads to end of input one char at a time; read() yields UTF-16 units, so characters outside
     * the basic plane survive as their surrogate pairs.
     */
    protected String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    /**
     * Returns null only for a null map; a map without a leaves list gives an empty list. Leaves
     * that are not maps or have no name are skipped.
     */
    protected List<EntryData> extractFileList(Map<String, Object> jsonMap) {
        List<EntryData> list = null;
        if (jsonMap != null) {
            list = new ArrayList<EntryData>();

            // find the path for items
            String path = getPathForItems(jsonMap);

            if (jsonMap.containsKey(KEY_LEAVES)) {
                Object val = jsonMap.get(KEY_LEAVES);
                if (val instanceof List) {
                    List leafList = (List) val;

                    Iterator leafIt = leafList.iterator();
                    while (leafIt.hasNext()) {
                        Object leafObj = leafIt.next();

                        if (leafObj instanceof Map) {
                            Map innerMap = (Map) leafObj;
                            EntryData filedata = loadFileData(innerMap);

                            if (filedata != null) {
                                // add the full path
                                filedata.location = path + filedata.name;
                                list.add(filedata);
                            }
                        }
                    }

                    return list;
                }

            }

        }
        return list;
    }

    /**
     * Returns null when the entry has no name. Only the first attribute map is read, and size and
     * modification time stay 0 when it is missing or its values do not parse.
     */
    protected EntryData loadFileData(Map map) {
        EntryData data = null;

        if (map.containsKey(KEY_NAME)) {
            Object innerVal = map.get(KEY_NAME);
            String nameStr = innerVal.toString();
            data = new EntryData();
            data.name = nameStr;

            if (map.containsKey(KEY_ATTRIBUTES)) {
                Object attrObj = map.get(KEY_ATTRIBUTES);
                if (attrObj instanceof List) {
                    List attrList = (List) attrObj;
                    if (!attrList.isEmpty()) {
                        Object innerObj = attrList.get(0);
                        if (innerObj instanceof Map) {
                            Map innerMap = (Map) innerObj;
                            if (innerMap.containsKey(KEY_MODIFIED)) {
                                String modStr = innerMap.get(KEY_MODIFIED).toString();
                                long modTime = parseModTime(modStr);
                                data.modified = modTime;
                            }
                            if (innerMap.containsKey(KEY_SIZE)) {
                                String sizeStr = innerMap.get(KEY_SIZE).toString();
                                long size = parseSize(sizeStr);
                                data.size = size;
                            }
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * Scans every metadata entry, and when a name repeats the last value wins. The result is
     * identifier followed by path, or whichever of the two exists alone, or null when neither is
     * present.
     */
    protected String getPathForItems(Map<String, Object> jsonMap) {
        // Get the relative location from within the w10n section - path and id values
        // combined
        String path = null;
        String pathA = null;
        String pathB = null;
        if (jsonMap.containsKey(KEY_W10N)) {
            Object w10nObj = jsonMap.get(KEY_W10N);
            if (w10nObj instanceof List) {

                List w10nList = (List) w10nObj;
                if (!w10nList.isEmpty()) {

                    Iterator it = w10nList.iterator();
                    boolean cont = true;
                    while (it.hasNext() && cont) {
                        Object w10nListObject = it.next();
                        if (w10nListObject instanceof Map) {
                            Map w10nListMap = (Map) w10nListObject;
                            if (w10nListMap.containsKey(KEY_NAME) && w10nListMap.containsKey(KEY_VALUE)) {
                                if (w10nListMap.get(KEY_NAME).toString().equals(KEY_IDENTIFIER)) {
                                    pathA = w10nListMap.get(KEY_VALUE).toString();
                                } else if (w10nListMap.get(KEY_NAME).toString().equals(KEY_PATH)) {
                                    pathB = w10nListMap.get(KEY_VALUE).toString();
                                }
                            }
                        }
                    }
                }
            }
        }
        if ((pathA != null) && (pathB != null)) {
            path = new String(pathA + pathB);
        } else if (pathA != null) {
            path = pathA;
        } else if (pathB != null) {
            path = pathB;
        }
        return path;
    }

    /**
     * Returns milliseconds since the epoch, reading the text in the JVM's default time zone, and 0
     * when parsing fails.
     */
    protected long parseModTime(String text) {
        long modTime = 0;
        Date date = null;
        try {
            date = dateFormat.parse(text);
        } catch (ParseException pEx) {
            date = null;
        }

        if (date != null) {
            modTime = date.getTime();
        }
        return modTime;
    }

    /**
     * Returns 0 for text that is not a decimal long, such as "12.5" or "4kB".
     */
    protected long parseSize(String text) {
        long size = 0;
        try {
            size = Long.parseLong(text);
        } catch (NumberFormatException nfEx) {
            size = 0;
        }
        return size;

    }

    /**
     * The container factory decides which Map and List classes the parser builds; a parse error is
     * printed to standard output and null is returned.
     */
    protected Map<String, Object> parseJson(String jsonText) {
        Map<String, Object> returnedJson = null;

        JSONParser parser = new JSONParser();
        MyContainerFactory containerFactory = new MyContainerFactory();

        try {
            returnedJson = (Map<String, Object>) parser.parse(jsonText, containerFactory);

        } catch (org.json.simple.parser.ParseException pe) {
            System.out.println(pe);
        }

        return returnedJson;
    }

    @Override
    public List<FileResource> queryFolders(URL location) throws IOException {
        List<FileResource> entries = null;
        return entries;
    }

    /**
     * Lists the files found under the single URL argument, one per line. Exits with status 2 when
     * the argument count is not one or any error occurs.
     */
    protected static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Expected a URL!");
            System.exit(2);
        }
        try {
            URL url = new URL(args[0]);
            MslW10nFileSystemService test = new MslW10nFileSystemService(null);
            List<FileResource> list = test.queryFiles(url);

            Iterator<FileResource> it = list.iterator();
            while (it.hasNext()) {
                String relLocation = it.next().toString();
                String result = relLocation;
                System.out.println(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(2);
        }
    }


    /**
     * One leaf as read from the JSON; location is the server-relative path that getRealUrl later
     * makes absolute.
     */
    class EntryData {
        String name;
        long size;
        long modified;
        String location;
    }

    public String getRealUrl(URL queryUrl, String resultLocation) throws MalformedURLException {
        // strip off the query from the queryUrl, and add resultLocation
        URL baseUrl = new URL(queryUrl.getProtocol(), queryUrl.getHost(), queryUrl.getPort(), "");
        String absLocation = baseUrl.toExternalForm() + resultLocation;
        return absLocation;

    }

    public URL[] getEdrQueryUrls(URL url, String sol, String[] instruments) {
        URL[] urlArray = new URL[0];
        String urlPrefix = url.toExternalForm();
        URL theUrl = null;
        List<URL> urlList = new ArrayList<URL>();

        String opgsEdr = "/" + opgs_dir + "/" + edr_dir + "/";
        for (int i = 0; i < instruments.length; i++) {
            String theUrlStr = urlPrefix + sol_dir + "/" + sol + opgsEdr + instruments[i] + "/";
            try {
                theUrl = new URL(theUrlStr);
            } catch (MalformedURLException muEx) {
                muEx.printStackTrace();
                theUrl = null;
            }
            if (theUrl != null) {
                urlList.add(theUrl);
            }
        }
        urlArray = urlList.toArray(urlArray);
        return urlArray;
    }

       public URL[] getRdrQueryUrls(URL url, URL fileUrl, String sol, String instrument, String pattern) {

        // Strip the last three path segments from the fileUrl
        String prefix = fileUrl.toExternalForm();
        for(int i = 0; i < 3; i++) {
            int index = prefix.lastIndexOf("/");
            prefix = prefix.substring(0,index);
        }

        URL[] searchBaseArray = new URL[0];
        try {
            // search both the EDR and the RDR dir for the given instrument
            searchBaseArray = new URL[2];
            searchBaseArray[0] = new URL(prefix + "/" + edr_dir + "/" + instrument + "/");
            searchBaseArray[1] = new URL(prefix + "/" + rdr_dir + "/" + instrument + "/");
        } catch(MalformedURLException muEx) {
            // A malformed URL yields an empty array rather than one holding a null.
            searchBaseArray = new URL[0];
        }
        return searchBaseArray;
    }

}
