// Stand-in for the outside utility library (not served by any registry): only the members this project calls.
package tools.comun.util.unix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes shell commands to a temporary script and runs it with /bin/sh.
 */
public class Script {
	private boolean verbose;
	private boolean addShellHeader;
	private String shellHeader = "#!/bin/sh";

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setAddSHELLHEADER(boolean add) {
		this.addShellHeader = add;
	}

	public void setSHELLHEADER(String header) {
		this.shellHeader = header;
	}

	/**
	 * Runs commands in dir (null: the current folder); its output goes to standard output when
	 * verbose. With wait, returns once the script has ended.
	 */
	public void executeScript(String commands, File dir, boolean wait) throws IOException, InterruptedException {
		final File script = File.createTempFile("script", ".sh");
		script.deleteOnExit();
		String text = (addShellHeader ? shellHeader + "\n" : "") + commands + "\n";
		Files.write(script.toPath(), text.getBytes(StandardCharsets.UTF_8));
		ProcessBuilder pb = new ProcessBuilder("/bin/sh", script.getAbsolutePath()).directory(dir)
				.redirectErrorStream(true);
		final Process p = pb.start();
		final OutputStream out = verbose ? System.out : null;
		Thread copy = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try (InputStream in = p.getInputStream()) {
					for (int n; (n = in.read(buf)) > 0;)
						if (out != null)
							out.write(buf, 0, n);
				} catch (IOException e) {
					// the script's output is lost, not its run
				}
			}
		};
		copy.start();
		if (wait) {
			p.waitFor();
			copy.join();
		}
	}
}
