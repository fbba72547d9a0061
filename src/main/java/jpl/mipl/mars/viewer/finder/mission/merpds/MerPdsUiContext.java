/*
 * Builds per-image labels for a mission-specific viewer UI by asking the held finder for an
 * image's type and "who" field, then forming short type text, a filter value and a parenthesized
 * note; a missing type becomes "???" and a missing who field becomes "X".
 */
package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

public class MerPdsUiContext implements MissionSpecUiContext
{
	MerPdsImageFileFinder info;
	
	public MerPdsUiContext(MerPdsImageFileFinder info)
	{
		this.info = info;
	}

	
	@Override
	public String getTypeShortDisplay(String imgPath)
	{
		String extraInfo = "";

		String imgType = info.extractImageType(imgPath, (short)1);
		
		String whoStr = info.extractWhoField(imgPath);  // who is the field used for filtering
		
		if (imgType == null)
			imgType = "???";
		if (whoStr == null)
			whoStr = "X";
		
		// Matches case-insensitively, so a type of "ABC" with who "t" or "T" displays as "ABC-T".
		if (whoStr.equalsIgnoreCase("T"))
		{
			extraInfo = "-T";
		}
		
		String retVal = new StringBuilder(imgType).append(extraInfo).toString();
		return retVal;
	}

	@Override
	public String getTypeLongDisplay(String imgPath)
	{
		return null;
	}

	@Override
	public String getFilterName()
	{
		return "Who";
	}

	@Override
	public String getFilterEntry(String imagePath)
	{
		String whoStr = info.extractWhoField(imagePath);
		// Uppercased so "t" and "T" fall under one filter entry.
		return (whoStr == null) ? "X" : whoStr.toUpperCase();
	}


	@Override
	public String getSupplementalDescription(String imgPath)
	{
		String desc = "";
		List<String> components = new ArrayList<String>();
		
		String whoStr = info.extractWhoField(imgPath);
		if (whoStr == null)
			whoStr = "X";
		
		// Case-sensitive, unlike the short display, so a lowercase "t" adds no component.
		if (whoStr.equals("T"))
		{
			String whoComp = "True Attitude - MIPL";
			components.add(whoComp);
		}
		
		desc = IOUtils.join(components, " , ");
		// Parentheses are added only when some component was joined.
		if (!desc.isEmpty())
		{
			desc = "(" + desc + ")";
		}
		
		return desc;
	}

}
