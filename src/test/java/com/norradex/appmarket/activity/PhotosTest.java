/*
 * Checks the photo screens against media rows and files on mounted external storage. photo writes
 * a small file, sets its modified time and inserts a matching image row through MediaRows. The
 * test then opens the album grid, follows its intent into the day-grouped photo list, ticks a
 * photo in edit mode and confirms its deletion. idle advances the main looper so posted work runs,
 * and SoftwareMoveTest reuses it.
 */
package com.norradex.appmarket.activity;

import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.bean.AlbumInfo;
import com.norradex.appmarket.view.NoScrollGridView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	private MediaRows media;
	private File sd;

	@Before
	public void mount() {
		// Storage is mounted before any photo is written, since photo places its files under this
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
		media = MediaRows.install();
	}

	@Test
	public void albumsOpenTheirPhotosByDayAndACheckedPhotoIsDeleted() throws Exception {
		File a = photo("DCIM/Camera/a.jpg", "Camera", 1, 1_700_000_000_000L);
		File b = photo("DCIM/Camera/b.jpg", "Camera", 2, 1_700_100_000_000L);
		photo("Pictures/c.jpg", "Pictures", 3, 1_600_000_000_000L);
		// gone.jpg keeps its media row but loses its file, so Pictures shows (1) rather than (2).
		photo("Pictures/gone.jpg", "Pictures", 4, 1_600_000_000_000L).delete();

		ResManagerActivity albums = Robolectric.buildActivity(ResManagerActivity.class).setup().get();
		GridView grid = albums.findViewById(R.id.gridView);
		await(() -> grid.getCount() == 2);
		AlbumInfo camera = (AlbumInfo) grid.getItemAtPosition(0);
		assertEquals("Camera", camera.getAlbumName());
		assertEquals(2, camera.getList().size());
		assertEquals("Pictures(1)", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_label)).getText().toString());

		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(albums).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), open.getComponent().getClassName());
		ImageActivity photos = Robolectric.buildActivity(ImageActivity.class, open).setup().get();
		ListView days = photos.findViewById(R.id.listView);
		// The photos a and b are 100,000,000 ms apart, about 27.8 hours, so they fall on two
		// different days.
		await(() -> days.getCount() == 2);

		photos.findViewById(R.id.btn_edit).performClick();
		idle();
		// The asserts below show that the first cell of the first day is b, the newer photo.
		NoScrollGridView day = days.getChildAt(0).findViewById(R.id.photo_gridview);
		day.performItemClick(null, 0, 0);
		photos.findViewById(R.id.btn_kill).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.view_dialog_btn_confirm).performClick();
		idle();

		assertFalse(b.exists());
		assertTrue(a.exists());
		// With b gone, its day row disappears, leaving only the day that holds a.
		assertEquals(1, days.getCount());
		assertTrue(ResManagerActivity.isResidualChange());
	}

	private File photo(String path, String bucket, int id, long modified) throws Exception {
		File file = new File(sd, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		file.setLastModified(modified);
		ContentValues row = new ContentValues();
		row.put("_id", id);
		row.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
		row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
		row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, bucket);
		// The media row stores seconds, so 1_700_000_000_000 ms becomes 1_700_000_000.
		row.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, modified / 1000);
		media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	static void idle() {
		// 100 ms of looper time lets the steps posted by click handlers and dialogs run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
