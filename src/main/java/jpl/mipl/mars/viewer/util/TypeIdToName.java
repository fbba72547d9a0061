/*
 * Keeps, for each of seven imageset attributes (eye, geometry, size, projection, stage,
 * visualization, 3-D geometry), a pair of static hash maps: one maps an integer id to its display
 * name, the other maps a lower-cased name back to the id. The static initializer fills all
 * fourteen maps once, when the class loads, so callers need no setup call. The getXxxName methods
 * return the matching map entry, or null for an unknown id. The getXxxType methods lower-case
 * their argument before the lookup and, for an unknown name, fall back to the id that the
 * attribute pairs with "None". The maps are the only shared state: init and its helpers write them
 * and the getters only read them.
 */
package jpl.mipl.mars.viewer.util;

import java.util.HashMap;
import java.util.Map;

//-----------------------------------------------------------------------------------------
/**
 *  Translates a imageset type name to id.
 *  Translates an imageset type id to name.
 * 
 * 
 */
public class TypeIdToName
{	
	// For eyes
	public static final String STR_NONE="None";
	/**
	 * Display names for the eye types; lookups by name ignore case, because the reverse map keys
	 * on the lower-cased form, so "LEFT EYE" and "left eye" both resolve to 1.
	 */
	public static final String EYE_STR_LEFT="Left Eye";
	public static final String EYE_STR_RIGHT="Right Eye";
	public static final String EYE_STR_MONO="Mono Eye";
	public static final String EYE_STR_STEREO="Stereo Pairs";
	public static final String EYE_STR_ANAGLYPH="Anaglyph";
	public static final String EYE_STR_COLORGLYPH="Colorglyph";
	public static final String EYE_STR_COLORSTEREO="Color Stereo";
	public static final String EYE_STR_MIXED="Mixed";
	
	// For geometry
	public static final String GEO_STR_RAW="Raw";
	public static final String GEO_STR_NOMINAL="Nominal";
	public static final String GEO_STR_ACTUAL="Actual";
	public static final String GEO_STR_TRAPEZOID="Trapezoid";
	// For size
	public static final String SIZE_STR_FULLSIZE="Full";
	public static final String SIZE_STR_THUMBNAIL="Thumbnail";
	// For projection
	public static final String PROJ_STR_CYLINDRICAL="Cylindrical";
	public static final String PROJ_STR_PERSPECTIVE="Perspective";
	public static final String PROJ_STR_CYLINDRICALPERSPECTIVE="Cylindrical Perspective";
	public static final String PROJ_STR_POLAR="Polar";
	public static final String PROJ_STR_ORTHOGRAPHIC="Orthographic";
	public static final String PROJ_STR_ORTHORECTIFIED="Orthorectified";
	public static final String PROJ_STR_VERTICAL="Vertical";
	public static final String PROJ_STR_SINUSOIDAL="Sinusoidal";
	// For stage
	public static final String STAGE_STR_PRIMARY="Primary";
	public static final String STAGE_STR_SECONDARY="Secondary";
	public static final String STAGE_STR_SPECIAL="Special";
	// For Vizualization type
	public static final String VIZ_STR_IMAGE="Image";
	public static final String VIZ_STR_MESH="Mesh";
	// For Geometry3d
	public static final String GEO3_STR_NONE="NONE";
	public static final String GEO3_STR_XYZ="XYZ";
	public static final String GEO3_STR_RANGE="RANGE";
	public static final String GEO3_STR_NORMAL="NORMAL";
	public static final String GEO3_STR_XYZ_X="XYZ-X";
	public static final String GEO3_STR_XYZ_Y="XYZ-Y";
	public static final String GEO3_STR_XYZ_Z="XYZ-Z";
	public static final String GEO3_STR_NORMAL_U="Normal-U";
	public static final String GEO3_STR_NORMAL_V="Normal-V";
	public static final String GEO3_STR_NORMAL_W="Normal-W";
	
	/**
	 * Each pair of maps must hold the same pairs in both directions, or a name returned by
	 * getXxxName would not convert back to its own id through getXxxType.
	 */
	static Map <Integer, String> eyeTypeToStrMap;
	static Map <String, Integer> eyeStrToTypeMap;
	
	static Map <Integer, String> geoTypeToStrMap;
	static Map <String, Integer> geoStrToTypeMap;
	
	static Map <Integer, String> projTypeToStrMap;
	static Map <String, Integer> projStrToTypeMap;
	
	static Map <Integer, String> sizeTypeToStrMap;
	static Map <String, Integer> sizeStrToTypeMap;
	
	static Map <Integer, String> stageTypeToStrMap;
	static Map <String, Integer> stageStrToTypeMap;

	static Map <Integer, String> vizTypeToStrMap;
	static Map <String, Integer> vizStrToTypeMap;

	static Map <Integer, String> geo3TypeToStrMap;
	static Map <String, Integer> geo3StrToTypeMap;

	/**
	 * Runs once when the class is first loaded, so every getter finds its maps already filled;
	 * until then the map fields are null.
	 */
	static
	{
		init();
	}
	
	/**
	 * Each helper assigns new HashMap instances, so calling init again replaces the entries rather
	 * than adding to them; the helper order doesn't matter, since none reads another's maps.
	 */
	protected static void init()
	{
		initEye();
		initGeo();
		initSize();
		initProj();
		initStage();
		initViz();
		initGeo3();
	}
	
	protected static void initEye()
	{	
		eyeTypeToStrMap = new HashMap<Integer, String> ();
		eyeStrToTypeMap = new HashMap<String, Integer> ();
		
		// Ids are not in the order the names are declared: anaglyph is 3, stereo pairs is 4 and
		// mono is 5, with 0 reserved for none.
		eyeTypeToStrMap.put(1, TypeIdToName.EYE_STR_LEFT);
		eyeTypeToStrMap.put(2, TypeIdToName.EYE_STR_RIGHT);
		eyeTypeToStrMap.put(5, TypeIdToName.EYE_STR_MONO);
		eyeTypeToStrMap.put(4, TypeIdToName.EYE_STR_STEREO);
		eyeTypeToStrMap.put(3, TypeIdToName.EYE_STR_ANAGLYPH);
		eyeTypeToStrMap.put(7, TypeIdToName.EYE_STR_COLORGLYPH);
		eyeTypeToStrMap.put(6, TypeIdToName.EYE_STR_COLORSTEREO);
		eyeTypeToStrMap.put(8, TypeIdToName.EYE_STR_MIXED);
		eyeTypeToStrMap.put(0, TypeIdToName.STR_NONE);

		// Keys are stored lower-cased so that getEyeType, which lower-cases its argument, matches
		// a name in any letter case.
		eyeStrToTypeMap.put(TypeIdToName.EYE_STR_LEFT.toLowerCase(), 1);
		eyeStrToTypeMap.put(TypeIdToName.EYE_STR_RIGHT.toLowerCase(), 2);
		eyeStrToTypeMap.put(TypeIdToName.EYE_STR_MONO.toLowerCase(), 5);
		eyeStrToTypeMap.put(TypeIdToName.EYE_STR_STEREO.toLowerCase(), 4);
		eyeStrToTypeMap.put(TypeIdToName.EYE_STR_ANAGLYPH.toLowerCase(), 3);
		eyeStrToTypeMap.put(TypeIdToName.EYE_STR_COLORGLYPH.toLowerCase(), 7);
		eyeStrToTypeMap.put(TypeIdToName.EYE_STR_COLORSTEREO.toLowerCase(), 6);
		eyeStrToTypeMap.put(TypeIdToName.EYE_STR_MIXED.toLowerCase(), 8);
		eyeStrToTypeMap.put(TypeIdToName.STR_NONE.toLowerCase(), 0);
	}

	protected static void initGeo()
	{
		geoTypeToStrMap = new HashMap<Integer, String> ();
		geoStrToTypeMap = new HashMap<String, Integer> ();
		
		// Geometry uses 0 for a real value (raw), so none takes -1 here, unlike eye and
		// projection, where none is 0.
		geoTypeToStrMap.put(0, TypeIdToName.GEO_STR_RAW);
		geoTypeToStrMap.put(1, TypeIdToName.GEO_STR_NOMINAL);
		geoTypeToStrMap.put(2, TypeIdToName.GEO_STR_ACTUAL);
		geoTypeToStrMap.put(3, TypeIdToName.GEO_STR_TRAPEZOID);
		geoTypeToStrMap.put(-1, TypeIdToName.STR_NONE);
		
		geoStrToTypeMap.put(TypeIdToName.GEO_STR_RAW.toLowerCase(), 0);
		geoStrToTypeMap.put(TypeIdToName.GEO_STR_NOMINAL.toLowerCase(), 1);
		geoStrToTypeMap.put(TypeIdToName.GEO_STR_ACTUAL.toLowerCase(), 2);
		geoStrToTypeMap.put(TypeIdToName.GEO_STR_TRAPEZOID.toLowerCase(), 3);
		geoStrToTypeMap.put(TypeIdToName.STR_NONE.toLowerCase(), -1);
	}

	protected static void initSize()
	{
		sizeTypeToStrMap = new HashMap<Integer, String> ();
		sizeStrToTypeMap = new HashMap<String, Integer> ();
		
		// Full and thumbnail take 0 and 1, so none gets 2, which is also what getSizeType returns
		// for an unrecognized name.
		sizeTypeToStrMap.put(0, TypeIdToName.SIZE_STR_FULLSIZE);
		sizeTypeToStrMap.put(1, TypeIdToName.SIZE_STR_THUMBNAIL);
		sizeTypeToStrMap.put(2, TypeIdToName.STR_NONE);

		sizeStrToTypeMap.put(TypeIdToName.SIZE_STR_FULLSIZE.toLowerCase(), 0);
		sizeStrToTypeMap.put(TypeIdToName.SIZE_STR_THUMBNAIL.toLowerCase(), 1);
		sizeStrToTypeMap.put(TypeIdToName.STR_NONE.toLowerCase(), 2);
	}

	protected static void initProj()
	{
		projTypeToStrMap = new HashMap<Integer, String> ();
		projStrToTypeMap = new HashMap<String, Integer> ();
		
		// Projection ids 1 to 8 are not in declaration order (perspective is 7, polar is 2); none
		// is 0.
		projTypeToStrMap.put(1, TypeIdToName.PROJ_STR_CYLINDRICAL);
		projTypeToStrMap.put(7, TypeIdToName.PROJ_STR_PERSPECTIVE);
		projTypeToStrMap.put(3, TypeIdToName.PROJ_STR_CYLINDRICALPERSPECTIVE);
		projTypeToStrMap.put(2, TypeIdToName.PROJ_STR_POLAR);
		projTypeToStrMap.put(4, TypeIdToName.PROJ_STR_ORTHOGRAPHIC);
		projTypeToStrMap.put(5, TypeIdToName.PROJ_STR_ORTHORECTIFIED);
		projTypeToStrMap.put(6, TypeIdToName.PROJ_STR_VERTICAL);
		projTypeToStrMap.put(8, TypeIdToName.PROJ_STR_SINUSOIDAL);
		projTypeToStrMap.put(0, TypeIdToName.STR_NONE);

		projStrToTypeMap.put(TypeIdToName.PROJ_STR_CYLINDRICAL.toLowerCase(), 1);
		projStrToTypeMap.put(TypeIdToName.PROJ_STR_PERSPECTIVE.toLowerCase(), 7);
		projStrToTypeMap.put(TypeIdToName.PROJ_STR_CYLINDRICALPERSPECTIVE.toLowerCase(), 3);
		projStrToTypeMap.put(TypeIdToName.PROJ_STR_POLAR.toLowerCase(), 2);
		projStrToTypeMap.put(TypeIdToName.PROJ_STR_ORTHOGRAPHIC.toLowerCase(), 4);
		projStrToTypeMap.put(TypeIdToName.PROJ_STR_ORTHORECTIFIED.toLowerCase(), 5);
		projStrToTypeMap.put(TypeIdToName.PROJ_STR_VERTICAL.toLowerCase(), 6);
		projStrToTypeMap.put(TypeIdToName.PROJ_STR_SINUSOIDAL.toLowerCase(), 8);
		projStrToTypeMap.put(TypeIdToName.STR_NONE.toLowerCase(), 0);
	}

	protected static void initStage()
	{
		stageTypeToStrMap = new HashMap<Integer, String> ();
		stageStrToTypeMap = new HashMap<String, Integer> ();
		
		// As with geometry, the first real stage takes 0, so none is -1.
		stageTypeToStrMap.put(0, TypeIdToName.STAGE_STR_PRIMARY);
		stageTypeToStrMap.put(1, TypeIdToName.STAGE_STR_SECONDARY);
		stageTypeToStrMap.put(2, TypeIdToName.STAGE_STR_SPECIAL);
		stageTypeToStrMap.put(-1, TypeIdToName.STR_NONE);

		stageStrToTypeMap.put(TypeIdToName.STAGE_STR_PRIMARY.toLowerCase(), 0);
		stageStrToTypeMap.put(TypeIdToName.STAGE_STR_SECONDARY.toLowerCase(), 1);
		stageStrToTypeMap.put(TypeIdToName.STAGE_STR_SPECIAL.toLowerCase(), 2);
		stageStrToTypeMap.put(TypeIdToName.STR_NONE.toLowerCase(), -1);
	}

	protected static void initViz()
	{
		vizTypeToStrMap = new HashMap<Integer, String> ();
		vizStrToTypeMap = new HashMap<String, Integer> ();
		
		// Image and mesh take 1 and 2, leaving 0 for none.
		vizTypeToStrMap.put(1, TypeIdToName.VIZ_STR_IMAGE);
		vizTypeToStrMap.put(2, TypeIdToName.VIZ_STR_MESH);
		vizTypeToStrMap.put(0, TypeIdToName.STR_NONE);

		vizStrToTypeMap.put(TypeIdToName.VIZ_STR_IMAGE.toLowerCase(), 1);
		vizStrToTypeMap.put(TypeIdToName.VIZ_STR_MESH.toLowerCase(), 2);
		vizStrToTypeMap.put(TypeIdToName.STR_NONE.toLowerCase(), 0);
	}
	
	protected static void initGeo3()
	{
		geo3TypeToStrMap = new HashMap<Integer, String> ();
		geo3StrToTypeMap = new HashMap<String, Integer> ();
		
		// Ids 1 to 3 are the whole forms and 4 to 9 their single components (X, Y, Z, then U, V,
		// W); 0 is none.
		geo3TypeToStrMap.put(1, TypeIdToName.GEO3_STR_XYZ);
		geo3TypeToStrMap.put(2, TypeIdToName.GEO3_STR_RANGE);
		geo3TypeToStrMap.put(3, TypeIdToName.GEO3_STR_NORMAL);
		geo3TypeToStrMap.put(4, TypeIdToName.GEO3_STR_XYZ_X);
		geo3TypeToStrMap.put(5, TypeIdToName.GEO3_STR_XYZ_Y);
		geo3TypeToStrMap.put(6, TypeIdToName.GEO3_STR_XYZ_Z);
		geo3TypeToStrMap.put(7, TypeIdToName.GEO3_STR_NORMAL_U);
		geo3TypeToStrMap.put(8, TypeIdToName.GEO3_STR_NORMAL_V);
		geo3TypeToStrMap.put(9, TypeIdToName.GEO3_STR_NORMAL_W);
		geo3TypeToStrMap.put(0, TypeIdToName.STR_NONE);
		
		geo3StrToTypeMap.put(TypeIdToName.GEO3_STR_XYZ.toLowerCase(), 1);
		geo3StrToTypeMap.put(TypeIdToName.GEO3_STR_RANGE.toLowerCase(), 2);
		geo3StrToTypeMap.put(TypeIdToName.GEO3_STR_NORMAL.toLowerCase(), 3);
		geo3StrToTypeMap.put(TypeIdToName.GEO3_STR_XYZ_X.toLowerCase(), 4);
		geo3StrToTypeMap.put(TypeIdToName.GEO3_STR_XYZ_Y.toLowerCase(), 5);
		geo3StrToTypeMap.put(TypeIdToName.GEO3_STR_XYZ_Z.toLowerCase(), 6);
		geo3StrToTypeMap.put(TypeIdToName.GEO3_STR_NORMAL_U.toLowerCase(), 7);
		geo3StrToTypeMap.put(TypeIdToName.GEO3_STR_NORMAL_V.toLowerCase(), 8);
		geo3StrToTypeMap.put(TypeIdToName.GEO3_STR_NORMAL_W.toLowerCase(), 9);
		geo3StrToTypeMap.put(TypeIdToName.STR_NONE.toLowerCase(), 0);
	}
	
	//===============  Class methods 
	
	/** To id to string
	 * @param eyeId
	 * @return
	 */
	public static String getEyeName(int eyeId)
	{
		
		// An id with no entry, such as 9, gives null rather than "None", so callers that show the
		// result must handle null.
		String eyeName = null;
		
		eyeName = eyeTypeToStrMap.get(eyeId);
				
		return eyeName;
	}
	
	
	/** To id to string
	 * @param sizeId
	 * @return
	 */
	public static String getSizeName(int sizeId)
	{
		String sizeName = null;
		
		// Only 0, 1 and 2 have entries; any other id returns null.
		sizeName = sizeTypeToStrMap.get(sizeId);
				
		return sizeName;
	}
	
	
	/** To id to string
	 * @param projId
	 * @return
	 */
	public static String getProjectionName(int projId)
	{
		String projName = null;
		
		// Ids 0 to 8 are registered; 9 or a negative id returns null.
		projName = projTypeToStrMap.get(projId);
				
		return projName;
	}
	
	
	/** To id to string
	 * @param geoId
	 * @return
	 */
	public static String getGeometryName(int geoId)
	{
		String geoName = null;
		
		// -1 returns "None", while an unregistered id such as 4 returns null.
		geoName = geoTypeToStrMap.get(geoId);
				
		return geoName;
	}

	/** To id to string
	 * @param stageId
	 * @return
	 */
	public static String getStageName(int stageId)
	{
		String stageName = null;
		
		// Registered ids are -1 to 2; others return null.
		stageName = stageTypeToStrMap.get(stageId);
				
		return stageName;
	}

	/** To id to string
	 * @param vizId
	 * @return
	 */
	public static String getVisualizationName(int vizId)
	{
		String vizName = null;
		
		// Only 0, 1 and 2 resolve; any other id returns null.
		vizName = vizTypeToStrMap.get(vizId);
				
		return vizName;
	}


	
	public static String getGeometry3dName(int geo3Id)
	{
		String geo3Name = null;
		
		// Id 0 returns the shared "None" string, not GEO3_STR_NONE; ids above 9 return null.
		geo3Name = geo3TypeToStrMap.get(geo3Id);
				
		return geo3Name;
	}

	//--------------------------------------------------------------------------------------------------

	/** To string to id
	 * @param eyeStr
	 * @return
	 */
	public static int getEyeType(String eyeStr)
	{
		
		// The default 0 is eye's none id, so unrecognized text such as "both" comes back as none
		// rather than as an error.
		int eyeType = 0;
		
		// A null eyeStr throws NullPointerException here, because toLowerCase runs before the
		// lookup; "Stereo Pairs" becomes "stereo pairs" and resolves to 4.
		Integer value = eyeStrToTypeMap.get(eyeStr.toLowerCase());
		if ( value != null )
		{
			eyeType = value.intValue();
		}		
		
		return eyeType;
	}
	

	/** To string to id
	 * @param geoStr
	 * @return
	 */
	public static int getGeometryType(String geoStr)
	{
		// The default -1 is geometry's none id; for example, "Nominal" gives 1, while an
		// unrecognized name such as "warped" gives -1.
		int geoType = -1;
		
		// A null geoStr throws NullPointerException from toLowerCase.
		Integer value = geoStrToTypeMap.get(geoStr.toLowerCase());
		if ( value != null )
		{
			geoType = value.intValue();
		}		
		
		return geoType;
	}
	

	/** To string to id
	 * @param sizeStr
	 * @return
	 */
	public static int getSizeType(String sizeStr)
	{
		// Because 2 is size's none id, any name other than full, thumbnail or none yields 2, the
		// same result as "None" itself.
		int sizeType = 2;
		
		// A null sizeStr throws NullPointerException from toLowerCase.
		Integer value = sizeStrToTypeMap.get(sizeStr.toLowerCase());
		if ( value != null )
		{
			sizeType = value.intValue();
		}		

		return sizeType;
	}
	

	/** To string to id
	 * @param projStr
	 * @return
	 */
	public static int getProjectionType(String projStr)
	{
		// An unrecognized projection name falls back to 0, the none id; "cylindrical perspective"
		// needs its space to match and returns 3.
		int projType = 0;
		
		// A null projStr throws NullPointerException from toLowerCase.
		Integer value = projStrToTypeMap.get(projStr.toLowerCase());
		if ( value != null )
		{
			projType = value.intValue();
		}		
		
		return projType;
	}
	

	/** To string to id
	 * @param stageStr
	 * @return
	 */
	public static int getStageType(String stageStr)
	{
		// The default -1 is stage's none id, so "Tertiary" and "None" both give -1.
		int stageType = -1;
		
		// A null stageStr throws NullPointerException from toLowerCase.
		Integer value = stageStrToTypeMap.get(stageStr.toLowerCase());
		if ( value != null )
		{
			stageType = value.intValue();
		}		
		
		return stageType;
	}

	/** To string to id
	 * @param vizStr
	 * @return
	 */
	public static int getVisualizationType(String vizStr)
	{
		// An unrecognized name gives 0, the visualization none id; "MESH" lower-cases to "mesh"
		// and gives 2.
		int vizType = 0;
		
		// A null vizStr throws NullPointerException from toLowerCase.
		Integer value = vizStrToTypeMap.get(vizStr.toLowerCase());
		if ( value != null )
		{
			vizType = value.intValue();
		}		
		
		return vizType;
	}


	
	public static int getGeometry3dType(String geo3Str)
	{
		// 0 is the 3-D geometry none id; "NONE" and "None" both lower-case to the stored "none"
		// key and also give 0.
		int geo3Type = 0;
		
		// "XYZ-X" lower-cases to "xyz-x" and resolves to 4; a null geo3Str throws
		// NullPointerException from toLowerCase.
		Integer value = geo3StrToTypeMap.get(geo3Str.toLowerCase());
		if ( value != null )
		{
			geo3Type = value.intValue();
		}		
		
		return geo3Type;
	}

} // end class TypeIdToName
