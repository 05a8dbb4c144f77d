/*
 * Robolectric test of the resource manager's video and document pages. It mounts external storage,
 * writes four-byte files under it and inserts one video row into the media store through
 * MediaRows. It then reads the activity's page lists from its "views" field. The video item must
 * open with its WMV MIME type. On the documents tab the test enters edit mode, checks the report,
 * deletes it through the confirmation dialog and expects only the text file to remain.
 */
package com.norradex.appmarket.activity;

import static com.norradex.appmarket.activity.PhotosTest.idle;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.bean.ResourceEntity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoDocumentTest {

	@Test
	public void aVideoOpensWithItsTypeAndACheckedDocumentIsDeleted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaRows media = MediaRows.install();
		File clip = file("Movies/clip.wmv");
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DATA, clip.getPath());
		row.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.wmv");
		row.put(MediaStore.Video.Media.SIZE, 4);
		media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		File report = file("Documents/work/report.pdf");
		// Three files are written outside the Movies folder, but the documents page is expected to
		// list two of them, so the JPEG is not counted as a document.
		file("Download/notes.txt");
		file("Download/cover.jpg");

		ResManagerActivity activity = Robolectric.buildActivity(ResManagerActivity.class).setup().get();
		ListView videos = page(activity, 2);
		ListView documents = page(activity, 3);
		await(() -> videos.getCount() == 1 && documents.getCount() == 2);
		// The row's icon resource is picked by the .wmv extension.
		assertEquals(R.drawable.wmv_icon, ((ResourceEntity) videos.getItemAtPosition(0)).getResIndex());

		videos.performItemClick(null, 0, 0);
		// Clicking the video starts an ACTION_VIEW intent whose type is derived from the same
		// extension.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/x-ms-wmv", view.getType());

		activity.findViewById(R.id.tab_doc).performClick();
		idle();
		activity.findViewById(R.id.btn_edit).performClick();
		idle();
		// The test does not rely on the order of the documents list, so the report's position is
		// found by comparing paths.
		int at = ((ResourceEntity) documents.getItemAtPosition(0)).getPath().equals(report.getPath()) ? 0 : 1;
		documents.performItemClick(null, at, at);
		((View) documents.getParent()).findViewById(R.id.btn_kill).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_btn_confirm).performClick();
		idle();

		// After confirming, the file is gone from storage and the list shrinks from 2 rows to 1.
		assertFalse(report.exists());
		assertEquals(1, documents.getCount());
		assertEquals("notes.txt", ((ResourceEntity) documents.getItemAtPosition(0)).getName());
	}

	/** The list of one of the activity's pages, 0 image to 3 document. */
	private static ListView page(ResManagerActivity activity, int index) {
		// The pages are read from the activity's private field by reflection. Index 2 is the video
		// page and index 3 the document page.
		java.util.List<View> pages = ReflectionHelpers.getField(activity, "views");
		return pages.get(index).findViewById(R.id.listView);
	}

	private static File file(String path) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		// Every file gets the same four bytes, matching the SIZE of 4 given to the video row.
		Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
		return file;
	}
}
