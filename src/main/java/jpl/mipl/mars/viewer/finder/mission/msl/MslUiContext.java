package jpl.mipl.mars.viewer.finder.mission.msl;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;
import jpl.mipl.mars.viewer.util.TypeIdToName;

public class MslUiContext implements MissionSpecUiContext
{
  MslImageFileFinder info;

  /**
   * MSIFF object must be passed into the constructor because the
   * object calls its methods to decide what to report in the various
   * getXXX() methods.
   *
   * @param info
   */
  public MslUiContext(MslImageFileFinder info)
  {
    this.info = info;
  }

  @Override
  public String getTypeShortDisplay(String imgPath)
  {
    String imgType = info.extractImageType(imgPath, (short) 1);
    String geoStr = info.extractGeometry(imgPath);
    String specFlag = info.extractSpecialFlag(imgPath);
    if (imgType == null)
      imgType = "???";
    if (geoStr == null)
      geoStr = "";
    if (specFlag == null)
      specFlag = "_";

    if (specFlag.equals("_"))
      specFlag = "";
    else
      specFlag = "-" + specFlag;
    String retVal = imgType + geoStr + specFlag;
    return retVal;
  }

  @Override
  public String getTypeLongDisplay(String imgPath)
  {
    // TODO - develop a more descriptive translation than getTypeShortDisplay(String)
    return null;
  }

  @Override
  public String getSupplementalDescription(String imgPath)
  {
    String desc = "";
    List<String> components = new ArrayList<String>();

    int geoType = info.extractGeometryType(imgPath);
    String specFlag = info.extractSpecialFlag(imgPath);
    String configInfo = getConfigInfo(imgPath);

    // -1 means the geometry is unknown
    if (geoType != -1)
    {
      String geoName = TypeIdToName.getGeometryName(geoType);
      if (geoName != null)
      {
        String geoComp = "Geometry: " + geoName;
        components.add(geoComp);
      }
    }

    if (specFlag == null)
      specFlag = "_";
    if (!specFlag.equals("_"))
    {
      String specComp = "Special flag: " + specFlag;
      components.add(specComp);
    }

    if (configInfo != null)
    {
      String configComp = "Config: " + configInfo;
      components.add(configComp);
    }

    desc = IOUtils.join(components, " , ");

    if (!desc.isEmpty())
      desc = "(" + desc + ")";

    return desc;
  }

  /**
   * Builds a string describing the 'config' part of a filename.
   * The content/meaning of the 'config' part will depend on the
   * instrument type, so all the details should be handled here.
   *
   * @param imgPath
   * @return A string with the result, null if the info is unavailable
   */
  protected String getConfigInfo(String imgPath)
  {
    String config = null;
    String cnfgstr = info.extractConfig(imgPath);
    String instCat = info.extractInstrumentCategory(imgPath);
    if (cnfgstr != null && instCat != null)
    {
      cnfgstr = cnfgstr.toUpperCase();
      if (instCat.equals(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MASTCAM) ||
          instCat.equals(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MAHLI) ||
          instCat.equals(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MARDI))
      {
        if (cnfgstr.equals("R"))
          config = "Red band";
        else if (cnfgstr.equals("G"))
          config = "Green band";
        else if (cnfgstr.equals("B"))
          config = "Blue band";
        else if (cnfgstr.equals("F"))
          config = "Full color de-Bayered RGB";
        else if (cnfgstr.equals("U"))
          config = "Upper half of Green cells only";
        else if (cnfgstr.equals("L"))
          config = "Lower half of Green cells only";
        else if (cnfgstr.equals("D"))
          config = "Green cells (double resolution in one dimension";
        else if (cnfgstr.equals("C"))
          config = "All cells, corrected for responsivity with the filter";
        else if (cnfgstr.equals("A"))
          config = "All cells with 2x2 averaging";
        else
          config = "Filter " + cnfgstr;
      }
    }
    else
      config = null;
    return config;
  }

  @Override
  public String getFilterName()
  {
    return "Special Flag";
  }

  @Override
  public String getFilterEntry(String imagePath)
  {
    return info.extractSpecialFlag(imagePath);
  }

  public String getDescriptionFor(String imagePath)
  {
    return "";
  }
}
