package jpl.mipl.mars.viewer.util;

import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

/*
 * StretchManager.java
 *
 * Manages the stretch mode of the current image.
 *
 */
public class StretchManager {

    private final String className_ = "StretchManager";


    /**
     * Enumeration of all possible image enhancement modes.
     **/
    /**
     * Don't enhance the image.
     **/
    public static final int STRETCH_NONE = 0;
    /**
     * Use standard Extrema Stretch.
     **/
    public static final int STRETCH_EXTREMA = 1;
    /**
     * Attempt to discard only the highest and lowest 'N' percent of
     * the image values when stretching.
     **/
    public static final int STRETCH_PERCENT = 2;


    /**
     * Accepted by setStretchMode, but calculateDataRange has no case for it, so the data range is
     * left unchanged.
     */
    public static final int STRETCH_RESET   = 3;

    /**
     * Single-element stretch parameters; a sample v maps to v*constant+offset. For range 0..255 on
     * integer data they are 1.0 and 0.0.
     */
    protected double[] _constant;
    protected double[] _offset;

    protected RenderedOp _image;
    protected Histogram _histogram;
    protected Histogram _defaultHistogram;

    protected int _stretchMode;
    protected double _dataRangeMin;
    protected double _dataRangeMax;
    protected double _percentMin;
    protected double _percentMax;
    protected double _percentRangeMin;
    protected double _percentRangeMax;
    protected double _extremaMin;
    protected double _extremaMax;

    /**
     * -1 means the data type has not yet been read from the image's sample model. reset() restores
     * -1 so a new image is read again.
     */
    protected int _dataType;

    protected boolean _percentDirty;
    protected boolean _extremaDirty;
    protected boolean _dataRangeDirty;
    /**
     * When true, calculateDataRange keeps the current range instead of deriving it from the mode.
     * Setting a changed computed range also sets it, so the range sticks until setHistogram,
     * setStretchMode, setPercentMin/Max or reset clears it.
     */
    protected boolean _dataRangeOverride;
    /**
     * While true, setStretchMode silently ignores every request.
     */
    protected boolean _lockMode;

    PropertyChangeSupport changes = new PropertyChangeSupport(this);


    /**
     * Range and percent fields start at 0.0. The image is not null-checked here, unlike setImage.
     * The default histogram must be non-null for percent stretch.
     */
    public StretchManager(RenderedOp image,
                          Histogram defaultHistogram) {
        _image = image;
        _defaultHistogram = defaultHistogram;
        _constant = new double[] { 1.0 };
        _offset = new double[] { 0.0 };
        _histogram = null;
        _stretchMode = STRETCH_NONE;
        _lockMode = false;
        reset();

    } // StretchManager constructor


    /** Setup the current object so it will yield correct values
     * based on the current settings.
     **/
    public void reset() {

        // _dataRangeDirty is left as is, so constant and offset are recomputed only when a range
        // setter changes a value.
        _dataType = -1;
        _percentDirty = true;
        _extremaDirty = true;
        _dataRangeOverride = false;

    } // reset


    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }


    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }


    public void setImage(RenderedOp image) {
        if (image != _image) {
            if(image == null) {
                throw new IllegalArgumentException
                    ("StretchManager::setImage(): image parameter is null.");
            }
            RenderedOp oldValue = _image;
            _image = image;
            // Cleared so percent stretch builds a new histogram from the new image.
            _histogram = null;
            reset();
             changes.firePropertyChange("image", oldValue, _image);
        }

    } // setImage method


    public void setHistogram(Histogram histogram) {
        if (_histogram != histogram) {
            if(histogram == null) {
                throw new IllegalArgumentException
                    ("StretchManager::setHistogram(): " +
                     "histogram parameter is null.");
            }

            Histogram oldValue = _histogram;
            _histogram = histogram;
            _dataRangeOverride = false;

            changes.firePropertyChange("histogram", oldValue, 
                                       _histogram);
            _percentDirty = true;
        }

    } // setHistogram method


    /** Set the stretch mode. */
    public void setStretchMode(final int stretchMode) {
        // A locked or unchanged mode returns without an event.
        if (_lockMode == false && stretchMode != _stretchMode) {

            if (stretchMode != STRETCH_NONE      &&
                stretchMode != STRETCH_EXTREMA   &&
                stretchMode != STRETCH_RESET     &&
                stretchMode != STRETCH_PERCENT) {
                throw new IllegalArgumentException
                    ("StretchManager::setStretchMode(): " + 
                     "Unrecognized stretch mode value: " + stretchMode);
            }

            Integer oldValue = new Integer(_stretchMode);

            _stretchMode = stretchMode;

            _dataRangeOverride = false;
            changes.firePropertyChange("stretchMode", oldValue, 
                                       new Integer(_stretchMode));
        }

    } // setStretchMode method


    /**
     * Lazy: the range and the stretch parameters are recomputed on read. The internal array itself
     * is returned.
     */
    public double[] getOffset() {

        //  If the mode is STRETCH_EXTREMA or STRETCH_PERCENT
        //  and the data range has not been overriden elsewhere,
        //  then reset the data range from the appropriate range. 
        calculateDataRange();
        return _offset;

    } // getOffset method


    public double[] getConstant() {

        //  If the mode is STRETCH_EXTREMA or STRETCH_PERCENT
        //  and the data range has not been overriden elsewhere,
        //  then reset the data range from the appropriate range. 
        calculateDataRange();
        return _constant;

    } // method getConstant()


    /**
     * This method assumes that the necessary preconditions have already
     * been met.
     **/
    protected void calculateDataRange() {

        if (_dataRangeOverride == false) {

            switch (_stretchMode) {
            case STRETCH_NONE:

                //  Nothing else to do in this case.  _dataRangeMin and
                //  _dataRangeMax should be setup already.
                break;

            case STRETCH_EXTREMA:

                if (_extremaDirty == true) {
                    calculateExtremaStretch();
                }
                setDataRangeMin(_extremaMin);
                setDataRangeMax(_extremaMax);
                break;

            case STRETCH_PERCENT:

                if (_percentDirty == true) {
                    calculatePercentStretch();
                }
                
                setDataRangeMin(_percentRangeMin);
                setDataRangeMax(_percentRangeMax);

                break;

            default:
            } // end switch
        } // end if dataRangeOverride == false

        // Set only by the range setters, so an unchanged range keeps the previous constant and
        // offset.
        if (_dataRangeDirty == true) {
            calculateData();
            _dataRangeDirty = false;
        }

    } // calculateDataRange method


    /** 
     * Performs the STRETCH_PERCENT stretch operation and calculates the
     * percentile range for the current image.
     */
    protected void calculatePercentStretch() {
 
        

        double perc_min = 0.0;
        double perc_max = 0.0;
        // Bin layout comes from band 0 of the default histogram, also when the scanned histogram
        // was supplied by setHistogram.
        double lowVal = _defaultHistogram.getLowValue(0);
        double highVal = _defaultHistogram.getHighValue(0);
        int numBins = _defaultHistogram.getNumBins(0);

        double newMin = lowVal;
        double newMax = highVal;

        // Example: low 0, high 256, 256 bins gives a bin width of 1.0.
        double binWidth = (highVal - lowVal) / numBins;

        perc_min = _percentMin;
        perc_max = _percentMax;

        // Integer data pulls the upper edge back by one whole value; float data by a tiny amount.
        // This keeps newMax inside the chosen bin.
        double maxAdjustment = 1.0;
        if (_dataType == -1) {
            _dataType = _image.getSampleModel().getDataType();
        }
        if (_dataType == DataBuffer.TYPE_FLOAT ||
            _dataType == DataBuffer.TYPE_DOUBLE) {
            maxAdjustment = 0.000001;
        } else {
            maxAdjustment = 1.0;
        }

        // Validate Range
        if (perc_min < 0.0) {
            // Out-of-range input is clamped unevenly: a minimum above 100 becomes 99, and a
            // maximum below 0 becomes 1.
            perc_min = 0.0;
        }
        if (perc_min > 100.0) {
            perc_min = 99.0;
        }
        if (perc_max > 100.0) {
            perc_max = 100.0;
        }
        if (perc_max < 0.0) {
            perc_max = 1.0;
        }
        // Percent to fraction, e.g. 2.0 becomes 0.02.
        perc_min /= 100.0;
        perc_max /= 100.0;

        // On initialization, calculate the default histogram here.
        if (_histogram == null) {
            newMin = lowVal;
            newMax = highVal;

            ParameterBlockJAI histPB = new ParameterBlockJAI("histogram");
            histPB.setSource(_image,0);          // src
            histPB.setParameter("roi", null);    // bounding box
            histPB.setParameter("xPeriod", 1);   // check every pixel
            histPB.setParameter("yPeriod", 1);   // check every pixel
            // Same bin count and limits as the default histogram, with every pixel sampled, so the
            // bin width above applies to its bins.
            histPB.setParameter("numBins", _defaultHistogram.getNumBins()); 
            histPB.setParameter("lowValue", _defaultHistogram.getLowValue());
            histPB.setParameter("highValue", _defaultHistogram.getHighValue());

            RenderedOp histOp = JAI.create("histogram", histPB);

            try {
                this._histogram = 
                    (Histogram)histOp.getProperty("histogram");
            } catch (Exception ex) {
                ex.printStackTrace();
                _histogram = null;
            }
        }

        // No histogram means the current data range is kept. _percentDirty stays true, so the next
        // read tries again.
        if (_histogram == null) {
            // Couldn't enhance image!
            _percentRangeMin = _dataRangeMin;
            _percentRangeMax = _dataRangeMax;
            return;
        }

        int nBands = _histogram.getNumBands();
        int totals[] = this._histogram.getTotals();
        int bins[][] = this._histogram.getBins();

        // Can assume all bands have the same number of totals

        int numPixels = totals[0];
        // Example: 1,000,000 pixels at 2% gives 20000 pixels allowed below the new minimum. The
        // product is truncated.
        int numMinOutlayers = (int)(perc_min*numPixels);
        // The maximum is also an outlier count, taken from the top. A percent max of 2 trims the
        // top 2%; it is not the 2nd percentile.
        int numMaxOutlayers = (int)(perc_max*numPixels);
        
        boolean cont = true;
        int count[] = new int[nBands];

        for(int i =0; i < nBands; i++) {
            count[i] = 0;
        }

        // Counts accumulate per band. The scan stops at the first bin where any band passes the
        // threshold. If none passes, newMin stays lowVal.
        for(int i=0; i< numBins && cont; i++) {

            for(int j=0; j < nBands && cont; j++) {

                count[j] += bins[j][i];

                if(count[j] > numMinOutlayers) {
                    cont = false;
                    // Lower edge of the crossing bin.
                    newMin = lowVal + i*binWidth;
                }
            }
        }

        cont = true;
        for(int i =0; i < nBands; i++) {
            count[i] = 0;
        }

        for(int i=numBins-1; i >= 0 && cont; i--) {

            for(int j=0; j < nBands && cont; j++) {

                count[j] += bins[j][i];

                if(count[j] > numMaxOutlayers) {
                    cont = false;
                    // Upper edge of the crossing bin, minus the adjustment. Example: width 1.0,
                    // low 0, i = 199 on integer data gives 199.
                    newMax = lowVal + (i+1)*binWidth - maxAdjustment;
                }
            }
        }

        _percentRangeMin = newMin;
        _percentRangeMax = newMax;
        _percentDirty = false;

    } // calculatePercentStretch Method



    /**
     * This method assumes that the necessary preconditions have
     * already been met.
     **/
    public void calculateExtremaStretch() {

        ParameterBlockJAI extremaPB = new ParameterBlockJAI("extrema");
        extremaPB.setSource(_image,0);         // source image
        extremaPB.setParameter("roi", null);   // bounding box
        extremaPB.setParameter("xPeriod", 1);  // check every pixel
        extremaPB.setParameter("yPeriod", 1);  // check every pixel

        RenderedOp extremaOp = JAI.create("extrema", extremaPB);

        double[][] extrema = 
            (double[][])extremaOp.getProperty("extrema");

        // extrema[0] holds per-band minimums and extrema[1] per-band maximums. The result spans
        // all bands.
        if(extrema[0].length > 0) {

            double min = extrema[0][0];
            double max = extrema[1][0];
            for (int i = 1; i < extrema[0].length; i++)  {
                if(min > extrema[0][i])
                    min = extrema[0][i];
                if(max < extrema[1][i])
                    max = extrema[1][i];
            }

            _extremaMin = min;
            _extremaMax = max;

        } else {  // null image for example
            // With no bands, the current data range is kept.
            _extremaMin = _dataRangeMin;
            _extremaMax = _dataRangeMax;
        }

        _extremaDirty = false;


    } // calculateExtremaStretch method


    /** Setup the range of data to be viewed.  Anything outside this
     * range will be considered outside the bounds. **/
    public void setDataRangeMin(double min) {

        if(min != _dataRangeMin) {
            Double oldValue = new Double(_dataRangeMin);
            _dataRangeMin = min;
            _dataRangeOverride = true;
            _dataRangeDirty = true;

            changes.firePropertyChange("dataRangeMin", oldValue,
                                       new Double(min));
        }

    } // setDataRangeMin method


    public void setDataRangeMax(double max) {

        if (max != _dataRangeMax) {
            Double oldValue = new Double(_dataRangeMax);

            _dataRangeMax = max;
            _dataRangeOverride = true;
            _dataRangeDirty = true;
            changes.firePropertyChange("dataRangeMax", oldValue, 
                                       new Double(max));
        }

    } // setDataRangeMax method



    public void setPercentMin(double min) {

        if(min != _percentMin) {
            Double oldValue = new Double(_percentMin);
            _percentMin = min;
            _dataRangeOverride = false;
            _percentDirty = true;
            changes.firePropertyChange("percentMin", 
                                       oldValue, new Double(_percentMin));
        }

    } // setPercentMin method


    public void setPercentMax(double max) {

        if (max != _percentMax) {
            Double oldValue = new Double(_percentMax);

            _percentMax = max;
            _dataRangeOverride = false;
            _percentDirty = true;

            changes.firePropertyChange("percentMax", oldValue, 
                                       new Double(_percentMax));
        }

    } // setPercentMax method


    /**
     * Calculate linear stretch function parameters from the current image and
     * DataRange{Min,Max}.
     */
    protected void calculateData() {

        double diff = this._dataRangeMax - this._dataRangeMin;
        double constant = 1.0;
        double offset = 0.0;

        if(_dataType == -1) {
            SampleModel sm = _image.getSampleModel();
            _dataType = sm.getDataType();
        }

        switch (_dataType) {

        case DataBuffer.TYPE_FLOAT:
        case DataBuffer.TYPE_DOUBLE:
            // Guards the division below when min equals max.
            if (diff == 0.0)
                diff = 0.00001;
            break;
        case DataBuffer.TYPE_BYTE:
        case DataBuffer.TYPE_SHORT:
        case DataBuffer.TYPE_USHORT:
        case DataBuffer.TYPE_INT:
        default:
            // Integer ranges are inclusive. 0..255 gives diff 256, so the constant is 1.0.
            diff += 1.0;
            if (diff == 0.0)
                diff = 0.00001;
            break;
        }

        
        // Example: range 100..199 on integer data gives diff 100, constant 2.56 and offset -256,
        // so 100 maps to 0 and 199 to 253.44.
        constant = 256.0 / diff;
        offset = -1.0 * _dataRangeMin * constant;

        setConstant( new double[] {constant} );
        setOffset( new double[] {offset} );

    } // calculateData method

    protected void setOffset(double[] offset) {
        if (offset == null) {
            throw new IllegalArgumentException
                ("StretchManager::setOffset(): offset parameter is null.");
        }

        if (offset.length == 0) {
            throw new IllegalArgumentException
                ("StretchManager::setOffset(): " +
                "offset parameter has length 0.");
        }

        if (! doubleArraysEqual(_offset, offset)) {
            _offset = offset;
        }
    } // setOffset method


    protected void setConstant(double[] constant) {
        if (constant == null) {
            throw new IllegalArgumentException
                ("StretchManager::setConstant(): " +
                "constant parameter is null.");
        }

        if (constant.length == 0) {
            throw new IllegalArgumentException
                ("StretchManager::setConstant(): " +
                "constant parameter has length 0.");
        }

        if (! doubleArraysEqual(_constant, constant)) {
            _constant = constant;
        }
    } // setConstant method


    /**
     * A shorter array is padded with its own first element before comparing, so {2.0} equals {2.0,
     * 2.0, 2.0}. Two empty arrays, or two nulls, are equal.
     */
    protected boolean doubleArraysEqual(double[] first, double[] second) {

        if (first == null && second == null) {
            return true;
        }

        if (first == null || second == null) {
            return false;
        }

        int maxSize = Math.max(first.length, second.length);
        if (maxSize == 0) {
            return true;
        }

        if (first.length == 0 || second.length == 0) {
            return false;
        }

        // get here only if both are not zero size
        double[] x;
        double[] y;
        if (first.length != second.length) {
            // one is not same size as other, so expand smaller to
            // size of bigger (both can't be bigger)
            x = new double[maxSize];
            y = new double[maxSize];
            for (int i = 0; i < maxSize; i++) {
                // copy first element of smaller to all extra elements
                // (i.e. scale by multiple construct)
                if (i < first.length) {
                    x[i] = first[i];
                } else {
                    x[i] = first[0];
                }
                if (i < second.length) {
                    y[i] = second[i];
                } else {
                    y[i] = second[0];
                }
            }
        } else {
            // sizes the same, just use as is
            x = first;
            y = second;
        }

        for (int i = 0; i < maxSize; i++) {
            if (x[i] != y[i]) {
                return false;
            }
        }

        return true;

    } // doubleArraysEqual method


    public void setModeLocked(final boolean lock) {
        _lockMode = lock;
    }


    public boolean isModeLocked() {
        return _lockMode;
    }


    /**
     * Drops the image and both histograms. Percent stretch reads _defaultHistogram, which nothing
     * here restores.
     */
    public void nullify() {
        _image = null;
        _histogram = null;
        _defaultHistogram = null;
    }


} // StretchManager class
