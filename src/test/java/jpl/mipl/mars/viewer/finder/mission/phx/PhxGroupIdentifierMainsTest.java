/*
 * Runs four Phoenix group identifier mains on one VICAR product and compares what each prints.
 * Three read the id from the IMAGE_ID label that writeVicar puts in the file. The id file main
 * reads a tab-separated lookup named by the miv.phx.imageid.file system property.
 */
package jpl.mipl.mars.viewer.finder.mission.phx;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import jpl.mipl.mars.viewer.finder.mission.phxutil.PhoenixImageIdProcessTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Phoenix group identifier harness mains print the group id of a product: from its label or the id file. */
public class PhxGroupIdentifierMainsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Lets a main that throws checked exceptions be passed as a lambda.
	 */
	interface Main {
		void run() throws Exception;
	}

	/**
	 * Captures System.out during the run and restores it even if the main throws. Trimming drops
	 * the trailing newline.
	 */
	static String out(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString().trim();
	}

	@Test
	public void printTheGroupIdOfAProduct() throws Exception {
		File edr = new File(tmp.getRoot(), "SS012EFF896563654_11F0RL0M1.IMG");
		PhoenixImageIdProcessTest.writeVicar(edr, "2110");
		final String[] args = {edr.getAbsolutePath()};

		assertEquals("Group Id = 2110", out(() -> PhxLabelGroupIdentifier.main(args)));
		assertEquals("Group Id = 2110", out(() -> jpl.mipl.mars.viewer.finder.mission.phxpds.PhxLabelGroupIdentifier.main(args)));
		assertEquals("Group Id = 2110", out(() -> PhxTieredGroupIdentifier.main(args)));

		// an id file (as PhoenixImageIdProcess writes) comes before the label
		File ids = new File(tmp.getRoot(), "ids.txt");
		// Lines starting with ## are headers. Every other line is an id, a tab, then names. Using
		// 77 rather than the label's 2110 shows that the id file was read.
		Files.write(ids.toPath(), Arrays.asList("## ids", "77\tSS012EFF896563654_11F0RL0M1.IMG"));
		System.setProperty("miv.phx.imageid.file", ids.getAbsolutePath());
		try {
			assertEquals("Group Id = 77", out(() -> PhxIdFileGroupIdentifier.main(args)));
		} finally {
			// Cleared in finally so the property cannot reach other tests.
			System.clearProperty("miv.phx.imageid.file");
		}
	}
}
