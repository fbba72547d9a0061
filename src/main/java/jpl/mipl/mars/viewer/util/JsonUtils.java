package jpl.mipl.mars.viewer.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JsonUtils {
	// Https checks are enabled by default
	// Can be controlled by the miv.https.check.disabled system property
	protected static final String PROTOCOL_HTTPS = "https";
	protected static final boolean DISABLE_HTTP_CHECKS_DEFAULT=false; 
	protected static boolean _disableHttpsChecks = DISABLE_HTTP_CHECKS_DEFAULT;
	
	static {
		checkEnvironment();
	}
	
	/**
	 * Reads the miv.https.check.disabled system property, if set, to decide whether https checks are disabled.
	 */
	protected static void checkEnvironment() {
		String propValue = System.getProperty("miv.https.check.disabled");
		if (propValue != null) {
			_disableHttpsChecks = Boolean.parseBoolean(propValue);
		}
	}
	
	/**
	 * Reads the JSON representation into a Map and returns it.
	 * 
	 * @param url Location string for the JSON feed.
	 * 
	 * @return The JSON content as a Map.
	 * 
	 * @throws IOException
	 */
	public static Map<String,Object> read(URL url) throws IOException {
		if ( url == null ) return null;
		
        InputStream is = null;
        BufferedReader rd = null;
        Map<String,Object> jsonMap = null;

        try {
			if (url.getProtocol().equalsIgnoreCase(PROTOCOL_HTTPS) && shouldDisableHttpsChecks()){
				is = UrlUtils.openHttpsUrl(url);
			} else{
				is = url.openStream();
			}
        } catch (IOException ioEx){
			ioEx.printStackTrace();
			System.err.println("Warning: Could not read URL " + url.toExternalForm());
			is = null;			
        }

        if ( is == null ) return jsonMap;
        
        try {
            rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String jsonText = readAll(rd);
            jsonMap = parseJson(jsonText);
        } finally {
            if (rd != null) {
									rd.close();
            } else if (is != null) {
									is.close();
            }
        }
        return jsonMap;
    }

    

	
	/**
	 * Indicates whether or not SSL checks should be disabled.
	 * 
	 * @return True If the SSL checks should be disabled.
	 */
	public static boolean shouldDisableHttpsChecks(){
		return _disableHttpsChecks;
	}
	
	/**
	 * Given a Reader, return the content of the Reader as a String.
	 * 
	 * @param rd Reader to read.
	 * 
	 * @return String containing Reader content.
	 *
	 * @throws IOException 
	 */
	protected static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
          sb.append((char) cp);
        }
        return sb.toString();
    }
	
	/**
	 * Parse the give JSON text and generate a Map for the parsed content.
	 * 
	 * @param jsonText JSON content to parse.
	 * 
	 * @return Map containing the result; specifically, the specified JSON mapped to a Map.
	 */
	protected static Map<String,Object> parseJson(String jsonText) {
		Map<String,Object> returnedJson = null;
		JSONParser parser = new JSONParser();
        ContainerFactory containerFactory = new ContainerFactory(){
          public List creatArrayContainer() {
            return new LinkedList();
          }

          public Map createObjectContainer() {
            return new LinkedHashMap();
          }      
        };
        try{
        	returnedJson = (Map) parser.parse(jsonText, containerFactory);
        } catch (ParseException pe){
        	System.out.println(pe);
        }       
        return returnedJson;
	}
	
	
	public static void main(String[] args) {
		String location = "https://scdb-server.example:9443/scdb-1.0/characterEntry/sol?sol=1&json=true";
		URL url = null;
		
		try {
			url = new URL(location);
		} catch (Exception ex) {
			ex.printStackTrace();
			url = null;
		}

	    try {
				URL myURL = new URL(location);

	    	InputStream is = UrlUtils.openHttpsUrl(myURL);
	    	LineNumberReader reader = new LineNumberReader(new InputStreamReader(is));
	    	String line = null;
	    	while ((line = reader.readLine()) != null) {
	    		System.out.println("POP: "+line);
	    	}
		
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}

	}
	
	/**
	 * Uses a heuristic to guess whether or not the string is a JSON collection.  
	 * It does not matter what is between the braces, if the content (minus white space) starts with '{' or '[' AND
	 * ends with '}' or ']' then it will report true, otherwise false. The starting and ending characters do not
	 * have to match, so this reports true for both '[testing]' and '[testing}'.
	 * 
	 * @param text Text possibly containing a JSON string.
	 * @return True if the text looks like a JSON collection, otherwise false.
	 */
	public static boolean looksLikeJsonCollection(String text) {
		boolean yesItDoes = false;
		String trimText = text.trim();
		
		if ( (trimText.startsWith("{") || trimText.startsWith("[") ) && (trimText.endsWith("}") || trimText.endsWith("]") ) ) {
			yesItDoes = true;
		}
		
		return yesItDoes;
	}
}
