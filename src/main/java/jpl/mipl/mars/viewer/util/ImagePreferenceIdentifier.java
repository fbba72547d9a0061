/*
 * Holds a product type plus integer size, geometry and projection codes as a value key, with no
 * setters after construction. The shorter constructors chain down to the four-argument one and
 * fill in defaults that hashCode and toString treat as their "none" cases. hashCode and equals
 * both read all four fields, so two identifiers built from the same values match as map keys.
 * toString renders the codes as readable names.
 */
package jpl.mipl.mars.viewer.util;

/**
 * Identifier for an image preference set.
 * @see ImagePreferenceElement
 */
public class ImagePreferenceIdentifier {
	/**
	 * Product/Image type
	 */
    protected String productType;
    /**
     * Size type.
     */
    protected int sizeType;
    /**
     * Geometry type.
     */
    protected int geometryType;
    /**
     * Projection type.
     */
    protected int projectionType;
    
    /**
     * No size, geometry or projection identifier.
     */
    public ImagePreferenceIdentifier(String type) {
    	// Defaults are size 2, geometry -1 and projection 0. None of these is a named code, so
    	// type "rgb" prints as "PrefId[rgb;SIZENONE;GEONONE;PROJNONE]".
    	this(type,2,-1,0);
    }
    
    /**
     * No geometry or projection identifier.
     */
    public ImagePreferenceIdentifier(String type, int sizeType) {
    	// Geometry -1 here and projection 0 from the next constructor both land in the "none"
    	// branches of hashCode and toString.
    	this(type,sizeType,-1);
    }
    
    /**
     * No projection identifier.
     */
    public ImagePreferenceIdentifier(String type, int sizeType, int geoType) {
    	this(type,sizeType,geoType,0);
    }
    
    /**
     * No range check is made: any int is stored. Codes outside the named ones all share one hash
     * factor and one "NONE" text, though equals still tells them apart.
     */
    public ImagePreferenceIdentifier(String type, int sizeType, int geoType, int projType) {
    	productType = type;
    	this.sizeType = sizeType;
    	geometryType = geoType;
    	projectionType = projType;
    }
    
    public String getProductType() {
    	return productType;
    }
    
    public int getSizeType() {
    	return sizeType;
    }
    
    public int getGeometryType() {
    	return geometryType;
    }
    
    public int getProjectionType() {
    	return projectionType;
    }
    
    public int hashCode() {
        // Starts at 3 and multiplies in one prime per code, wrapping silently on overflow.
        // Example: a null product with size 0, geometry 0 and projection 1 gives 3*11*19*19 =
        // 11913.
        int code = 3;
        if (productType != null) {
        	code *= productType.hashCode();
        }
        
        if (sizeType == 0) {
        	code *= 11;
        } else if (sizeType == 1) {
        	code *= 13;
        } else {
        	// other
        	code *= 17;
        }
        
        if (geometryType == 0) {
        	code *= 19;
        } else if (geometryType == 1) {
        	code *= 23;
        } else if (geometryType == 2) {
        	code *= 29;
        } else if (geometryType == 3) {
        	code *= 31;
        } else {
        	// must be none
            code *= 37;	
        }
        
        // Geometry and projection reuse the same primes, so distinct identifiers can collide.
        // Geometry 0 with projection 7 and geometry 1 with projection 1 both contribute 19*23.
        // This is allowed because equals compares each field separately.
        if (projectionType == 1) {
        	code *= 19;
        } else if (projectionType == 7) {
        	code *= 23;
        } else if (projectionType == 3) {
        	code *= 29;
        } else if (projectionType == 2) {
        	code *= 31;
        } else if (projectionType == 4) {
        	code *= 37;
        } else if (projectionType == 5) {
        	code *= 41;
        } else if (projectionType == 6) {
        	code *= 43;
        } else if (projectionType == 8) {
        	code *= 53;
        } else {
        	// must be none
            code *= 47;	
        }
        
        return code;
    }
    
    /**
     * Returns false for null or any other class. The three int codes are compared first so a
     * mismatch exits early; product types are compared last, and two nulls count as equal.
     */
    public boolean equals(Object o) {
        boolean equals = false;
        if (o instanceof ImagePreferenceIdentifier) {
            ImagePreferenceIdentifier other = (ImagePreferenceIdentifier)o;
            if (geometryType != other.geometryType) {
                return false;	
            } 
            if (sizeType != other.sizeType) {
                return false;	
            } 
            if (projectionType != other.projectionType) {
                return false;	
            } 
            if (productType == null && other.productType == null) {
                equals = true;	
            } else if (productType != null && productType.equals(other.productType)) {
                equals = true;	
            } 
        }
        return equals;
    }
    
    public String toString() {
    	// A null product type is appended as the text "null".
    	StringBuffer buffer = new StringBuffer("PrefId[").append(productType).append(";");
        switch (sizeType) {
            case 0:
                buffer.append("FULL");
                break;
            case 1:
                buffer.append("THUMB");
                break;
            default: 
                buffer.append("SIZENONE");
        }
        buffer.append(";");
        switch (geometryType) {
            case 0:
                buffer.append("NOMINAL");
                break;
            case 1:
                buffer.append("NOMINAL");
                break;
            case 2:
                buffer.append("ACTUAL");
                break;
            case 3:
                buffer.append("TRAPEZOID");
                break;
            default: 
                buffer.append("GEONONE");
        }
        buffer.append(";");
        switch (projectionType) {
            case 1:
                buffer.append("CYLINDRICAL");
                break;
            case 2:
                buffer.append("POLAR");
                break;
            case 3:
                buffer.append("CYLINDRICALPERSPECTIVE");
                break;
            case 4:
                buffer.append("ORTHOGRAPHIC");
                break;
            case 5:
                buffer.append("ORTHORECTIFIED");
                break;
            case 6:
                buffer.append("VERTICAL");
                break;
            case 7:
                buffer.append("PERSPECTIVE");
                break;
            case 8:
                buffer.append("SINUSOIDAL");
                break;
            default: 
                buffer.append("PROJNONE");
        }
        buffer.append("]");
        return buffer.toString();
    }

}
