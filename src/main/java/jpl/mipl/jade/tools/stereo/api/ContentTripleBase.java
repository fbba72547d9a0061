package jpl.mipl.jade.tools.stereo.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the ContentTriple implementations: keeps the update observers
 * and notifies them.
 */
public abstract class ContentTripleBase
  implements ContentTriple
{
  protected List<UpdateObserver> _observers;

  /**
   * Sets up the (empty) observer list; called by the subclass constructors.
   */
  protected void init()
  {
    _observers = new ArrayList<UpdateObserver>();
  }

  public void addUpdateObserver(UpdateObserver observer)
  {
    if(observer != null && !_observers.contains(observer)){
      _observers.add(observer);
    }
  }

  /**
   * Tells every observer that this triple was updated.
   */
  protected void triggerObserverUpdate()
  {
    UpdateObserver[] observers = _observers.toArray(new UpdateObserver[0]);
    for(int i = 0; i < observers.length; i++){
      observers[i].updateOccured(this);
    }
  }
}//end of class ContentTripleBase
