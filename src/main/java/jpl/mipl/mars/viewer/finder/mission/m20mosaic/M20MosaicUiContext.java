/*
 * Builds the short type label, the bracketed supplemental description and the filter value that
 * the viewer shows for an M20 mosaic image path. Every piece (image type, geometry, special flag,
 * extension, instrument category) comes from the finder held in info. Both label methods treat a
 * null special flag like "_" and drop the IMG extension through isDefaultExtension, so a subclass
 * can change the default extension in one place. The filter methods expose the special flag as the
 * filter column.
 */
package jpl.mipl.mars.viewer.finder.mission.m20mosaic;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;
import jpl.mipl.mars.viewer.util.TypeIdToName;

public class M20MosaicUiContext implements MissionSpecUiContext
{
	
	/**
	 * Finder that parses the path pieces for every method here; it is set once in the constructor
	 * and is never null-checked.
	 */
	M20MosaicImageFileFinder info;
	
	
	public M20MosaicUiContext(M20MosaicImageFileFinder info)
	{
		this.info = info;
	}

	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionSpecUiContext#getTypeLongDisplay(java.lang.String)
	 */
	@Override
	public String getTypeLongDisplay(String imgPath)
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionSpecUiContext#getTypeShortDisplay(java.lang.String)
	 */
	@Override
	public String getTypeShortDisplay(String imgPath)
	{
		String imgType = info.extractImageType(imgPath, (short) 1);
		String geoStr = info.extractGeometry(imgPath);
		String specFlag = info.extractSpecialFlag(imgPath);
		String exten = info.extractExtension(imgPath);
		
		// Missing pieces get fallbacks so the concatenation below never produces the text "null".
		if(imgType==null)
		{
			imgType = "???";
		}
		
		if(geoStr==null)
		{
			geoStr = "";
		}

		if(specFlag==null)
		{
			specFlag = "_";
		}

		if(exten==null)
		{
			exten = "";
		}
	
		
		// "_" marks an empty flag. With type "EDR", geometry "", flag "_" and extension "img", the
		// label is "EDR". With flag "A" and extension "vic", it becomes "EDR-A-VIC".
		if(specFlag.equals("_"))
		{
			specFlag = "";
		}
		else
		{
			specFlag = "-"+specFlag;
		}

		// Uppercasing before the check lets "img" match the default "IMG".
		exten = exten.toUpperCase();
		
		if(isDefaultExtension(exten))
		{
			exten = "";
		}
		else
		{
			exten = "-"+exten;
		}

		String retVal = imgType+geoStr+specFlag+exten;

		return retVal;
	}

	/**
	 * The comparison is case-sensitive, so both callers uppercase the extension first.
	 */
	protected boolean isDefaultExtension(String exten)
	{
		return exten.equals("IMG");
	}
	 
	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionSpecUiContext#getSupplementalDescription(java.lang.String)
	 */
	@Override
	public String getSupplementalDescription(String imgPath)
	{
		String desc = "";

		List<String> components = new ArrayList<String>();
		int geoType = info.extractGeometryType(imgPath);
		String specFlag = info.extractSpecialFlag(imgPath);
		String configInfo = getConfigInfo(imgPath);
		String exten = info.extractExtension(imgPath);

		// A geometry type of -1 is skipped, and so is any type that TypeIdToName has no name for.
		if(geoType!=-1)
		{
			String geoName = TypeIdToName.getGeometryName(geoType);
			if(geoName!=null)
			{
				String geoComp = "Geometry: "+geoName;
				components.add(geoComp);
			}
		}
		
		if(specFlag==null)
		{
			specFlag = "_";
		}

		if(!specFlag.equals("_"))
		{
			String specComp = "Special flag: "+specFlag;
			components.add(specComp);
		}

		if(configInfo!=null)
		{
			String configComp = "Config: "+configInfo;
			components.add(configComp);
		}

		// An empty or default extension adds no component.
		if(exten!=null && !exten.isEmpty())
		{
			exten = exten.toUpperCase();
			if(!isDefaultExtension(exten))
			{
				String extenComp = "Extension: "+exten;
				components.add(extenComp);
			}
		}
		
		// The components are joined with " , " and then wrapped, for example "(Geometry: X ,
		// Extension: VIC)". If the joined text is empty, the empty string is returned without
		// parentheses.
		desc = IOUtils.join(components, " , ");

		if(!desc.isEmpty())
		{
			desc = "("+desc+")";
		}

		return desc;
	}
	
	/**
	 * Maps a one-letter config code to readable text for the zcam, fcam, rcam and ncam categories.
	 * Unlisted codes become "Filter " plus the code, and any other category yields null.
	 */
	protected String getConfigInfo(String imgPath)
	{
		String config = null;
		String cnfgstr = null;

		String instCat = info.extractInstrumentCategory(imgPath);

		if(cnfgstr==null || instCat==null)
		{
			return null;
		}
		
		cnfgstr = cnfgstr.toUpperCase();
		
		if(	instCat.equals("zcam")   ||
			instCat.equals("fcam")   || 
			instCat.equals("rcam")   || 
			instCat.equals("ncam")  )
		{
			if(cnfgstr.equals("M"))
			{
				config = "Bayer image";
			}
			else if(cnfgstr.equals("R"))
			{
				config = "Red band";
			}
			else if(cnfgstr.equals("G"))
			{
				config = "Green band";
			}
			else if(cnfgstr.equals("B"))
			{
				config = "Blue band";
			}
			else if(cnfgstr.equals("F"))
			{
				config = "Full color image";
			}
			else if(cnfgstr.equals("U"))
			{
				config = "G1 (upper Green bayer cells)";
			}
			else if(cnfgstr.equals("L"))
			{
				config = "G2 (upper Green bayer cells)";
			}
			else if(cnfgstr.equals("_"))
			{
				config = "Grayscale";
			}
			else if(cnfgstr.equals("H"))
			{
				config = "Hue of HSV colorspace";
			}
			else if(cnfgstr.equals("S"))
			{
				config = "Saturation of HSV colorspace";
			}
			else if(cnfgstr.equals("V"))
			{
				config = "Value of HSV colorspace";
			}
			else if(cnfgstr.equals("X"))
			{
				config = "x of xyY colorspace";
			}
			else if(cnfgstr.equals("Y"))
			{
				config = "y of xyY colorspace";
			}
			else if(cnfgstr.equals("I"))
			{
				config = "Intensity of xyY colorspace";
			}
			else
			{
				config = "Filter "+cnfgstr;
			}
		}
		
		
		
		return config;
	}

	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionSpecUiContext#getFilterName()
	 */
	@Override
	public String getFilterName()
	{
		return "Special Flag";
	}

	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.MissionSpecUiContext#getFilterEntry(java.lang.String)
	 */
	@Override
	public String getFilterEntry(String imagePath)
	{
		// Passes on the raw flag, which may be null or "_", with none of the normalising that the
		// label methods apply.
		return info.extractSpecialFlag(imagePath);
	}

	public String getDescriptionFor(String imagePath)
	{
		return "";
	}



}
