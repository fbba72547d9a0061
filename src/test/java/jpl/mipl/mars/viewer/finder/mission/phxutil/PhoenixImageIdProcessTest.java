/*
 * Writes four small VICAR images with IMAGE_ID labels into a folder, runs the
 * PhoenixImageIdProcess main on it as PHX_FLAT and reads back the id file. Each line not starting
 * with ## is an id followed by tab-separated names. The test sorts the names after the id, then
 * the lines, so the order the main writes in does not matter. writeVicar is public static because
 * the group identifier tests use it too.
 */
package jpl.mipl.mars.viewer.finder.mission.phxutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jpl.mipl.mars.viewer.image.VicarTestFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PhoenixImageIdProcess's main writes the id lookup of a PHX folder, the ids read from the labels. */
public class PhoenixImageIdProcessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A 2x2 byte VICAR image whose label holds IMAGE_ID. */
	public static void writeVicar(File file, String imageId) throws Exception {
		// 2 by 2 pixels, one band, every sample 32. Only the label text matters to these tests.
		VicarTestFiles.write(file, 2, 2, 1, false, "IMAGE_ID='" + imageId + "'", (b, x, y) -> 32);
	}

	@Test
	public void writesEachIdWithTheNamesOfItsProducts() throws Exception {
		File dir = tmp.newFolder("phx");
		// Left, right and RNG products share id 2110, so all three must land on one line.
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
				// Sorting from index 1 keeps the id first.
				Arrays.sort(parts, 1, parts.length);
				entries.add(String.join(" ", parts));
			}
		}
		entries.sort(null);
		assertEquals(Arrays.asList(
				"2110 SS012EFF896563654_11F0RL0M1.IMG SS012EFF896563654_11F0RR0M1.IMG SS012RNG896563654_11F0RL0M1.IMG",
				"2200 SS014EFF896700000_12F0RL0M1.IMG"), entries);
		// The header also records the finder type given as the first argument.
		assertTrue(Files.readAllLines(out.toPath()).contains("## File finder type: PHX_FLAT"));
	}
}
