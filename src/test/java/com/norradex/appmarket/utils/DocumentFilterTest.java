package com.norradex.appmarket.utils;

import static org.junit.Assert.assertEquals;

import com.norradex.appmarket.utils.action.NorradexFilenameFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentFilterTest {

	@Rule
	public TemporaryFolder sd = new TemporaryFolder();

	@Test
	public void theDocumentScanWalksEveryFolderForTheTenOfficeAndArchiveSuffixes() throws Exception {
		for (String name : new String[] {"a.doc", "b.docx", "c.xls", "d.xlsx", "e.txt", "f.pdf", "g.ppt", "h.pptx",
				"deep/er/i.zip", "deep/j.rar", "K.PDF", "photo.jpg", "app.apk", "song.mp3", "README", "l.Pdf"}) {
			File file = new File(sd.getRoot(), name);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		new File(sd.getRoot(), "folder.doc").mkdir();

		ArrayList<File> found = new ArrayList<File>();
		FileUtils.searchAction(sd.getRoot(), found, NorradexFilenameFilter.TYPE.EXT_DOCMENT, "");

		Set<String> names = new TreeSet<String>();
		for (File file : found) {
			names.add(file.getName());
		}
		assertEquals("[K.PDF, a.doc, b.docx, c.xls, d.xlsx, e.txt, f.pdf, g.ppt, h.pptx, i.zip, j.rar]", names.toString());
	}

	@Test
	public void aFileOpensWithTheTypeOfItsSuffix() {
		assertEquals("application/pdf", FileUtils.getMime("report.pdf"));
		assertEquals("*/*", FileUtils.getMime("README"));
	}
}
