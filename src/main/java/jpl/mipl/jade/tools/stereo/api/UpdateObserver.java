package jpl.mipl.jade.tools.stereo.api;

/**
 * Observer of updates of a ContentTriple.
 */
public interface UpdateObserver
{
  /**
   * Called after the contents of the triple changed.
   * @param source the triple that was updated
   */
  public void updateOccured(ContentTriple source);
}
