/*
 * Checked exception for an action that cannot be resolved, keeping its message for toString.
 */
package pelea.planning_task.common.exceptions;

public class UnkownActionException extends Exception{

	private static final long serialVersionUID = 3811635416025165102L;
	private String message;
	public UnkownActionException(String message){
		super(message);
		this.message=message;
	}
	
	@Override
	public String toString(){		
		// Prints the stored message after a warning tag instead of the class name.
		return "[WARNING]: "+this.message;
	}
}
