/*
 * Opens a generated PDS product with an embedded VICAR label and checks that the content's label
 * document places both labels under one IMAGE_LABEL root, where XPath can read them.
 */
package jpl.mipl.mars.viewer.image;

import static org.junit.Assert.assertEquals;

import java.io.File;

import jpl.mipl.io.util.DOMutils;
import jpl.mipl.mars.viewer.MarsImageViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class RdrImageContentLabelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mergesPdsLabelWithEmbeddedVicarLabel() throws Exception {
		File file = VicarTestFiles.writePdsWithVicarLabel(tmp.getRoot());
		RdrDefaultImageContent content = new RdrDefaultImageContent(file.getPath(), "EDR", new MarsImageViewModel());

		Document label = content.getLabel();
		DOMutils dom = new DOMutils();
		assertEquals("IMAGE_LABEL", label.getDocumentElement().getNodeName());
		assertEquals("MAST_RIGHT", dom.getItemValue(label, "/IMAGE_LABEL/PDS_LABEL/item[@key='INSTRUMENT_ID']"));
		// The descendant step finds the item at any depth below VICAR_LABEL; the written (31,'X')
		// reads back without its quotes.
		assertEquals("(31,X)", dom.getItemValue(label, "/IMAGE_LABEL/VICAR_LABEL//item[@key='CAMERA_SERIAL']"));
	}
}
