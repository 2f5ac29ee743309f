/*
 * Runs a shell command line through ExecuteScript_With_Thread and checks its effect. The command
 * uses arithmetic expansion and redirection into a temporary file, and after join the file must
 * hold the expanded text.
 */
package pelea.planning_task.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Running a shell script in the background.
 */
public class ExecuteScript_With_ThreadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The timeout makes a hung script fail the test instead of blocking the run.
	 */
	@Test(timeout = 20000)
	public void runsTheScript() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		ExecuteScript_With_Thread t = new ExecuteScript_With_Thread("printf 'planned %s' $((2 + 3)) > '" + out.getPath() + "'");
		t.start();
		// The file is read only after join, which relies on the thread ending after the script has
		// written it.
		t.join();
		assertEquals("planned 5", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}
}
