package jpl.mipl.mars.viewer.ui;

/**
 * The cursor painted over a JADE display: its position in image
 * coordinates, whether it is planted or always shown, and its icon.
 */
public interface JadePanelCursorOverlay {

	public void setCursorCoordinates(int x, int y);

	public void setCursorInImage(boolean inImage);

	/**
	 * A planted cursor is what ImageSetPanelStateIf keeps across a refresh.
	 */
	public void setCursorPlanted(boolean planted);

	public boolean isCursorPlanted();

	public void setCursorAlwaysVisible(boolean visible);

	public void setStereoEnabled(boolean enable);

	public void setCursorSize(int pixels);

	public int getCursorSize();

	/** Selects the cursor shape by its id. */
	public void setMouseIconId(int newId);

	/** Selects the next cursor shape. */
	public void useNextMouseIcon();
}
