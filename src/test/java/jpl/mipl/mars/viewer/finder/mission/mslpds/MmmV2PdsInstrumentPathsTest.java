/*
 * Runs the MmmV2PdsInstrumentPaths main against a W10n stub that serves a temporary root, and
 * captures what it prints. Of three top-level folders, MSLMHL_0002 and MSLMST_0001 are expected,
 * in sorted order, and OTHER_0001 is left out.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jpl.mipl.mars.viewer.security.CredentialManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import w10nstub.W10nStubServer;

/** The harness main lists the Malin instrument volumes a W10n root holds (W10n stand-in on this machine). */
public class MmmV2PdsInstrumentPathsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainListsInstrumentVolumes() throws Exception {
		tmp.newFolder("MSLMST_0001", "DATA");
		tmp.newFolder("MSLMHL_0002");
		tmp.newFolder("OTHER_0001");
		// Clears any stored credential so the main reaches the stub without one.
		CredentialManager.getManager().setCredential(null);
		W10nStubServer server = new W10nStubServer(tmp.getRoot(), null, null);
		server.start(0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// System.out is swapped for a buffer and restored in finally before the stub stops, so
		// later output goes to the console again.
		System.setOut(new PrintStream(out, true));
		try {
			MmmV2PdsInstrumentPaths.main(new String[] {"http://127.0.0.1:" + server.getPort() + "/"});
		} finally {
			System.setOut(old);
			server.stop();
		}
		// Trimming drops the final newline. Lines are compared with \n, as println wrote them
		// here.
		assertEquals("Path entry: MSLMHL_0002\nPath entry: MSLMST_0001", out.toString().trim());
	}
}
