/*
 * Turns text settings into typed Java values and stores them as image preferences. A command-line
 * argument of the form product:property=value is split by a regex, and its value goes through
 * parseValue. parseValue decides whether the value is a bracketed list and picks int, long, float,
 * double, boolean or string by pattern, then the static converters build the object. That object
 * is added to an ImagePreferences under an identifier made from the default size, geometry and
 * projection fields. Properties sets use the same value parsing and fill an
 * ImagePreferenceElement.
 */
package jpl.mipl.mars.viewer.util;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImagePreferencesParseUtil {
    /**
     * Matches an optional minus and digits only, with no plus sign or exponent, e.g. "-42". The
     * pattern sets no limit on length.
     */
    protected static final String intPatternStr = "\\-?\\p{Digit}+";
    /**
     * Like the int pattern but needs an l or L suffix, e.g. "42L".
     */
    protected static final String longPatternStr = "\\-?\\p{Digit}+(l|L)";
    /**
     * Needs a decimal point with digits on at least one side, e.g. "3.", ".5" or "-2.25".
     * Exponents such as "1e3" do not match.
     */
    protected static final String doublePatternStr = "\\-?(" +
            "(\\p{Digit}+\\.\\p{Digit}*)" +
            "|(\\p{Digit}*\\.\\p{Digit}+)" +
            ")";
    /**
     * The double shape followed by an f or F suffix, e.g. "1.5f". Float.valueOf accepts that
     * suffix.
     */
    protected static final String floatPatternStr = "\\-?(" +
            "(\\p{Digit}+\\.\\p{Digit}*)" +
            "|(\\p{Digit}*\\.\\p{Digit}+)" +
            ")(f|F)";
    /**
     * Case-sensitive, so "True" is classed as a string.
     */
    protected static final String booleanPatternStr = "(true|false)";
    // productType:propertyName=value
    protected static final String cmdLineArgPatternStr = "^([^:]*):([^=]*)=([\\S]*)$";
    
    protected Matcher arrayMatcher;
    /**
     * Created once in init and reset for each input. Parsing therefore needs no recompilation, but
     * every call mutates these shared fields, so one instance should not be shared across threads.
     */
    protected Matcher intMatcher;
    protected Matcher longMatcher;
    protected Matcher doubleMatcher;
    protected Matcher floatMatcher;
    protected Matcher booleanMatcher;
    protected Matcher cmdArgMatcher;

    /**
     * Codes returned by getType and getArrayType and switched on in parseValue.
     */
    public static final int TYPE_INT = 0;
    public static final int TYPE_LONG = 1;
    public static final int TYPE_DOUBLE = 2;
    public static final int TYPE_FLOAT= 3;
    public static final int TYPE_BOOLEAN = 4;
    public static final int TYPE_STRING = 5;
    
    /**
     * Read only by the single-string processArgument. The starting values equal those of the
     * one-argument ImagePreferenceIdentifier constructor.
     */
    public int defaultSize = 2;
    public int defaultGeom = -1;
    public int defaultProj = 0;
    
    public ImagePreferencesParseUtil() {
        init();
    }
    
    protected void init() {
        intMatcher = Pattern.compile(intPatternStr).matcher("");
        longMatcher = Pattern.compile(longPatternStr).matcher("");
        doubleMatcher = Pattern.compile(doublePatternStr).matcher("");
        floatMatcher = Pattern.compile(floatPatternStr).matcher("");
        booleanMatcher = Pattern.compile(booleanPatternStr).matcher("");
        cmdArgMatcher = Pattern.compile(cmdLineArgPatternStr).matcher("");
    }
    
    public void setDefaultSize(int sizeType) {
        defaultSize = sizeType;
    }
    
    public void setDefaultProjection(int projType) {
        defaultProj = projType;
    }
    
    public void setDefaultGeometry(int projType) {
        defaultGeom = projType;
    }
    
    /**
     * All-or-nothing: any element that fails to parse makes the whole result null, which
     * parseValue passes up so callers can reject the value. An empty input gives an empty array. A
     * null input fails on length before the try block is reached.
     */
    public static int[] toIntArray(String[] strArray) {
        int[] result = new int[strArray.length];
        try {
            for (int i=0; i<strArray.length; i++) {
                result[i] = Integer.parseInt(strArray[i]);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }
    
    public static long[] toLongArray(String[] strArray) {
        long[] result = new long[strArray.length];
        try {
            for (int i=0; i<strArray.length; i++) {
                result[i] = Long.parseLong(strArray[i]);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }
    
    public static double[] toDoubleArray(String[] strArray) {
        double[] result = new double[strArray.length];
        try {
            for (int i=0; i<strArray.length; i++) {
                result[i] = Double.parseDouble(strArray[i]);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }
    
    public static float[] toFloatArray(String[] strArray) {
        float[] result = new float[strArray.length];
        try {
            for (int i=0; i<strArray.length; i++) {
                result[i] = Float.parseFloat(strArray[i]);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }
    
    /**
     * Boolean.valueOf maps anything but a case-insensitive "true" to false, so this result is not
     * null for a non-null input.
     */
    public static boolean[] toBooleanArray(String[] strArray) {
        boolean[] result = new boolean[strArray.length];
        try {
            for (int i=0; i<strArray.length; i++) {
                result[i] = Boolean.valueOf(strArray[i]).booleanValue();
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }
    
    /**
     * Returns null instead of throwing. "99999999999" matches the int pattern but overflows int,
     * so it yields null, and processArgument reports it as unparsable.
     */
    public static Integer toInteger(String str) {
        Integer result = null;
        try {
            result = Integer.valueOf(str);
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }
        
    public static Long toLong(String str) {
        Long result = null;
        try {
            result = Long.valueOf(str);
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }
        
    public static Double toDouble(String str) {
        Double result = null;
        try {
            result = Double.valueOf(str);
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }
        
    public static Float toFloat(String str) {
        Float result = null;
        try {
            result = Float.valueOf(str);
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }
    
    public static Boolean toBoolean(String str) {
        Boolean result = null;
        try {
            result = Boolean.valueOf(str);
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }
    
    /**
     * Parses the arguments into a fresh ImagePreferences and prints each
     * identifier:property=value. A parse failure is printed and skips the remaining arguments;
     * whatever prefs already holds is still dumped.
     */
    protected void test(String[] input) {
        ImagePreferences prefs = new ImagePreferences();
        try {
            filterAndProcessArguments(input, prefs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // now dump results
        Iterator tIt = prefs.getIdIterator();
        while (tIt.hasNext()) {
            ImagePreferenceIdentifier type = (ImagePreferenceIdentifier)tIt.next();
            Iterator pIt = prefs.propertyIterator(type);
            while (pIt.hasNext()) {
                String propName = (String)pIt.next();
                Object propValue = prefs.get(type,propName);
                // Array values are joined element by element through reflection, because an
                // array's own toString does not show its contents.
                if (propValue.getClass().isArray()) {
                    int length = Array.getLength(propValue);
                    StringBuffer buffer = new StringBuffer("[");
                    for (int i=0; i<length-1; i++) {
                        buffer.append(Array.get(propValue,i)).append(",");
                    }
                    buffer.append(Array.get(propValue,length-1)).append("]");
                    System.out.println(type + ":" + propName + "=" +buffer);
                } else {
                    System.out.println(type + ":" + propName + "=" +propValue);
                }
            }
        }
    }
 
    /**
     * Takes the text between the first opening and the last closing square bracket. It falls back
     * to braces only when neither square bracket is present, then splits on commas and any
     * surrounding whitespace, so "[1, 2 ,3]" gives "1", "2", "3". Any exception, such as an
     * opening bracket with no closing one, yields an empty array.
     */
    public static String[] toStringArray(String input) {
        String[] result;
        try {
            String current = input;
            int begIndex = current.indexOf("[");
            int endIndex = current.lastIndexOf("]");
            if ((begIndex == -1) && (endIndex == -1)) {
                begIndex = current.indexOf("{");
                endIndex = current.lastIndexOf("}");
            }
            current = current.substring(begIndex+1, endIndex);
            current = current.trim();
            result = current.split("\\s*,\\s*");
        } catch (Exception ex) {
            result = new String[0];
        }
        return result;
    }
        
    /**
     * The five patterns must match the whole string and never fit the same text, so at most one
     * succeeds. "7" is INT, "7L" LONG, ".5F" FLOAT, "2.5" DOUBLE and "true" BOOLEAN; "1e3" falls
     * through to STRING.
     */
    protected int getType(String input) {
        intMatcher.reset(input);
        longMatcher.reset(input);
        doubleMatcher.reset(input);
        floatMatcher.reset(input);
        booleanMatcher.reset(input);
        int resultType;
        if (intMatcher.matches()) {
            resultType = TYPE_INT;
        } else if (longMatcher.matches()) {
            resultType = TYPE_LONG;
        } else if (floatMatcher.matches()) {
            resultType = TYPE_FLOAT;
        } else if (doubleMatcher.matches()) {
            resultType = TYPE_DOUBLE;
        } else if (booleanMatcher.matches()) {
            resultType = TYPE_BOOLEAN;
        } else {
            resultType = TYPE_STRING;
        }
        return resultType;
    }
    
    /**
     * An array gets a numeric or boolean type only when every element has that same type, so
     * {"1","2.5"} is mixed and stays a String array. With no elements every flag stays true, and
     * the result is INT.
     */
    protected int getArrayType(String[] input) {
        // check each one
        boolean allL = true;
        boolean allF = true;
        boolean allD = true;
        boolean allI = true;
        boolean allB = true;
        for (int i=0; i<input.length; i++) {
            String curEntry = input[i];
            int curType = getType(curEntry);
            allI = allI && (curType==TYPE_INT);
            allL = allL && (curType==TYPE_LONG);
            allF = allF && (curType==TYPE_FLOAT);
            allD = allD && (curType==TYPE_DOUBLE);
            allB = allB && (curType==TYPE_BOOLEAN);
        }
        int resultType;
        if (allI) {
            resultType = TYPE_INT;
        } else if (allL) {
            resultType = TYPE_LONG;
        } else if (allD) {
            resultType = TYPE_DOUBLE;
        } else if (allF) {
            resultType = TYPE_FLOAT;
        } else if (allB) {
            resultType = TYPE_BOOLEAN;
        } else {
            resultType = TYPE_STRING;
        }
        return resultType;
    }
    
    /**
     * Returns null only when a value of a matched shape fails conversion, such as an int that
     * overflows. Text that matches no pattern is kept as the original String or String array.
     */
    protected Object parseValue(String input) {
        Object value;
        if (valueIsArray(input)) {
            String[] inputArray = toStringArray(input);
            int inputTypes = getArrayType(inputArray);
            switch (inputTypes) {
                case TYPE_INT:
                    value = toIntArray(inputArray);
                    break;
                case TYPE_LONG:
                    value = toLongArray(inputArray);
                    break;
                case TYPE_DOUBLE:
                    value = toDoubleArray(inputArray);
                    break;
                case TYPE_FLOAT:
                    value = toFloatArray(inputArray);
                    break;
                case TYPE_BOOLEAN:
                    value = toBooleanArray(inputArray);
                    break;
                default:
                    value = inputArray;
                    break;
            }
        } else {
            int inputTypes = getType(input);
            switch (inputTypes) {
                case TYPE_INT:
                    value = toInteger(input);
                    break;
                case TYPE_LONG:
                    value = toLong(input);
                    break;
                case TYPE_DOUBLE:
                    value = toDouble(input);
                    break;
                case TYPE_FLOAT:
                    value = toFloat(input);
                    break;
                case TYPE_BOOLEAN:
                    value = toBoolean(input);
                    break;
                default:
                    value = input;
                    break;
            }
        }
        return value;
    }
    
    /**
     * True only when the trimmed text starts with the opening bracket and the first closing
     * bracket is its last character. The closing bracket is found with indexOf, so nested
     * "[[1],[2]]" has its first ']' at index 3 and is treated as a plain string.
     */
    protected boolean valueIsArray(String value) {
        value = value.trim();
        int leftIndex = value.indexOf("[");
        int rightIndex = value.indexOf("]");
        if ((leftIndex==-1) && (rightIndex==-1)) {
            leftIndex = value.indexOf("{");
            rightIndex = value.indexOf("}");
        }
        if ((leftIndex==0) && (rightIndex==value.length()-1)) {
            return true;
        }
        return false;
    }
    
    /**
     * Throws when the argument lacks the product:property=value shape or its value fails
     * conversion. The identifier takes the current default size, geometry and projection fields.
     */
    public void processArgument(String argument, ImagePreferences prefs) throws Exception{
        cmdArgMatcher.reset(argument);
        if (cmdArgMatcher.matches()) {
            String prodType = cmdArgMatcher.group(1);
            String propName = cmdArgMatcher.group(2);
            String valueStr = cmdArgMatcher.group(3);
            Object value = parseValue(valueStr);
            if (value == null) {
                throw new Exception("Could not parse value "+valueStr);
            }
            ImagePreferenceIdentifier imageType = new ImagePreferenceIdentifier(prodType,defaultSize,defaultGeom,defaultProj);
            prefs.add(imageType, propName, value);
        } else {
        	throw new Exception("Could not parse argument " + argument);
        }
    }
    
    /**
     * Uses the one-argument identifier constructor, so size 2, geometry -1 and projection 0 apply
     * whatever the default fields hold.
     */
    public void processArgument(String productType, String propertyName, String propertyValue, ImagePreferences prefs) throws Exception{
            Object value = parseValue(propertyValue);
            if (value == null) {
                throw new Exception("Could not parse value "+propertyValue);
            }
            ImagePreferenceIdentifier imageType = new ImagePreferenceIdentifier(productType);
            prefs.add(imageType, propertyName, value);
    }
    

    
    /**
     * Stops at the first bad argument by throwing. Arguments before it have already been added to
     * prefs.
     */
    public void processArguments(String[] arguments, ImagePreferences prefs) throws Exception {
        int length = arguments.length;
        for (int i=0; i<length; i++) {
            processArgument(arguments[i], prefs);
        }
    }
    
    /**
     * Walks only the keys stored directly in the Properties object, in no fixed order, and casts
     * each key to String. A failing value throws and leaves earlier values already set on the
     * element.
     */
    public void processProperties(Properties properties, ImagePreferenceElement propSet) throws Exception {
        Iterator it = properties.keySet().iterator();
        while (it.hasNext()) {
            String propName = (String)it.next();
            String propValue = properties.getProperty(propName);
            Object value = parseValue(propValue);
            if (value == null) {
                throw new Exception("Could not parse value "+propValue);
            }
            propSet.setPreference(propName, value);
        }
    }
    
    /**
     * Any parse failure discards the partly filled element and returns null instead of throwing.
     */
    public static ImagePreferenceElement createPreferenceElement(String name, Properties properties) {
        ImagePreferencesParseUtil util = new ImagePreferencesParseUtil();
        ImagePreferenceElement element = new ImagePreferenceElement(name);
        try {
            util.processProperties(properties,element);
        } catch (Exception e) {
            element = null;
        }
        return element;
    }
    
    /**
     * Unlike processArguments, this skips arguments not in product:property=value form, such as
     * "-v". A matching argument whose value fails to convert still throws.
     */
    public void filterAndProcessArguments(String[] arguments, ImagePreferences prefs) throws Exception {
        int length = arguments.length;
        for (int i=0; i<length; i++) {
            cmdArgMatcher.reset(arguments[i]);
            if (cmdArgMatcher.matches()) {
                processArgument(arguments[i], prefs);
            }
        }
    }
    
    /**
     * Runs test on the command-line arguments and prints the parsed preferences.
     */
    public static void main(String[] args) {
        ImagePreferencesParseUtil ippu = new ImagePreferencesParseUtil();
        ippu.test(args);
    }
    
}
