/*
 * Checked exception that carries a message plus an optional error log string, which stays null
 * until setErrorLog is called.
 */
package jpl.mipl.mars.viewer.mesh.antilles;

public class AntillesException extends Exception{
    private static final long serialVersionUID = 1L;
    private String errorLogString = null;
    
    public AntillesException(String ex) {
        super(ex);
    }
    
    public void setErrorLog(String log) {
        this.errorLogString = log;
    }

    public String getErrorLog() {
        return errorLogString;
    }
    

}
