/*
 * Tracks one task through a fixed sequence of states: initialized, metadata requested, metadata
 * received, data requested, completed, with error and cancellation reachable from any state. Each
 * transition method checks and changes state under a private lock, records a timestamp, and only
 * then notifies the optional listener, so callbacks never run while the lock is held. Progress is
 * the fraction of items received (one metadata item plus the announced models and textures) over
 * their total. Receiving the last item completes the task automatically.
 */
package jpl.mipl.mars.viewer.mesh.antilles.task;

import java.util.ArrayList;
import java.util.List;

public class TaskPercent {
	/**
	 * Negative sentinels, so they cannot be mistaken for a real fraction between 0.0 and 1.0; a
	 * new or reset task starts at PERCENT_DONE_UNKNOWN.
	 */
	public static final double PERCENT_DONE_ERROR = -1.0;
	public static final double PERCENT_DONE_CANCELLED = -2.0;
	public static final double PERCENT_DONE_COMPLETE = -3.0;
	public static final double PERCENT_DONE_UNKNOWN = -4.0;

	
	/**
	 * Each forward transition below advances only from the state just before it, while
	 * STATE_CANCELLED and STATE_ERROR are set unconditionally.
	 */
	public static final int STATE_INITIALIZED = 0;
	public static final int STATE_METADATA_REQUESTED = 1;
	public static final int STATE_METADATA_RECEIVED = 2;
	public static final int STATE_DATA_REQUESTED = 3;
	public static final int STATE_COMPLETED = 5;
	public static final int STATE_CANCELLED = -1;
	public static final int STATE_ERROR = -2;

	/**
	 * Stands for a state not yet reached; getTimeForState returns it for such states.
	 */
	protected static final long NO_TIME = -1L;
	
	private Object _lock = new Object();
	protected static String MSG_META_RECEIVED = "Retrieving data";
	protected String id;
	protected int state;
	// 1.0 is 100%
	protected double percent;
	protected int modelCountTotal;
	protected int textureCountTotal;
	protected int metadataCountTotal;
	
	protected int modelCountThusfar;
	protected int textureCountThusfar;
	protected int metadataCountThusfar;
	
	protected String latestMessage;
	protected List<String> errMessageList;
	
	protected TaskPercentListener theListener;
	protected long creationTimeMs = NO_TIME;
	protected long metadataReqTimeMs = NO_TIME;
	protected long metadataRecTimeMs = NO_TIME;
	protected long dataReqTimeMs = NO_TIME;
	protected long errorTimeMs = NO_TIME;
	protected long cancelTimeMs = NO_TIME;
	protected long completedMs = NO_TIME;
	
	/**
	 * Metadata counts as one unit of progress, so after init or reset the total is at least one.
	 */
	protected static final int METADATA_COUNT = 1;
	
	protected boolean printDebug = false;

	
	public TaskPercent( String id ) {
		if( printDebug ) System.out.println("***DEBUG::TaskPercent::" + this.id + ": constructed()");
		this.id = id;
		init();
	}
	
	protected void init(){
		this.state = STATE_INITIALIZED;
		this.percent = PERCENT_DONE_UNKNOWN;
		modelCountThusfar = 0;
		textureCountThusfar = 0;
		metadataCountThusfar = 0;
		metadataCountTotal = METADATA_COUNT;
		latestMessage = null;
		errMessageList = new ArrayList<String>();
		creationTimeMs = System.currentTimeMillis();
		
		checkOverrides();
	}
	
	/**
	 * Boolean.parseBoolean yields false for any value other than a case-insensitive "true"; when
	 * the property is absent the field keeps its value.
	 */
	protected void checkOverrides() {
	    String propVal = System.getProperty("miv.taskpercent.debug.enabled");
	    if( propVal != null ){
	        printDebug = Boolean.parseBoolean(propVal);
	    }
	}

	/**
	 * Resets counters, totals, state and percent without taking the lock or notifying the
	 * listener; timestamps, the error list and the latest message are kept.
	 */
	public void reset(){
		if( printDebug ) System.out.println("***DEBUG::TaskPercent::" + this.id + ": reset()");
		state = STATE_INITIALIZED;
		percent = PERCENT_DONE_UNKNOWN;
		modelCountThusfar = 0;
		textureCountThusfar = 0;
		metadataCountThusfar = 0;
		
		modelCountTotal = 0;
		textureCountTotal = 0;
		metadataCountTotal = 1;
	}
	
	public void metadataRequested(){
		if( printDebug ) System.out.println("***DEBUG::TaskPercent::" + this.id + ": metadataRequested()");
		boolean changeOccurred = false;
		synchronized( _lock ) {
			if( state == STATE_INITIALIZED ){
				state = STATE_METADATA_REQUESTED;
				metadataReqTimeMs = System.currentTimeMillis();
				changeOccurred = true;
			}
		}
		if( changeOccurred ){
			triggerStateAlert("Metadata requested");		
		}
	}
	
	/**
	 * With no model or texture totals yet the total is one, so triggerPercentUpdate leaves percent
	 * unchanged and, since the state is not STATE_DATA_REQUESTED, does not complete.
	 */
	public void metadataReceived(){
		if( printDebug ) System.out.println("***DEBUG::TaskPercent::" + this.id + ": metadataReceived()");
		boolean changeOccurred = false;
		synchronized( _lock ) {
			if( state == STATE_METADATA_REQUESTED ){
				state = STATE_METADATA_RECEIVED;
				metadataCountThusfar++;
				metadataRecTimeMs = System.currentTimeMillis();
				changeOccurred = true;
			}
		}
		if( changeOccurred ){
			triggerPercentUpdate( MSG_META_RECEIVED );
			triggerStateAlert("Metadata received");
		}
	}
	
	/**
	 * Example: dataRequested(2, 3) gives a total of 6 with 1 already counted, so percent becomes
	 * 1/6, about 0.167. With both counts zero the count so far already equals the total of one,
	 * and the task completes at once.
	 */
	public void dataRequested( int modelCount, int textureCount ){
		if( printDebug ) System.out.println("***DEBUG::TaskPercent::" + this.id + ": dataRequested()");
		boolean changeOccurred = false;
		synchronized( _lock ) {
			if( state == STATE_METADATA_RECEIVED ){
				state = STATE_DATA_REQUESTED;
				modelCountTotal = modelCount;
				textureCountTotal = textureCount;
				dataReqTimeMs = System.currentTimeMillis();
				changeOccurred = true;
			}
		}
		if( changeOccurred ){
			triggerPercentUpdate( "Models/textures requested" );
			triggerStateAlert("Models/textures requested");
		}
	}
	
	/**
	 * Ignored unless data has been requested, so items arriving after completion, error or
	 * cancellation neither count nor notify.
	 */
	public void modelReceived( String mesg ){
		if( printDebug ) System.out.println("***DEBUG::TaskPercent::" + this.id + ": modelReceived()");
		boolean changeOccurred = false;
		synchronized( _lock ) {
			if( state == STATE_DATA_REQUESTED ){
				modelCountThusfar++;
				changeOccurred = true;
			}
		}
		if( changeOccurred ){
			triggerPercentUpdate( mesg );
		}
	}

	public void textureReceived( String mesg ){
		if( printDebug ) System.out.println("***DEBUG::TaskPercent::" + this.id + ": textureReceived()");
		boolean changeOccurred = false;
		synchronized( _lock ) {
			if( state == STATE_DATA_REQUESTED ){
				textureCountThusfar++;
				changeOccurred = true;
			}
		}
		if( changeOccurred ){
			triggerPercentUpdate( mesg );
		}
	}
	
	/**
	 * Applies from any state, even after completion or cancellation; each call appends its
	 * message, so the list keeps every error in order.
	 */
	public void errorOccurred( String message ){
		if( printDebug ) System.out.println("***DEBUG::TaskPercent::" + this.id + ": errorOccurred()");
		synchronized( _lock ) {
			state = STATE_ERROR;
			errMessageList.add(message);
			latestMessage = message;
			errorTimeMs = System.currentTimeMillis();
		}
		triggerStateAlert(message);
	}
	
	public void cancelled(){
		if( printDebug ) System.out.println("***DEBUG::TaskPercent::" + this.id + ": cancelled()");
		synchronized( _lock ) {
			state = STATE_CANCELLED;
			cancelTimeMs = System.currentTimeMillis();
		}
		triggerStateAlert("Cancelled");
	}

	/**
	 * Succeeds only from STATE_DATA_REQUESTED, so a repeat call, or one after an error or
	 * cancellation, changes nothing and sends no alert.
	 */
	public void completed(){
		if( printDebug ) System.out.println("***DEBUG::TaskPercent::" + this.id + ": completed!()");
		boolean changeOccurred = false;
		synchronized( _lock ) {
			if( state == STATE_DATA_REQUESTED ){
				state = STATE_COMPLETED;
				completedMs = System.currentTimeMillis();
				changeOccurred = true;
			}
		}
		if( changeOccurred ){
			triggerStateAlert("Complete");
		}
	}
	
	public String getId(){
		return id;
	}
	
	public double getPercent(){
		return percent;
	}
	
	public int getState(){
		return state;
	}
	
	public boolean isError(){
		if( state == STATE_ERROR ){
			return true;
		}
		return false;
	}
	
	public boolean isDone(){
		boolean doneWorking = (state == STATE_COMPLETED || state == STATE_ERROR || state == STATE_CANCELLED);
		return doneWorking;
	}
	
	public boolean isComplete(){
		boolean doneWorking = (state == STATE_COMPLETED);
		return doneWorking;
	}
	
	public boolean isProcessing(){
		boolean doneWorking = isDone();
		return !doneWorking;
	}

	/**
	 * The zero-length array only fixes the element type; toArray returns a new array holding the
	 * messages.
	 */
	protected String[] getErrorMessages() {
		String[] strs = new String[0];
		strs = errMessageList.toArray(strs);
		return strs;
	}


	protected void triggerStateAlert( String message ){
		if( theListener != null ){
			theListener.stateChanged(id, state, message);
		}
	}

	protected int getCountTotal(){
		return modelCountTotal + textureCountTotal + metadataCountTotal;
	}
	
	protected int getCountThusfar(){
		return modelCountThusfar + textureCountThusfar + metadataCountThusfar;
	}
	
	/**
	 * Example: totals of 2 models, 3 textures and 1 metadata give 6; after the metadata and four
	 * items percent is 5/6. The sixth item first sends 1.0 through setPercent. Because sofar then
	 * equals total in STATE_DATA_REQUESTED, completed() sends the Complete alert. A total of
	 * exactly one is skipped, since it means only the metadata is counted.
	 */
	protected void triggerPercentUpdate( String mesg ){
		double sofar = getCountThusfar();
		double total = getCountTotal();
		if( total != 1.0 ){
			double percentSofar = sofar / total;
			setPercent( percentSofar, mesg);
		}
		if( total == sofar && state == STATE_DATA_REQUESTED ){
			percent = 1.0;
			completed();
		}
	}
	
	protected void setPercent( double percent, String mesg ){
		this.percent = percent;
		latestMessage = mesg;
		if( theListener != null ){
			theListener.percentChanged(id, this.percent, latestMessage);
		}
	}

	protected void setListener( TaskPercentListener listener ){
		theListener = listener;
	}

	/**
	 * The parameter shadows the field; a code not listed here returns NO_TIME.
	 */
	public long getTimeForState( int state ){
		long value = NO_TIME;
		
		if( state == STATE_INITIALIZED ){
			value = creationTimeMs;
		} else if( state == STATE_METADATA_REQUESTED ){
			value = metadataReqTimeMs;
		} else if ( state == STATE_METADATA_RECEIVED ){
			value = metadataRecTimeMs;
		} else if ( state == STATE_DATA_REQUESTED ){
			value = dataReqTimeMs;
		} else if ( state == STATE_COMPLETED ){
			value = completedMs;
		} else if ( state == STATE_ERROR ){
			value = errorTimeMs;
		} else if ( state == STATE_CANCELLED ){
			value = cancelTimeMs;
		}
		
		return value;
	}
	
	/**
	 * The end is the first set time in the order cancel, error, completion, else the current time,
	 * so a running task reports elapsed time so far. Example: created at 1000 with an error at
	 * 1500 and no cancel gives 500.
	 */
	protected long getProcessingTime(){
		long strTime = creationTimeMs;
		long endTime = NO_TIME;
		
		long[] inOrderTimes = new long[]{ cancelTimeMs, errorTimeMs, completedMs, System.currentTimeMillis() };
		for( long curVal : inOrderTimes ){
			if( curVal != NO_TIME ){
				endTime = curVal;
				break;
			}
		}
		long procTime = endTime == NO_TIME ? NO_TIME : endTime - strTime;
		
		return procTime;
	}
}
