package jpl.mipl.jade.tools.stereo.ui;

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
import jpl.mipl.mars.viewer.ui.JadePanelCursorOverlay;

/**
 * Overlay painter for drawing a cursor against the image on the display.
 *
 */
public class DualPanelMouseTrackOverlay implements OverlayPainter, JadePanelCursorOverlay {
    
    
    protected int _x;
    protected int _y;
    
    protected Cursor blankCursor;
    protected Cursor originalCursor;
    
    /**
     * Cursor style.
     */
    static enum CursorStyle {
        T_CURSOR, T_CURSOR_HOLE,
        X_CURSOR, X_CURSOR_HOLE;
    }
    
    /** Default cursor size. */
    protected int DEFAULT_CURSOR_SIZE = 10;

    /** Maximum additive scale of the cursor. */
    public static double MAX_SCALE_VALUE = 3.0;

    /** JadeDisplay instance. */
    protected JadeDisplay display;

    /** The unscaled cursor size. */
    protected int cursorSize = DEFAULT_CURSOR_SIZE;
    
    
    /** Whether the system cursor is currently visible. */
    protected boolean cursorVisible = false;

    /** Whether the cursor is within an image. */
    protected boolean cursorInImage = true;
    
    /** Whether the system cursor is always shown. */
    protected boolean alwaysShowCursor = false;

    /** The cursor is planted. */
    protected boolean cursorPlanted = false;
    
    /** Stereo panels are enabled. */
    protected boolean stereoEnabled = false;
        
    /** Whether the cursor is also set on the root component. */
    protected boolean hardcoreCursorSetting = false;
    
    /** Cursor additive value that increases the hardware scale of the cursor. */
    protected double cursorAdditiveScale = 0.0;
    
    /**
     * Create the cursor mouse tracker.
     *
     * @param jadeDisplay
     */
    public DualPanelMouseTrackOverlay(JadeDisplay jadeDisplay) {
        display = jadeDisplay;
        _y = Integer.MIN_VALUE;
        _x = Integer.MIN_VALUE;
        
        // the original cursor must be stored before it is replaced by the blank one
        Image cursorImage = Toolkit.getDefaultToolkit().getImage("xparent.gif");
        blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, new Point(0,0), "invisibleCursor");
        originalCursor = display.getCursor();
        setApplicationCursor(blankCursor);        
    }

    /**
     * Return whether the cursor is visible.
     * @return
     */
    public boolean isCursorVisible() {
        return cursorVisible;
    }
    
    /**
     * If the cursor is always visible.
     * @return
     */
    public boolean isCursorAlwaysVisible() {
        return alwaysShowCursor;
    }
    /**
     * Set whether the cursor is actually visible.
     */
    protected void setCursorVisible(boolean flag) {
        
        if(display == null) return;
        
        if(cursorVisible == flag) return;
        
        Cursor cursor = flag ? originalCursor : blankCursor;
        setApplicationCursor(cursor);
        
        cursorVisible = flag;
        
        return;
    }

    public void toggleCursorPlanted() {
        setCursorPlanted(!cursorPlanted);
    }

    @Override
    public void setCursorPlanted(boolean flag) {
        if(flag != cursorPlanted) {
            cursorPlanted = flag;
            determineCursorVisbility();
        }
    }
    
    @Override
    public void setCursorAlwaysVisible(boolean flag) {
        if(flag != alwaysShowCursor) {
            alwaysShowCursor = flag;
            determineCursorVisbility();
        }
    }
    
    public void toggleCursorAlwaysVisible() {
        setCursorAlwaysVisible(!alwaysShowCursor);
    }

    protected void determineCursorVisbility() {
        boolean visible = false;
        if(alwaysShowCursor) visible = true;
        if(cursorPlanted) visible = true;
        if(!cursorInImage) visible = true;
        
        setCursorVisible(visible);
    }
    
    @Override
    public void setCursorInImage(boolean inImage) {
        if(cursorInImage != inImage) {
            cursorInImage = inImage;
            determineCursorVisbility();
        }
    }
    
    @Override
    public void setCursorCoordinates(int x, int y) {
        if(display == null) return;
        
        display.getLocation();
        int size = getMaximumCursorSize();
        Rectangle oldR = new Rectangle(_x - size, _y - size,
                2 * size + 1, 2 * size + 1);
        int oldX = _x;
        int oldY = _y;
        
        _x = x;
        _y = y;

        
        Point origin = display.getCurrentImageOrigin();
        
        
        int xPrime = _x + origin.x;
        int yPrime = _y + origin.y;
        
        Rectangle newR = new Rectangle(xPrime - size, yPrime - size,
                2 * size + 1, 2 * size + 1);
        
        if(oldX != Integer.MIN_VALUE && oldY != Integer.MIN_VALUE) {
            newR.add(oldR);
        }
        newR.translate(-1 * origin.x, -1 * origin.y);
        
        // _x and _y are kept offset by the current image origin
        _x = xPrime;
        _y = yPrime;
        display.paintNoErase(newR);
        return;
    }
    

    /**
     * Destroy old cursors and sterilize the setup.
     */
    public void nullify() {
        display = null;
        blankCursor = null;
        originalCursor = null;        
    }
    
    /* (non-Javadoc)
     * @see jpl.mipl.jade.OverlayPainter#paintOverlay(java.awt.Graphics)
     */
    public void paintOverlay(Graphics g) {
        Rectangle bounds = g.getClipBounds();

        int size = getCalculatedCursorSize();
        if(bounds != null) {
            // test if the cursor is even visible
            if (bounds.x > _x + size) return;
            if (bounds.y > _y + size) return;
            if (bounds.x + bounds.width  <= _x - size) return;
            if (bounds.y + bounds.height <= _y - size) return;
        }
        
        // the cursor is not in an image, so we don't draw it.
        if(!cursorInImage) return;

        // We fix up the style of the cursor right here.
        Point imageOrigin = display.getCurrentImageOrigin();
        int imageWidth = display.getImage().getWidth();
        int imageHeight = display.getImage().getHeight();
        
        if(stereoEnabled) {
            g.setColor(Color.white);
        }
        else {
            g.setColor(Color.green);
        }
        CursorStyle cStyle = getCursorStyle();
  
        // We need to guard against drawing the cursor out of the image
        // whether or not the cursor is in an image.
        int drawX = _x;
        int drawY = _y;
        int xMin = Math.max(drawX - size, imageOrigin.x);
        int xMax = Math.min(drawX + size, imageWidth - 1 + imageOrigin.x);
        int yMin = Math.max(drawY - size, imageOrigin.y);
        int yMax = Math.min(drawY + size, imageHeight - 1 + imageOrigin.y);
        
        if(_x > xMax || _y > yMax) {
            return;
        }
        
        int xMid = xMin + size;
        int yMid = yMin + size;
        switch(cStyle) {
        case T_CURSOR:
            g.drawLine(xMin, drawY, xMax, drawY);
            g.drawLine(drawX, yMin, drawX, yMax);
            break;
        case T_CURSOR_HOLE:
            g.drawLine(xMin, drawY, xMid - 2, drawY);
            if(xMid + 2 < xMax) {
                g.drawLine(xMid + 2, drawY, xMax, drawY);
            }
            g.drawLine(drawX, yMin, drawX, yMid - 2);
            if(yMid + 2 < yMax) {
                g.drawLine(drawX, yMid + 2, drawX, yMax);
            }            
            break;
        case X_CURSOR:
            g.drawLine(xMin, yMin, xMax, yMax);
            g.drawLine(xMin, yMax, xMax, yMin);
            break;
        case X_CURSOR_HOLE:
            int lXDelta = drawX - xMin;
            int rXDelta = xMax - drawX;
            int uYDelta = drawY - yMin;
            int lYDelta = yMax - drawY;
            int minDelta = Math.min(lXDelta, uYDelta);
            g.drawLine(drawX - minDelta, drawY - minDelta,
                    drawX - 2, drawY - 2);
            minDelta = Math.min(rXDelta, uYDelta);
            g.drawLine(drawX + 2, drawY - 2,
                    drawX + minDelta, drawY - minDelta);
            minDelta = Math.min(lXDelta, lYDelta);
            g.drawLine(drawX - minDelta, drawY + minDelta,
                    drawX - 2, drawY + 2);
            minDelta = Math.min(rXDelta, lYDelta);
            g.drawLine(drawX + 2, drawY + 2,
                    drawX + minDelta, drawY + minDelta);
            break;            
        }
        return;
    }

    @Override
    public void setStereoEnabled(boolean flag) {
        stereoEnabled = flag;
    }
    
    @Override
    public void setCursorSize(int dimensionUnscaled) {
        if(dimensionUnscaled > 0) cursorSize = dimensionUnscaled;
    }
    
    @Override
    public int getCursorSize() {
        return cursorSize;
    }
    
    /**
     * Set a non-zero value to enable hardware cursor scaling.
     * 
     * @param scale Any value; negative will be safely flipped to positive.
     */
    public void setCursorScale(double scale) {
        if(scale < 0.0) scale = -1.0 * scale;
        cursorAdditiveScale = scale;
    }
    
    protected int getCalculatedCursorSize() {
        if(cursorAdditiveScale != 0.0) {
            return (int) ((double) cursorSize * (1.0 + cursorAdditiveScale));
        }
        return cursorSize;
    }
    
    /** Gets the cursor size at the maximum scale, used for the repaint area. */
    protected int getMaximumCursorSize() {
        return (int) ((double)cursorSize * (1.0 + MAX_SCALE_VALUE));
    }
    
    protected CursorStyle getCursorStyle() {
        if(stereoEnabled) return CursorStyle.X_CURSOR_HOLE;
        return CursorStyle.T_CURSOR_HOLE;
    }
    
    /**
     * Set the cursor on the display, and on the root if enabled.
     */
    protected void setApplicationCursor(Cursor cursor) {
        display.setCursor(cursor);
        if(hardcoreCursorSetting && SwingUtilities.getRoot(display) != null) {
            SwingUtilities.getRoot(display).setCursor(cursor);            
        }
        
    }

    @Override
    public boolean isCursorPlanted() {
        return cursorPlanted;
    }

    @Override
    public void setMouseIconId(int index) {
        // empty
    }
    
    @Override
    public void useNextMouseIcon() {
        // empty
    }
}
