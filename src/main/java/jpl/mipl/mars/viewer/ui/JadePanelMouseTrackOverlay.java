/*
 * Draws a crosshair over a JadeDisplay at the tracked mouse position and switches the system
 * cursor between its original form and a blank one. setCursorCoordinates stores the position
 * shifted by the current image origin and asks the display to paint the area covering both the old
 * and new crosses. paintOverlay then clips the cross to the image and hands the limits to the
 * selected OverlayShape. Whether the system cursor shows is recomputed from three flags whenever
 * one of them changes. The shape index is read and written under a lock on the shapes array.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.OverlayPainter;

/**
 *	Paint a target cross cursor as an OverlayPainter.
 *	<p>
 *
 */
public class JadePanelMouseTrackOverlay implements OverlayPainter, JadePanelCursorOverlay
{


	/** x coordinate location **/
	protected int _x;
	/** y coordinate location **/
	protected int _y;

    /**
     * When false, paintOverlay draws nothing, even inside the image.
     */
    boolean drawTCursor = true;
    boolean drawOverCentralPixel = false;
    Cursor  blankCursor;
    Cursor  originalCursor;
    JadeDisplay display;
    
    protected static final int UNDEFINED_DIMENSION = -1;


    /**
     * Starts false because init installs the blank cursor; setCursorVisible compares against it to
     * skip cursor changes that would change nothing.
     */
    boolean cursorVisible = false;
    /**
     * Together with alwaysShowCursor and cursorPlanted, decides whether the system cursor is
     * shown; the overlay cross is painted only while this is true.
     */
    boolean cursorInImage = true;
    boolean alwaysShowCursor = false;
    boolean cursorPlanted = false;
    int DEFAULT_CURSOR_SIZE = 10; 
    /**
     * Half-length of each cross arm in pixels; the repaint area uses twice this as its margin.
     */
    int cursorSize = DEFAULT_CURSOR_SIZE;
    boolean stereoEnabled = false;
    
	/**
	 * init reads the display's cursor, so the display must be non-null here.
	 */
	public JadePanelMouseTrackOverlay(JadeDisplay jadeDisplay) {
		display = jadeDisplay;
		init();
	}
	
	protected void init() {
    	// Integer.MIN_VALUE marks that no position has been painted yet, so the first
    	// setCursorCoordinates does not merge in a previous area.
    	_y = Integer.MIN_VALUE;
    	_x = Integer.MIN_VALUE;
		// The blank cursor is built from an image loaded by file name, with its hotspot at (0,0);
		// the display's current cursor is kept so it can be restored when the system cursor is
		// shown again.
		Image cursorImage = Toolkit.getDefaultToolkit().getImage("xparent.gif");
		blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, new Point(0,0), "invisibleCursor");
        originalCursor = display.getCursor();
        display.setCursor(blankCursor);
        
        // The order here sets the ids used by setMouseIconId and the cycle order of
        // useNextMouseIcon; index 0 is the default.
        shapes = new OverlayShape[6];
        shapes[0] = new DisjointCrossShape();
        shapes[1] = new OutlineDisjointCrossShape();
        shapes[2] = new InvertOutlineDisjointCrossShape();
        shapes[3] = new RedDisjointCrossShape();
        shapes[4] = new BlueDisjointCrossShape();
        shapes[5] = new FullCrossShape();
        
        shapeIndex = 0;
	}

    public boolean isCursorVisible() {
        return cursorVisible;
    }
    public boolean isCursorAlwaysVisible() {
    	return alwaysShowCursor;
    }
    

    /**
     * Sets the cursor on both the display and its root window. Returns early when the display was
     * nullified or the state already matches.
     */
    protected void setCursorVisible(boolean visible) {
        if(display==null) {
        	return;
        }
        if (cursorVisible==visible) {
        	return;
        }
        Cursor cursor = (visible?originalCursor:blankCursor);
        if (visible) {
        	display.setCursor(cursor);
        	
			if (SwingUtilities.getRoot(display)!=null) {
        		SwingUtilities.getRoot(display).setCursor(cursor);
        	}
            cursorVisible = true;
        } else {
			display.setCursor(cursor);
        	if (SwingUtilities.getRoot(display)!=null) {
           		SwingUtilities.getRoot(display).setCursor(cursor);
        	}

            cursorVisible = false;
        }
    }

    public void toggleCursorPlanted() {
    	setCursorPlanted(!cursorPlanted);
    }
    
    /**
     * A planted cursor keeps the system cursor shown, so any change here re-evaluates visibility.
     */
    public void setCursorPlanted(boolean planted) {
    	if (planted!=cursorPlanted) {
    		cursorPlanted = planted;
    		determineCursorVisbility();
    	}
    }

    public void setCursorAlwaysVisible(boolean visible) {
    	if (visible!=alwaysShowCursor) {
    		alwaysShowCursor = visible;
    		determineCursorVisbility();
    	}
    }
    public void toggleCursorAlwaysVisible() {
    	setCursorAlwaysVisible(!alwaysShowCursor);
    }

    /**
     * The system cursor is hidden only when the pointer is in the image and neither always-visible
     * nor planted is set; any one of the three conditions makes it visible.
     */
    protected void determineCursorVisbility() {
    	boolean visible = false;
    	if (alwaysShowCursor) {
    		visible = true;
    	}
    	if (cursorPlanted) {
    		visible = true;
    	}
    	if (!cursorInImage) {
    		visible = true;
    	}
    	setCursorVisible(visible);
    }
    
    public void setCursorInImage(boolean inImage) {
    	if (cursorInImage!= inImage) {
        	cursorInImage = inImage;
        	determineCursorVisbility();
    	}
    }
    
	public void setCursorCoordinates(int x, int y) {
        if (display==null) {
        	return;
        }
        // Example: cursorSize 10, input (100,50), image origin (5,5). The stored position becomes
        // (105,55) and newR is (85,35) with width and height 41; it is then translated back to
        // (80,30,41,41).
        int cursorSize2 = 2 * cursorSize;
        //what we paint over, in display coordinates
		display.getLocation();
		// Built from the previous stored position, which already includes the image origin in
		// effect when it was stored.
		Rectangle oldR = new Rectangle(_x-cursorSize2,_y -cursorSize2,2*cursorSize2+1,2*cursorSize2+1);
        int zOldX = _x;
        int zOldY = _y;
        _x = x;
        _y = y;
        Point imageOrigin = display.getCurrentImageOrigin();
        x += imageOrigin.x;
        y += imageOrigin.y;
        int X = x;
        int Y = y;
		Rectangle newR = new Rectangle(X-cursorSize2,Y -cursorSize2,2*cursorSize2+1,2*cursorSize2+1);
        //expand to include where we painted before
        if (zOldX!= Integer.MIN_VALUE && zOldY != Integer.MIN_VALUE) {
            newR.add(oldR);
        }
        //convert to device coordinates
        newR.translate(-imageOrigin.x,-imageOrigin.y);
        // The stored position is in display coordinates (input plus image origin), which is what
        // paintOverlay compares against the clip and the image limits.
        _x = X;
        _y = Y;
        //force all paints to this area, but move it all to the paint-queue
		display.paintNoErase(newR);
	}

	/**
	 * After this, setCursorVisible and setCursorCoordinates return without doing anything.
	 */
	public void nullify() {
		display = null;
		blankCursor = null;
		originalCursor = null;
	}
	

	public void paintOverlay(Graphics g) {
		// Returns early when the clip rectangle lies fully outside the square of half-width
		// cursorSize around the stored position; a null clip skips this test.
		Rectangle bounds = g.getClipBounds();
    	int cursorSize2 = cursorSize;
		if (bounds != null) {
			if (bounds.x > _x + cursorSize2)
				return;
			if (bounds.y > _y + cursorSize2)
				return;
			if (bounds.x + bounds.width <= _x - cursorSize2)
				return;
			if (bounds.y + bounds.height <= _y - cursorSize2)
				return;
		}

    	if (!cursorInImage) {
    		return;
    	}
    	// The image spans from imageOrigin to imageOrigin plus width-1 (and height-1) in display
    	// coordinates.
    	Point imageOrigin = display.getCurrentImageOrigin();
        int imageWidth = display.getImage().getWidth();
        int imageHeight = display.getImage().getHeight();            
        
        // The colour set here is the main colour for shapes that do not set their own.
        if (stereoEnabled) {
        	g.setColor(Color.white);
        }
        else {
        	g.setColor(Color.green);        	
        }

    	if (drawTCursor) { 
    		int xCur = _x;
    		int yCur = _y;
        	
    		// Arm ends are clamped to the image. Example: size 10, origin (0,0), width 100, cursor
    		// x 95: xLeft is 85 and xRight is 99, so the right arm stops at the image edge.
    		int xLeft =  Math.max(xCur-cursorSize2,imageOrigin.x);      		
    		int xRight = Math.min(xCur+cursorSize2,imageWidth-1+imageOrigin.x);      		
    		int yTop = Math.max(yCur-cursorSize2,imageOrigin.y);   
    		int yBot = Math.min(yCur+cursorSize2,imageHeight-1+imageOrigin.y);   
    		// Nothing is drawn when the position lies right of or below the image, because the
    		// clamped far edge then falls short of it.
    		if (!(_x> xRight  || _y > yBot)) {
    			OverlayShape shape = getCurrentShape();
    			if (shape != null) {
    				shape.draw(g, xLeft, yTop, xRight, yBot, xCur, yCur, cursorSize, imageOrigin.x, imageOrigin.y);
    			}
    		}
    	}
	        
	}



    /**
     * Only affects the next paint: white when enabled, green otherwise.
     */
    public void setStereoEnabled(boolean enable) {
    	stereoEnabled = enable;
    }


	/**
	 * Set the cursor size
	 */
	public void setCursorSize(int pixels) {
		// No repaint is requested; the new size takes effect at the next paint or coordinate
		// update.
		cursorSize = pixels;
	}

	/**
	 * Get Cursor size
	 */
	public int getCursorSize() {
		return cursorSize;
	}

    /**
     * xMin..yMax are the clamped arm limits and drawX, drawY the cross centre; shapes draw in the
     * graphics' current colour unless they set one.
     */
    interface OverlayShape
    {
    	public void draw(Graphics g, int xMin, int yMin, int xMax, int yMax, int drawX, int drawY, int size, int imageOriginX, int imageOriginY);    	
    }
    
    
    class DisjointCrossShape implements OverlayShape
    {
    	/**
    	 * Leaves a 2-pixel gap on each side of the mid point xMin+size, which equals drawX when
    	 * the left edge was not clamped. Example: drawX 50, size 10, limits 40..60: the left arm
    	 * runs 40..48 and the right arm 52..60. The far halves are dropped when clamping leaves no
    	 * room past the gap.
    	 */
    	public void draw(Graphics g, int xMin, int yMin, int xMax, int yMax, int drawX, int drawY, int size, int imageOriginX, int imageOriginY) {
    		int gap1 = 2;
    		int xMid = xMin+ size;
    		int yMid = yMin+size;
    		//draw left half
    		g.drawLine(xMin, drawY, xMid-gap1,drawY);
    		//right half
    		if(xMid+gap1<xMax) {
    			g.drawLine(xMid+gap1,drawY,xMax,drawY);
    		}
    		//top
    		g.drawLine(drawX, yMin, drawX, yMid-gap1);
    		//bot
    		if (yMid+gap1<yMax) {
    			g.drawLine(drawX, yMid+gap1, drawX,yMax);
    		}
    	}
    }
    
    class RedDisjointCrossShape extends DisjointCrossShape
    {
    	Color mainColor;
    	/**
    	 * Draws the disjoint cross in red, then puts back the caller's colour.
    	 */
    	public void draw(Graphics g, int xMin, int yMin, int xMax, int yMax, int drawX, int drawY, int size, int imageOriginX, int imageOriginY) {
    		mainColor = g.getColor();
    		g.setColor(Color.RED);
    		super.draw(g, xMin, yMin, xMax, yMax, drawX, drawY, size, imageOriginX, imageOriginY);
    		g.setColor(mainColor);
    	}
    }
    
    class BlueDisjointCrossShape extends DisjointCrossShape
    {
    	Color mainColor;
    	/**
    	 * Draws the disjoint cross in white, then restores the caller's colour.
    	 */
    	public void draw(Graphics g, int xMin, int yMin, int xMax, int yMax, int drawX, int drawY, int size, int imageOriginX, int imageOriginY) {
    		mainColor = g.getColor();
    		g.setColor(Color.WHITE);
    		super.draw(g, xMin, yMin, xMax, yMax, drawX, drawY, size, imageOriginX, imageOriginY);
    		g.setColor(mainColor);
    	}
    }
    

    class OutlineDisjointCrossShape extends DisjointCrossShape
    {
    	Color mainColor;
    	Color outlineColor;
    	/**
    	 * Draws the cross in the current colour, then one-pixel lines on either side of each arm
    	 * in an outline colour. Each line is skipped if it would leave the clamped limits, and the
    	 * method ends by setting the caller's colour again.
    	 */
    	public void draw(Graphics g, int xMin, int yMin, int xMax, int yMax, int drawX, int drawY, int size, int imageOriginX, int imageOriginY) {
        	super.draw(g, xMin, yMin, xMax, yMax, drawX, drawY, size, imageOriginX, imageOriginY);
        	//only recompute the outline color when the main color changed
        	if (!g.getColor().equals(mainColor)) {
        		// Outline colour: the hue is shifted by 0.60 (getHSBColor uses only the fractional
        		// part) and the brightness is scaled by 0.70. For pure green, with hue about 0.33,
        		// the new hue is about 0.93 at 70 percent brightness.
        		mainColor = g.getColor();
        		int red = mainColor.getRed();
        		int grn = mainColor.getGreen();
        		int blu= mainColor.getBlue();
        		float[] hsbvals = new float[3];
        		hsbvals = Color.RGBtoHSB(red,grn,blu,hsbvals);
        		hsbvals[0] += 0.60;
        		//always go darker, on the outline
        		hsbvals[2] = (float) (hsbvals[2] *0.70);				
        		outlineColor = Color.getHSBColor(hsbvals[0],hsbvals[1],hsbvals[2]);
        	}
    		g.setColor(outlineColor);

    		// The outline gaps are fixed at 2 pixels to line up with the main cross's gap.
    		int xMid = xMin+ size;
    		int yMid = yMin+size;
    		//draw left half
    		if(drawY-1>=yMin) {
    			g.drawLine(xMin,drawY-1 , xMid-2, drawY-1);
    		}
    		if (drawY+1<=yMax) {
    			g.drawLine(xMin,drawY + 1, xMid-2, drawY+1);
    		}
    		//right half
    		if(xMid+2<xMax) {
        		if(drawY-1>=yMin) {
        			g.drawLine(xMid+2,drawY-1,xMax,drawY-1);
        		}
        		if (drawY+1<=yMax) {
         			g.drawLine(xMid+2,drawY+1,xMax,drawY+1);
        		}
    		}
    		//top
    		if (drawX-1>=xMin) {
    			g.drawLine(drawX-1,yMin,drawX-1,yMid-2);
    		}
     		if (drawX+1<=xMax) {
    			g.drawLine(drawX+1,yMin,drawX+1,yMid-2);
     		}
    		//bot
    		if(yMid+2<yMax) {
        		if (drawX-1>=xMin) {
        			g.drawLine(drawX-1,yMid+2, drawX-1,yMax);
        		}
        		if (drawX+1<=xMax) {
        			g.drawLine(drawX+1,yMid+2, drawX+1,yMax);
        		}
    		}
    		g.setColor(mainColor);
    	}
    }

    class InvertOutlineDisjointCrossShape extends DisjointCrossShape
    {
    	Color mainColor;
    	Color outlineColor;
    	Color originalColor;
    	/**
    	 * Always draws the main cross in red, so after the first call mainColor stays red and the
    	 * outline colour is computed only once: hue 0 plus 0.30, at 0.70 brightness.
    	 */
    	public void draw(Graphics g, int xMin, int yMin, int xMax, int yMax, int drawX, int drawY, int size, int imageOriginX, int imageOriginY) {
        	originalColor = g.getColor();
        	g.setColor(Color.RED);
        	super.draw(g, xMin, yMin, xMax, yMax, drawX, drawY, size, imageOriginX, imageOriginY);
        	//only recompute the outline color when the main color changed
        	if (!g.getColor().equals(mainColor)) {
        		mainColor = g.getColor();
        		int red = mainColor.getRed();
        		int grn = mainColor.getGreen();
        		int blu= mainColor.getBlue();
        		float[] hsbvals = new float[3];
        		hsbvals = Color.RGBtoHSB(red,grn,blu,hsbvals);
        		hsbvals[0] += 0.30;
        		//always go darker, on the outline
        		hsbvals[2] = (float) (hsbvals[2] *0.70);				
        		outlineColor = Color.getHSBColor(hsbvals[0],hsbvals[1],hsbvals[2]);
        	}
    		g.setColor(outlineColor);

    		int xMid = xMin+ size;
    		int yMid = yMin+size;
    		//draw left half
    		if(drawY-1>=yMin) {
    			g.drawLine(xMin,drawY-1 , xMid-2, drawY-1);
    		}
    		if (drawY+1<=yMax) {
    			g.drawLine(xMin,drawY + 1, xMid-2, drawY+1);
    		}
    		//right half
    		if(xMid+2<xMax) {
        		if(drawY-1>=yMin) {
        			g.drawLine(xMid+2,drawY-1,xMax,drawY-1);
        		}
        		if (drawY+1<=yMax) {
         			g.drawLine(xMid+2,drawY+1,xMax,drawY+1);
        		}
    		}
    		//top
    		if (drawX-1>=xMin) {
    			g.drawLine(drawX-1,yMin,drawX-1,yMid-2);
    		}
     		if (drawX+1<=xMax) {
    			g.drawLine(drawX+1,yMin,drawX+1,yMid-2);
     		}
    		//bot
    		if(yMid+2<yMax) {
        		if (drawX-1>=xMin) {
        			g.drawLine(drawX-1,yMid+2, drawX-1,yMax);
        		}
        		if (drawX+1<=xMax) {
        			g.drawLine(drawX+1,yMid+2, drawX+1,yMax);
        		}
    		}
    		g.setColor(mainColor);
    	}
    }

    class FullCrossShape implements OverlayShape
    {
    	/**
    	 * The arms meet at the mid point with no gap; the far halves start at the mid point and
    	 * are drawn only when more than two pixels remain beyond it.
    	 */
    	public void draw(Graphics g, int xMin, int yMin, int xMax, int yMax, int drawX, int drawY, int size, int imageOriginX, int imageOriginY) {
    		int gap1 = 0;
    		int xMid = xMin+ size;
    		int yMid = yMin+size;
    		//draw left half
    		g.drawLine(xMin, drawY, xMid-gap1,drawY);
    		//right half
    		if(xMid+gap1+2<xMax) {
    			g.drawLine(xMid-gap1,drawY,xMax,drawY);
    		}
    		//top
    		g.drawLine(drawX, yMin, drawX, yMid-gap1);
    		//bot
    		if (yMid+gap1+2<yMax) {
    			g.drawLine(drawX, yMid-gap1, drawX,yMax);
    		}
    	}

    }


	/**
	 * Advances to the next shape, wrapping to 0 after the last; a negative current index also
	 * restarts at 0.
	 */
	public void useNextMouseIcon() {
		synchronized(shapes) {
			int nextIndex = shapeIndex +1;
			if (nextIndex >= shapes.length) {
				nextIndex = 0;
			}
			else if (nextIndex <0)
			{
				nextIndex = 0;
			}
			setMouseIconId(nextIndex);
		}
	}


	public void setMouseIconId(int newId) {
		synchronized(shapes) {
			// The modulo keeps non-negative ids in range, so 7 selects index 1 of 6. A negative id
			// stays negative, and getCurrentShape then returns null, so paintOverlay draws no
			// cross.
			int tempId = newId % shapes.length;
			shapeIndex = tempId;
		}
	}

	/**
	 * Returns null for any out-of-range index instead of throwing.
	 */
	protected OverlayShape getCurrentShape() {
		OverlayShape shape = null;
		synchronized (shapes) {
			if (shapeIndex>=0&&shapeIndex<shapes.length)  {
				shape = shapes[shapeIndex];
			}
		}
		return shape;
	}
	/**
	 * Serves as the lock for every read and write of shapeIndex in the three selection and lookup
	 * methods.
	 */
	OverlayShape[] shapes;
	int shapeIndex = 0;

	public boolean isCursorPlanted() {
		return cursorPlanted;
	}
    
}
