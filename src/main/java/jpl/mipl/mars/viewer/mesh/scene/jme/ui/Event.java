/*
 * Holds an event's string identifier, which listeners compare against known ids, and optional user
 * data that stays null when omitted.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme.ui;

public class Event {

    String eventId;
    Object userData;

    public Event(String id){
        eventId = id;
    }

    public Event(String id, Object userData){
        this(id);
        this.userData = userData;
    }

    public String getId(){
        return eventId;
    }

    public Object getUserData(){
        return userData;
    }

}
