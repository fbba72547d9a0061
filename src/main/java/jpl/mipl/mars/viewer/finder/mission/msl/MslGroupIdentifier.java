package jpl.mipl.mars.viewer.finder.mission.msl;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

/**
 * A <code>GroupIdentifier</code> for <i>MSL</i>.
 */
public class MslGroupIdentifier
    implements GroupIdentifier 
{

	protected MarsImageFileFinder finder;
	
	/**
	 * Constructor takes a reference to a <code>MarsImageFileFinder</code>
	 * so it can use its accessor/utility methods.
	 * 
	 * @param finder the finder to use.
	 */
	public MslGroupIdentifier(MarsImageFileFinder finder)
	{
		this.finder = finder;
	}
	
	/**
	 * Gets a String ID to group a file by.
	 * @param filename the filename to get the group for.
	 * @return the group identifier for the specified filename.
	 */
	@Override
	public String getGroupId(String filename)
	{
		String groupId = finder.extractSclk(filename);
		
		// site/drive/sequence id portion of the filename
		String siteDriveSeqid = "";
		String instrCat = finder.extractInstrumentCategory(filename);
		if (instrCat == null) instrCat = "";
		
		if (filename.length() > 32)
		{
			int startIndex = filename.length() - 22;
			int endIndex = filename.length() - 6;
			siteDriveSeqid = filename.substring(startIndex, endIndex);
		}
		
		return new StringBuilder(String.valueOf(groupId))
		.append("_").append(siteDriveSeqid)
		.append("_").append(instrCat)
		.toString();
	}	
	
}
