/*
 * Runs the script named by temp on a separate thread through Script, with a /bin/sh header enabled
 * and verbose output off.
 */
package pelea.planning_task.tools;

import tools.comun.util.unix.Script;

public class ExecuteScript_With_Thread extends Thread{

	private String temp;
	
	
	public ExecuteScript_With_Thread(String temp){
		this.temp=temp;
	}
	

	public void run(){
		// Any exception from the script run is printed here and not rethrown, so the thread still
		// finishes normally.
		try {

			Script sc = new Script();
			sc.setVerbose(false);
			sc.setAddSHELLHEADER(true);
			sc.setSHELLHEADER("#!/bin/sh");
			sc.executeScript(temp, null, true);
			sc=null;
			
		} catch (Exception e) {e.printStackTrace();}
		// No Runnable target was passed to Thread, so this call does nothing.
		super.run();
	}

	/**
	 * run reads temp only when the thread executes, so a change must come before start to take
	 * effect.
	 */
	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getTemp() {
		return temp;
	}
	
}
