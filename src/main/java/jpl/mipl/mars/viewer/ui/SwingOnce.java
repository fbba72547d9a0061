package jpl.mipl.mars.viewer.ui;

import javax.swing.SwingUtilities;

/**
 * Runs only the last submitted runnable on the Swing event thread,
 * once all pending submissions have been dispatched.
 */
public class SwingOnce {
    private final Runnable runDispatcher;
    private final Runnable dflt;
    
    private Runnable runMe;
    private int count;

    public SwingOnce() {
        this(null);
    }
    
    /**
     * 
     * @param defaultRunMe If non-null, this is the runnable to be called if runLater() runs
     * while there isn't another runnable pending.
     * If null, runLater() does nothing while no runnable is pending.
     */
    public SwingOnce(Runnable defaultRunMe) {
    	dflt = defaultRunMe;
    	runMe = dflt;
        count = 0;
        runDispatcher = new RunnableDispatcher();
    }

    /**
     * A call for runLater implies:
     *   when the next run block is accessed by the SwingUtilities invoker, it will correctly set the runMe to the passed in Runnable.
     * Only (one/last)issue is that a previous non-null runMe, one that was overwritten by this new one:
     *     This runMe WILL be forgotten, and not run.
     *   THIS is the purpose of this class -- run the last submitted runnable.
     * @param r
     */
    public synchronized void runLater(Runnable r){
        runMe = r;
        if(runMe != null){ 
            // suggest that runnable was submitted, even if already running, so placed on queue:
            count++; 
            SwingUtilities.invokeLater(runDispatcher);
        }
    }

    public synchronized void runLater() { 
    	runLater(runMe); 
    }

    public synchronized boolean hasRunnable()
    {
    	if (count > 0) return true;
    	return false;
    }
    
    class RunnableDispatcher implements Runnable {

        @Override
        public void run() { 
            synchronized(SwingOnce.this) {
            	// every instance of 'run' when an event is in queue will decrement count:
                if (--count > 0) return;
                // only the last queued dispatch gets here and runs the runnable
                
                count = 0;
                if(runMe != null){
                    runMe.run();
                }
                runMe = dflt;
            }
        }
    }
}
