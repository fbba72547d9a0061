package jpl.mipl.mars.viewer.finder.mission.phxutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PhoenixImageIdProcess's main writes the id lookup of a PHX folder, the ids read from the labels. */
public class PhoenixImageIdProcessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A 2x2 byte VICAR image whose label holds IMAGE_ID. */
	public static void writeVicar(File file, String imageId) throws Exception {
		String label = String.format("LBLSIZE=%-12d", 200) + "FORMAT='BYTE'  TYPE='IMAGE'  ORG='BSQ'  NL=2  NS=2  NB=1"
				+ "  NBB=0  NLB=0  RECSIZE=2  INTFMT='LOW'  REALFMT='RIEEE'  IMAGE_ID='" + imageId + "'  ";
		byte[] bytes = new byte[204];
		Arrays.fill(bytes, (byte) ' ');
		byte[] text = label.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(text, 0, bytes, 0, text.length);
		Files.write(file.toPath(), bytes);
	}

	@Test
	public void writesEachIdWithTheNamesOfItsProducts() throws Exception {
		File dir = tmp.newFolder("phx");
		writeVicar(new File(dir, "SS012EFF896563654_11F0RL0M1.IMG"), "2110");
		writeVicar(new File(dir, "SS012EFF896563654_11F0RR0M1.IMG"), "2110");
		writeVicar(new File(dir, "SS012RNG896563654_11F0RL0M1.IMG"), "2110");
		writeVicar(new File(dir, "SS014EFF896700000_12F0RL0M1.IMG"), "2200");
		File out = new File(tmp.getRoot(), "ids.txt");

		PhoenixImageIdProcess.main(new String[] {"PHX_FLAT", dir.getAbsolutePath(), out.getAbsolutePath()});

		List<String> entries = new ArrayList<String>();
		for (String line : Files.readAllLines(out.toPath())) {
			if (!line.startsWith("##")) {
				String[] parts = line.split("\t");
				Arrays.sort(parts, 1, parts.length);
				entries.add(String.join(" ", parts));
			}
		}
		entries.sort(null);
		assertEquals(Arrays.asList(
				"2110 SS012EFF896563654_11F0RL0M1.IMG SS012EFF896563654_11F0RR0M1.IMG SS012RNG896563654_11F0RL0M1.IMG",
				"2200 SS014EFF896700000_12F0RL0M1.IMG"), entries);
		assertTrue(Files.readAllLines(out.toPath()).contains("## File finder type: PHX_FLAT"));
	}
}
