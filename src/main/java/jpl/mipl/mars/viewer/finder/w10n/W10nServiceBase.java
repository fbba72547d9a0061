/*
 * Lists a remote folder through a w10n-style web service and turns the JSON reply into
 * FileResource objects. queryFiles and queryFolders follow one path. massageUrl asks for JSON
 * output, readJsonFromUrl opens the URL through a SessionURL and parses the text into an ordered
 * map, and extractFileList or extractFolderList walks the "leaves" or "nodes" array into EntryData
 * records. gatherResults then converts those records into FileResources whose locations are
 * absolute URLs on the query's host. File queries also register every result in the shared
 * FileResourceMetadataCache, and modification times are parsed with one date format per instance
 * that the constructor builds through initialize.
 */
package jpl.mipl.mars.viewer.finder.w10n;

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
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.security.SessionURL;
import jpl.mipl.mars.viewer.security.SessionUrlResult;
import jpl.mipl.mars.viewer.util.FileResourceMetadataCache;
import jpl.mipl.mars.viewer.util.JsonUtils;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

/**
 * Abstract, so it is only used through a subclass; it holds the JSON keys and the request, parsing
 * and conversion steps that both query kinds share.
 */
public abstract class W10nServiceBase implements W10nService {
	public static final String KEY_LEAVES = "leaves";
	public static final String KEY_NODES = "nodes";
	public static final String KEY_NAME = "name";
	public static final String KEY_ATTRIBUTES = "attributes";
	public static final String KEY_MODIFIED = "mtime";
	public static final String KEY_SIZE = "size";
	public static final String KEY_W10N = "w10n";
	public static final String KEY_IDENTIFIER = "identifier";
	public static final String KEY_PATH = "path";
	public static final String KEY_VALUE = "value";
	public static final String KEY_TYPE = "type";
	public static final String TYPE_GLOB = "fs.glob";
	
	protected String dateFormatStr = "yyyy-MM-dd HH:mm:ss";
	/**
	 * This is the pattern initialize actually uses; parseModTime appends serverTZ to each server
	 * time so the trailing Z field has an offset to read.
	 */
	protected String dateFormatTZStr = "yyyy-MM-dd HH:mm:ssZ";
	/**
	 * Appended to every mtime string before parsing, so server wall-clock times are read at UTC
	 * offset zero unless a subclass changes this value.
	 */
	protected String serverTZ = "-0000";
	protected DateFormat dateFormat;
	
	public static final String PROPERTY_PRINT_DEBUG = "miv.w10nservice.debug.enabled" ;
	/**
	 * Shared by all instances and set once at class load; when true, readJsonFromUrl echoes each
	 * URL and its raw JSON text to standard output.
	 */
	protected static boolean printDebug = false;
	
	static {
		// Runs when the class loads, so the debug flag is settled before any instance can issue a
		// query.
		checkForDefaultUseOverride();
	}

	public W10nServiceBase() {
		// Builds the date format before any query can parse a modification time.
		initialize();
	}
	
	protected static void checkForDefaultUseOverride()   {	
		// Any value other than a case-insensitive "true" leaves printing off, because
		// Boolean.parseBoolean returns false for it.
		String propValue = System.getProperty(PROPERTY_PRINT_DEBUG,"false");
		if (propValue != null) {
			printDebug = Boolean.parseBoolean(propValue);
		}
	}
		
	protected void initialize() {
		dateFormat = new SimpleDateFormat(dateFormatTZStr);
		
	}
	
	/**
	 * Yields an empty list rather than null when the URL cannot be read or parsed, since
	 * gatherResults treats null entries as none; otherwise there is one FileResource per named map
	 * in the "leaves" array.
	 */
	@Override
	public List<FileResource> queryFiles(URL location) throws IOException {
		List<EntryData> entries = null;
        
		URL queryURL = massageUrl(location);
		queryURL.getQuery();
		
		Map<String,Object> jsonMap = readJsonFromUrl(queryURL);
		if (jsonMap != null) {
			entries = extractFileList(jsonMap);
		}
		
		List<FileResource> fullEntries = gatherResults(location, entries);
		// Only file queries feed the metadata cache; folder results are returned without being
		// recorded.
		cacheRemoteFileMetadata(fullEntries);
		
		return fullEntries;
	}
	
	/**
	 * Same steps as queryFiles, but it reads the "nodes" array and leaves the metadata cache
	 * untouched.
	 */
	@Override
	public List<FileResource> queryFolders(URL location) throws IOException {
		List<EntryData> entries = null;

        
		URL queryURL = massageUrl(location);
		queryURL.getQuery();
		
		Map<String,Object> jsonMap = readJsonFromUrl(queryURL);
		if (jsonMap != null) {
			entries = extractFolderList(jsonMap);
		}
		
		List<FileResource> fullEntries = gatherResults(location, entries);
	
		return fullEntries;
	}
	
	// Ensures the query asks for JSON output
	protected URL massageUrl(URL original) {
		String query = original.getQuery();
		URL newUrl = original;
		
		if (query == null || (!query.contains("output=json") && !query.contains("output%3Djson"))) {
			try {
				newUrl = new URL(new StringBuilder(original.toExternalForm()).append(query == null ? "?output=json" : "&output=json").toString());
			}
			catch (MalformedURLException muEx) {
				// TODO - log this
				newUrl = null;
			}
		}
		
		return newUrl;
	}
	
	/**
	 * Keeps the order of the entries, resolving each relative location against the query URL's
	 * protocol, host and port. An entry whose URL cannot be built is still added, with a null
	 * location.
	 */
	protected List<FileResource> gatherResults(URL location, List<EntryData> entries) {
		List<FileResource> fullEntries = new ArrayList<FileResource>();
		
		if (entries != null) {
			Iterator<EntryData> it = entries.iterator();
			while (it.hasNext()) {
				EntryData curOld = it.next();
				
				String realUrlStr = null;
				try {
					realUrlStr = getRealUrl(location, curOld.location);
				}
				catch (MalformedURLException muEx) {
					// TODO: log this
					realUrlStr = null;
				}
				FileResource curNew = new FileResource(curOld.name);
				curNew.setModificationTime(curOld.modified);
				curNew.setSize(curOld.size);
				curNew.setLocation(realUrlStr);
				fullEntries.add(curNew);
			}
		}
		
		return fullEntries;
	}
	
	/*
     * Reads JSON from the passed-in URL, opened through a SessionURL.
     * 
     * @param url Target query URL.
     * @return Parsed-into-a-map JSON, or null if nothing was read, the text is not a JSON collection, or parsing failed.
     * @throws IOException Problem closing the underlying stream
     */
	protected Map<String,Object> readJsonFromUrl(URL url) throws IOException {
		InputStream is = null;
        BufferedReader rd = null;
        Map<String, Object> jsonMap = null;
	        
		try {
			SessionURL sesUrl = new SessionURL(url.toString());
		    
	        SessionUrlResult result = sesUrl.open();
	        // When the session result is unsuccessful the stream stays null and the method returns
	        // null without reading anything.
	        if(result.isSuccessful()){
	           //process normally
	        	is = result.getStream();
	        }
		}
		catch (IOException ioEx) {
			// Opening failures are reported to standard error and become a null result; only
			// reading or closing can throw from here.
			System.err.println(new StringBuilder("Warning: Could not read URL ").append(url.toExternalForm()).toString());
			is = null;
		}
        
        if (is == null) {
        	return jsonMap;
        }
        
        try {
          // The body is decoded as UTF-8 whatever the server declares.
          rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
          String jsonText = readAll(rd);
          if (printDebug) {
        	  System.out.println(new StringBuilder("DEBUG::W10nHttpFSService::URL = ").append(url.toString()).append("\nJSON TEXT = ").append(jsonText).append("\n").toString());
          }
          
          // Text that does not look like an object or array yields null without invoking the
          // parser.
          if (JsonUtils.looksLikeJsonCollection(jsonText)) {
        	  jsonMap = parseJson(jsonText);
          }
        } finally {
        	// Closing the reader also closes the stream it wraps, so the stream is closed directly
        	// only when the reader was never created.
        	if (rd != null) {
        		rd.close();
        	}
        	else if (is != null) {
        		is.close();
        	}
        }
        return jsonMap;
	}
	
	/**
	 * Reads one UTF-16 unit at a time until end of stream, so surrogate pairs come back intact and
	 * in order; the caller's BufferedReader keeps single-character reads cheap.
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
	 * Returns null only for a null map and an empty list when "leaves" is absent or not an array.
	 * Non-map items and maps without a name are skipped.
	 */
	protected List<EntryData> extractFileList(Map<String,Object> jsonMap) {
		List<EntryData> list = null;
		if (jsonMap != null) {
			list = new ArrayList<EntryData>();
			String path = getPathForItems(jsonMap);
			if (jsonMap.containsKey(KEY_LEAVES)) {
				Object val = jsonMap.get(KEY_LEAVES);
				if (val instanceof List) {
					@SuppressWarnings("rawtypes")
					List leafList =  (List)val;
					@SuppressWarnings("rawtypes")
					Iterator leafIt = leafList.iterator();
					while (leafIt.hasNext()) {
						Object leafObj = leafIt.next();
						if (leafObj instanceof Map) {
							@SuppressWarnings("rawtypes")
							Map innerMap = (Map)leafObj;
							EntryData filedata = loadFileData(innerMap);
							if (filedata != null) {
								// The location is the folder path followed by the name; for
								// example, path "/fs/sol/" and name "img.png" give
								// "/fs/sol/img.png".
								filedata.location = new StringBuilder(String.valueOf(path)).append(filedata.name).toString();
								list.add(filedata);
							}
						}
					}
				}
				else {
					// TODO: log unexpected results here
				}
			}
			else {
				// TODO: Error return here
			}
		}
		
		return list;
	}

	// Pushes each resource's metadata into the shared metadata cache
	protected void cacheRemoteFileMetadata(List<FileResource> resources) {
		for (FileResource resource : resources) {
			final String path = resource.getLocation();
			final long modifiedTime = resource.getModificationTime();
			FileResourceMetadataCache metadataCache = FileResourceMetadataCache.getInstance();
			metadataCache.addEntry(resource);
		}
	}
	
	/**
	 * Mirrors extractFileList but reads the "nodes" array, so subfolder names are appended to the
	 * same parent path.
	 */
	protected List<EntryData> extractFolderList(Map<String,Object> jsonMap) {
		List<EntryData> list = null;
		if (jsonMap != null) {
			list = new ArrayList<EntryData>();
			String path = getPathForItems(jsonMap);
			
			if (jsonMap.containsKey(KEY_NODES)) {
				Object val = jsonMap.get(KEY_NODES);
				if (val instanceof List) {
					@SuppressWarnings("rawtypes")
					List leafList =  (List)val;
					@SuppressWarnings("rawtypes")
					Iterator leafIt = leafList.iterator();
					while (leafIt.hasNext()) {
						Object leafObj = leafIt.next();
						if (leafObj instanceof Map) {
							@SuppressWarnings("rawtypes")
							Map innerMap = (Map)leafObj;
							EntryData filedata = loadFileData(innerMap);
							if (filedata != null) {
								filedata.location = new StringBuilder(String.valueOf(path)).append(filedata.name).toString();
								list.add(filedata);
							}
						}
					}
				}
				else {
					// TODO: log unexpected results here
				}
			}
			else {
				// TODO: Error return here
			}
		}
		
		return list;
	}
	
	@SuppressWarnings("rawtypes")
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
					List attrList = (List)attrObj;
					int attrListSize = attrList.size();
					for (int i = 0; i < attrListSize; i++) {
						Object innerObj = attrList.get(i);
						if (innerObj instanceof Map) {
							Map innerMap = (Map)innerObj;
							
							if (innerMap.containsValue(KEY_MODIFIED)) {
								String modStr = innerMap.get(KEY_VALUE).toString();
								long modTime = parseModTime(modStr);
								data.modified = modTime;
							}
							
							if (innerMap.containsValue(KEY_SIZE)) {
								String sizeStr = innerMap.get(KEY_VALUE).toString();
								long size = parseSize(sizeStr);
								data.size = size;
							}
						}
					}
				}
				else {
					// TODO: log unexpected results here
				}
			}
		}
		
		return data;
	}
	
	@SuppressWarnings("rawtypes")
	protected String getPathForItems(Map<String,Object> jsonMap) {
		String fullpath = null;
		String identifier = null;
		String path = null;
		String type = null;
		
			if (jsonMap.containsKey("w10n")) {
				Object w10nObj = jsonMap.get(KEY_W10N);
				
				if (w10nObj instanceof List) {
					List w10nList = (List)w10nObj;
					if (!w10nList.isEmpty()) {
						Iterator it = w10nList.iterator();
						boolean cont = true;
						while (it.hasNext() && cont) {
							Object w10nListObject = it.next();
							if (w10nListObject instanceof Map) {
								Map w10nListMap = (Map)w10nListObject;
								if (w10nListMap.containsKey("name") && w10nListMap.containsKey("value")) {
									
									// The last identifier/path/type entry found wins
									if (w10nListMap.get("name").toString().equals("identifier") ) {
										identifier = w10nListMap.get("value").toString(); 
										continue;
									} else if (w10nListMap.get("name").toString().equals("path") ) {
										path = w10nListMap.get("value").toString(); 
										continue;
									} else if (w10nListMap.get("name").toString().equals("type") ) {
										type = w10nListMap.get("value").toString(); 
									}
								}
							}
						}
					}
				}
			}
		
		// With path "/fs/" and identifier "sol/", a non-glob type gives "/fs/sol/"; with type
		// fs.glob and path "/fs/sol", the result is "/fs/sol/".
		if (type == null || path == null || identifier == null) {
			return null;
		}
		
		// For glob items the path alone is the parent folder; otherwise the identifier is appended
		if (type != null && type.equalsIgnoreCase(TYPE_GLOB)) {
			fullpath = new StringBuilder(path).append("/").toString();
			
		}
		else {
			fullpath = new StringBuilder(path).append(identifier).toString();
		}
		
		return fullpath;
	}

	/**
	 * Parses the server's date-time text plus serverTZ into epoch milliseconds. Unparseable text
	 * gives 0, unlike the -1 that loadFileData leaves when no mtime attribute exists.
	 */
	protected long parseModTime(String str) {
		long modTime = 0L;
		String strWithTz = new StringBuilder(str).append(this.serverTZ).toString();
		Date d = null;
		try {
			d = dateFormat.parse(strWithTz);
		}
		catch (ParseException pEx) {
			d = null;
		}
		
		if (d != null) {
			modTime = d.getTime();
		}
		
		return modTime;
	}
	
	/**
	 * Non-numeric text such as "12KB" gives 0; any text Long.parseLong accepts, including negative
	 * numbers, is returned as parsed.
	 */
	protected long parseSize(String str) {
		long size = 0L;
		
		try {
			size = Long.parseLong(str);
		}
		catch (NumberFormatException nfEx) {
			size = 0L;
		}
		
		return size;
	}
	
	@SuppressWarnings("unchecked")
	protected Map<String, Object> parseJson(String jsonText) {
		Map<String,Object> returnedJson = null;
		JSONParser parser = new JSONParser();
		ContainerFactory containerFactory = new MyHttpContainerFactory();
		try {
			returnedJson = (Map<String, Object>) parser.parse(jsonText, containerFactory);
		}
		catch (org.json.simple.parser.ParseException pe) {
			System.out.println(pe);
		}
		
		return returnedJson;
	}
	
	// Builds an absolute URL from the query URL's protocol, host and port plus the result location
	public String getRealUrl(URL queryUrl, String resultLocation) throws MalformedURLException {
		String absLocation = null;
		URL baseUrl = new URL(queryUrl.getProtocol(), queryUrl.getHost(), queryUrl.getPort(), "");
		
		// Correct for duplicate '/' in concatenation of baseUrl and '/'-slash-starting, relative resultLocation
		String baseUrlExtStr = baseUrl.toExternalForm();
		if (baseUrlExtStr.endsWith("/") && resultLocation.startsWith("/")) {
			resultLocation = resultLocation.substring(1);
		}
		absLocation = new StringBuilder(baseUrl.toExternalForm()).append(resultLocation).toString();
		
		return absLocation;
	}
	
	/**
	 * Holds one parsed entry before conversion: location is the server-relative path from the
	 * extract methods, and -1 in size or modified means the attribute was absent.
	 */
	public class EntryData {
		String location;
		long size = -1L;
		long modified = -1L;
		String name;
	}
	
	/**
	 * Supplies insertion-ordered containers to json-simple, so parsed arrays become LinkedLists
	 * and objects LinkedHashMaps rather than the library's defaults.
	 */
	public class MyHttpContainerFactory implements ContainerFactory
	{
		public List creatArrayContainer() {
			return new LinkedList();
		}

		public Map createObjectContainer() {
			return new LinkedHashMap();
		}
	}

	

}
