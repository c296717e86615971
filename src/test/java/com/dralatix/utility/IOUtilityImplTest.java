/*
 * Checks, under Robolectric, the file helpers behind IOUtilityAdapter inside a JUnit temporary
 * folder. Files written into a nested directory are zipped, unzipped elsewhere and read back. A
 * one-file zip is read back through uncompressStreamContents. writeStreamTo is driven with a
 * callback that either records progress or throws. Each test builds its files under tmp, which
 * JUnit removes after the test.
 */
package com.dralatix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IOUtilityImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final IOUtilityAdapter io = new IOUtilityImpl();

	@Test
	public void writesZipsAndUnzipsFiles() throws Exception {
		File source = new File(tmp.getRoot(), "event");
		assertTrue(io.createTextFile(new File(source, "application.xml").getPath(), "<application/>"));
		// notes.txt goes into a db subfolder that nothing made beforehand, so zipping and
		// unzipping must handle nested paths. The é checks that non-ASCII text survives the round
		// trip unchanged.
		io.writeContentsToFile(new File(source, "db/notes.txt").getPath(), "café");

		File zip = new File(tmp.getRoot(), "event.zip");
		io.zipAllFilesInDirectory(source, zip);
		File target = new File(tmp.getRoot(), "copy");
		assertTrue(io.unzipFile(target.getPath(), zip.getPath()));
		assertEquals("<application/>", io.getStreamContents(null, new FileInputStream(new File(target, "application.xml"))));
		assertEquals("café", io.getStreamContents(null, new FileInputStream(new File(target, "db/notes.txt"))));

		// a zipped download is read back as its one file's text
		File single = new File(tmp.getRoot(), "single.zip");
		io.zipFile(new File(source, "application.xml"), single);
		assertEquals("<application/>", io.uncompressStreamContents(null, new FileInputStream(single)));

		assertTrue(io.deleteFileRecursively(source.getPath()));
		assertFalse(source.exists());
		// A zip that does not exist must make unzipFile return false rather than throw.
		assertFalse(io.unzipFile(target.getPath(), new File(tmp.getRoot(), "missing.zip").getPath()));
	}

	@Test
	public void writeStreamToReportsProgressAndStopsWhenTheCallbackThrows() throws Exception {
		final List<Integer> progress = new ArrayList<Integer>();
		final boolean[] completed = {false};
		String path = new File(tmp.getRoot(), "dl/ConferenceDB.db").getPath();
		// Copies 20000 zero bytes into a dl folder that was not made beforehand. The checks below
		// expect the file to hold all of them, the last progress value to be 20000 and completion
		// to have been reported.
		assertTrue(io.writeStreamTo(new ByteArrayInputStream(new byte[20000]), path, new IOUtilityWriteStreamCallback() {
			@Override
			public void onFileWrite(int bytesRead) {
				progress.add(bytesRead);
			}

			@Override
			public void onFileWriteCompleted() {
				completed[0] = true;
			}
		}));
		assertEquals(20000, new File(path).length());
		assertEquals(Integer.valueOf(20000), progress.get(progress.size() - 1));
		assertTrue(completed[0]);

		// a cancel requested during the copy is thrown from the callback and reaches the caller
		completed[0] = false;
		try {
			io.writeStreamTo(new ByteArrayInputStream(new byte[20000]), path, new IOUtilityWriteStreamCallback() {
				@Override
				public void onFileWrite(int bytesRead) throws Exception {
					throw new Exception("DB file download cancelled");
				}

				@Override
				public void onFileWriteCompleted() {
					completed[0] = true;
				}
			});
			fail();
		} catch (Exception e) {
			assertEquals("DB file download cancelled", e.getMessage());
		}
		// The exception from onFileWrite must end the copy before onFileWriteCompleted runs. The
		// file at path still exists afterwards, so deleteFile returns true.
		assertFalse(completed[0]);
		assertTrue(io.deleteFile(path));
	}
}
