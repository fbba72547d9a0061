/*
 * Finds image files through a w10n search endpoint instead of a directory listing. getEdrQueryUrls
 * and getRdrQueryUrls turn a sol and instruments into a single search URL whose query parameter
 * carries a base64-encoded boolean path query. queryFiles fetches that URL, reads the JSON result
 * list and makes each hit a FileResource located at the query host plus the hit's path. The query
 * URL is used exactly as given, so it must already ask for JSON output, as the URLs built here do.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nService;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MslW10nSearchService implements W10nService {



    /**
     * Keys of the search response: result holds the hits, each a map that may carry name, path,
     * mtime and size.
     */
    public static final String KEY_TOTAL = "total";

    public static final String KEY_RESULT = "result";
    public static final String KEY_NAME = "name";
    public static final String KEY_MODIFIED = "mtime";
    public static final String KEY_SIZE = "size";

    public static final String KEY_PATH = "path";

    protected URL url;
    protected String dateFormatStrA = "yyyy-MM-dd HH:mm:ss";
    protected String dateFormatStrB = "yyyy-MM-dd'T'HH:mm:ss";

    protected DateFormat dateFormatA;
    protected DateFormat dateFormatB;

    public MslW10nSearchService(URL location) {
        url = location;
        initialize();
    }

    protected void initialize() {

        dateFormatA = new SimpleDateFormat(dateFormatStrA);
        dateFormatB = new SimpleDateFormat(dateFormatStrB);
    }



    /**
     * Returns an empty list when the response cannot be parsed; an IOException from opening or
     * reading the URL reaches the caller.
     */
    @Override
    public List<FileResource> queryFiles(URL location) throws IOException {
        List<EntryData> entries = null;

        URL queryURL = location;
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
        }

        return fullEntries;
    }

    @Override
    public List<FileResource> queryFolders(URL location) throws IOException {
        List<FileResource> entries = null;
        return entries;
    }

    /**
     * A failure to open the URL propagates as an IOException; invalid JSON makes this return null.
     */
    protected Map<String, Object> readJsonFromUrl(URL url) throws IOException {

        InputStream is = null;
        BufferedReader rd = null;
        Map<String, Object> jsonMap = null;

        is = url.openStream();  // throws an IOException
        if (is == null) {
            // nothing to work with if can't read the URL
            return jsonMap;
        }

        try {
            rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String jsonText = readAll(rd);
            jsonMap = parseJson(jsonText);
            
        } finally {
            // Closing the reader also closes the wrapped stream.
            if (rd != null) {
                rd.close();
            } else if (is != null) {
                is.close();
            }
        }
        return jsonMap;
    }

    /**
     * Reads to end of input one UTF-16 unit at a time.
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
     * Returns null only for a null map, and an empty list when there is no result list. Hits that
     * are not maps or lack a name are skipped.
     */
    protected List<EntryData> extractFileList(Map<String, Object> jsonMap) {
        List<EntryData> list = null;
        if (jsonMap != null) {
            list = new ArrayList<EntryData>();
            if (jsonMap.containsKey(KEY_RESULT)) {
                Object val = jsonMap.get(KEY_RESULT);
                if (val instanceof List) {
                    List resultList = (List) val;

                    Iterator resultIt = resultList.iterator();
                    while (resultIt.hasNext()) {
                        Object resultObj = resultIt.next();

                        if (resultObj instanceof Map) {
                            Map curResult = (Map) resultObj;
                            EntryData filedata = loadFileData(curResult);
                            if (filedata != null) {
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
     * A trailing slash is stripped from the name, so "ncam/" becomes "ncam". Size and modification
     * time stay 0 when their keys are missing or their values are not numbers.
     */
    protected EntryData loadFileData(Map map) {
        EntryData data = null;

        if (map.containsKey(KEY_NAME)) {
            Object innerVal = map.get(KEY_NAME);
            String nameStr = innerVal.toString();
            if (nameStr.endsWith("/")) {
                nameStr = nameStr.substring(0, nameStr.length()-1);
            }
            data = new EntryData();
            data.name = nameStr;
            if (map.containsKey(KEY_PATH)) {
                String pathStr = map.get(KEY_PATH).toString();
                data.location = pathStr;
            }
            if (map.containsKey(KEY_MODIFIED)) {
                String mtimeStr = map.get(KEY_MODIFIED).toString();
                long modTime = parseModTime(mtimeStr);
                data.modified = modTime;
            }
            if (map.containsKey(KEY_SIZE)) {
                String sizeStr = map.get(KEY_SIZE).toString();
                long size = parseSize(sizeStr);
                data.size = size;
            }
        }

        return data;
    }


    /**
     * mtime is read as a decimal long and returned unchanged; any other text gives 0.
     */
    protected long parseModTime(String text) {
        long size = 0;
        try {
            size = Long.parseLong(text);
        } catch (NumberFormatException nfEx) {
            size = 0;
        }
        return size;

    }

    /**
     * Returns 0 for text that is not a decimal long.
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
     * A parse error is printed to standard output and null is returned.
     */
    protected Map<String, Object> parseJson(String jsonText) {
        Map<String, Object> returnedJson = null;

        JSONParser parser = new JSONParser();
        MySearchContainerFactory containerFactory = new MySearchContainerFactory();

        try {
            returnedJson = (Map<String, Object>) parser.parse(jsonText, containerFactory);

        } catch (ParseException pe) {
            System.out.println(pe);
        }

        return returnedJson;
    }

    /**
     * Prints the files found by the single search URL argument. Exits with status 2 when the
     * argument count is not one or any error occurs.
     */
    protected static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Expected a URL!");
            System.exit(2);
        }
        try {
            URL url = new URL(args[0]);
            MslW10nSearchService test = new MslW10nSearchService(null);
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
     * One search hit; location is the server-relative path that getRealUrl makes absolute.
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
        URL theUrl = null;
        String urlPrefix = url.toExternalForm();

        String pathPrefix = "path:" +
                "/*" + MslW10nFileSystemService.sol_dir + "/" + sol +
                "/" + MslW10nFileSystemService.opgs_dir + "/" + MslW10nFileSystemService.edr_dir + "/";
        String pathSuffix = "/*IMG";

        StringBuffer queryBuffer = new StringBuffer();
        queryBuffer.append("w10n.type:fs.dir AND type:leaf");
        queryBuffer.append(" AND (");
        for(int i = 0; i < instruments.length; i++) {
            queryBuffer.append(pathPrefix + instruments[i] + pathSuffix);
            if (i < instruments.length - 1) {
                queryBuffer.append(" OR ");
            }
        }
        queryBuffer.append(" ) ");
        String queryString = queryBuffer.toString();

        String base64Query =Base64.encodeBase64URLSafeString(queryString.getBytes());

        byte[] bites = Base64.encodeBase64(queryString.getBytes(), false, true);
        bites = Base64.encodeBase64(queryString.getBytes());
        // The value sent is standard padded base64 of the platform-charset bytes, with +, / and =
        // percent-escaped so they reach the server literally inside the query parameter.
        base64Query = new String(bites).replace("+", "%2B").replace("/", "%2F").replace("=", "%3D");

        // Only the first 500 hits are requested; further matches are not fetched.
        int maxLimit = 500;
        String urlQueryString =
                "?output=json&start=0&limit=" + maxLimit + "&query=" + base64Query;

        String theUrlStr = urlPrefix + urlQueryString;
        try {
            theUrl = new URL(theUrlStr);
        } catch(MalformedURLException muEx) {
            muEx.printStackTrace();
            theUrl = null;
        }
        URL[] theUrls = new URL[] {theUrl};
        return theUrls;
    }

    public URL[] getRdrQueryUrls(URL url, URL fileUrl, String sol, String instrument, String pattern) {
        // Query both the EDR and the RDR dir for the given sol and instrument
        URL theUrl = null;
        String urlPrefix = url.toExternalForm();
        fileUrl.toExternalForm();

        String edrPathPrefix = "path:" +
                "/*" + MslW10nFileSystemService.sol_dir + "/" + sol +
                "/" + MslW10nFileSystemService.opgs_dir + "/" + MslW10nFileSystemService.edr_dir + "/" + instrument;
        String rdrPathPrefix = "path:" +
                "/*" + MslW10nFileSystemService.sol_dir + "/" + sol +
                "/" + MslW10nFileSystemService.opgs_dir + "/" + MslW10nFileSystemService.rdr_dir + "/" + instrument;


        String pathSuffix = "/*IMG";

        StringBuffer queryBuffer = new StringBuffer();
        queryBuffer.append("w10n.type:fs.dir AND type:leaf");
        queryBuffer.append(" AND (");
        String[] prefixes = new String[] {edrPathPrefix, rdrPathPrefix};
        for(int i = 0; i < prefixes.length; i++) {
            String pref = prefixes[i];
            queryBuffer.append(pref + pathSuffix);
            if (i < prefixes.length - 1) {
                queryBuffer.append(" OR ");
            }
        }
        queryBuffer.append(")");

        String queryString = queryBuffer.toString();

        // Here the query is URL-safe base64 without padding, using - and _ in place of + and /, so
        // it needs no percent-escaping.
        String base64Query =
                Base64.encodeBase64URLSafeString(queryString.getBytes());

        // Up to 5000 hits from the first are requested in one response.
        int maxLimit = 5000;
        String urlQueryString =
                "?output=json&start=0&limit=" + maxLimit + "&query=" + base64Query;

        String theUrlStr = urlPrefix + urlQueryString;
        try {
            theUrl = new URL(theUrlStr);
        } catch(MalformedURLException muEx) {
            muEx.printStackTrace();
            theUrl = null;
        }
        URL[] theUrls = new URL[] {theUrl};
        return theUrls;

    }
}
