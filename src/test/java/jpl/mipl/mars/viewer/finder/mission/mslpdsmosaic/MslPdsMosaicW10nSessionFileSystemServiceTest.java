package jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import jpl.mipl.mars.viewer.security.CredentialManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import w10nstub.W10nStubServer;

/** The harness main lists what a W10n folder holds (W10n stand-in on this machine). */
public class MslPdsMosaicW10nSessionFileSystemServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainListsTheFolder() throws Exception {
		File sol = tmp.newFolder("NCAM", "SOL00086");
		Files.write(new File(sol, "N_A086_0_0086ML0004900000E1_DXXX.IMG").toPath(), new byte[4]);
		CredentialManager.getManager().setCredential(null);
		W10nStubServer server = new W10nStubServer(tmp.getRoot(), null, null);
		server.start(0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			MslPdsMosaicW10nSessionFileSystemService.main(new String[] {
					"http://127.0.0.1:" + server.getPort() + "/NCAM/SOL00086/"});
		} finally {
			System.setOut(old);
			server.stop();
		}
		assertEquals("http://127.0.0.1:" + server.getPort() + "/NCAM/SOL00086/N_A086_0_0086ML0004900000E1_DXXX.IMG",
				out.toString().trim());
	}
}
