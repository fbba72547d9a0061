package jpl.mipl.mars.viewer.api;

import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * A group of mars image files found by a file finder.
 */
public class EdrGroup
{

    /**
     * The list of Strings representing the set of entries in the group.
     */
    protected List _imageFiles;

    /**
     * The MarsImageFileFinder that retrieved the files.
     */
    protected MarsImageFileFinder _fileFinder;

    /**
     * Value denoting an unknown modification time.
     */
    public static long NULL_MODTIME = -1;

    /**
     * The cached modification time of the group; Long.MIN_VALUE until calculated.
     */
    protected long modTime = Long.MIN_VALUE;

    /**
     * The SCLK.
     */
    protected String groupSclk = null;

    /**
     * Constructor takes the finder and the list of contained objects.
     */
    public EdrGroup(MarsImageFileFinder finder, List results)
    {
        _imageFiles = results;
        _fileFinder = finder;
    }

    /**
     * @return The MarsImageFileFinder that originally retrieved the contents.
     */
    public MarsImageFileFinder getFileFinder()
    {
        return _fileFinder;
    }


    /**
     * @return An Iterator of the images in the set.
     */
    public Iterator iterator()
    {
        return _imageFiles.iterator();
    }

    /**
     * @return The size of the group.
     */
    public int getSize()
    {
        return _imageFiles.size();
    }

    /**
     * @return The group's last modification time, which is determined by iterating
     * over the set of members.
     */
    public long getFileModTime()
    {
        if(modTime == Long.MIN_VALUE)
        {
            modTime = calculateModTime();
        }
        return modTime;
    }

    /**
     * @return The SCLK associated with the group.
     */
    public String getSclk()
    {
        if(groupSclk == null)
        {
            groupSclk = calculateSclk();
        }
        return groupSclk;
    }

    /**
     * Determines the modification time based on the latest
     * modification time of any member in the group.
     */
    protected long calculateModTime()
    {
        Iterator it;
        String str;
        long fileModTime;
        long latestModTime = NULL_MODTIME;

        if (_imageFiles.size() > 0)
        {
            it = _imageFiles.iterator();
            while (it.hasNext())
            {
                str = it.next().toString();
                fileModTime = FileResourceUtils.getModificationTime(str);
                if (fileModTime != -1L)
                {
                    if (fileModTime > latestModTime)
                    {
                        latestModTime = fileModTime;
                    }
                }
            }
            return latestModTime;
        }
        else
        {
            return latestModTime;
        }
    }

    /**
     * Determines the sclk as the greatest sclk of any member
     * in the group.
     */
    protected String calculateSclk()
    {
        Iterator it;
        String filename, sclk, curSclk;
        sclk = null;
        if(_fileFinder != null)
        {
            if (_imageFiles.size() > 0)
            {
                it = _imageFiles.iterator();
                while (it.hasNext())
                {
                    filename = it.next().toString();

                    try
                    {
                        curSclk = _fileFinder.extractSclk(filename);

                        if(curSclk != null)
                        {
                            if(sclk == null)
                            {
                                sclk = curSclk;
                            }
                            else
                            {
                                if(sclk.compareTo(curSclk) < 0)
                                {
                                    sclk = curSclk;
                                }
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return sclk;
    }
}
