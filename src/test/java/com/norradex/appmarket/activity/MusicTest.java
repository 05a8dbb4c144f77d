/*
 * Tests ResManagerActivity's music tab end to end. It mounts external storage, writes a 2048-byte
 * file, registers it as an audio row in a MediaRows provider, and gives ShadowMediaPlayer a 61000
 * ms duration for it. The test checks the row's size text and that a tap shows the track in the
 * visible player. It then checks that edit mode, checking the track and picking the first setting
 * choice mark the row as a ringtone in the provider.
 */
package com.norradex.appmarket.activity;

import static com.norradex.appmarket.activity.PhotosTest.idle;
import static com.norradex.appmarket.manager.MarketTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.appmarket.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	@Test
	public void aTappedTrackPlaysAndTheOneCheckedTrackBecomesTheRingtone() throws Exception {
		// Storage must read as mounted before the activity looks for music on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaRows media = MediaRows.install();
		File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
		song.getParentFile().mkdirs();
		Files.write(song.toPath(), new byte[2048]);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Audio.Media.DATA, song.getPath());
		row.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.mp3");
		row.put(MediaStore.Audio.Media.SIZE, 2048);
		row.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
		// The data source is built from the file path as a URI, the same path stored in the row's
		// _data. 61000 ms is the duration the player then reports.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(song.getPath())),
				new ShadowMediaPlayer.MediaInfo(61_000, 0));

		ResManagerActivity activity = Robolectric.buildActivity(ResManagerActivity.class).setup().get();
		((View) activity.findViewById(R.id.tab_music)).performClick();
		idle();
		ListView tracks = (ListView) ((View) activity.findViewById(R.id.music_player).getParent()).findViewById(R.id.listView);
		await(() -> tracks.getCount() == 1);
		// The row's 2048 bytes show as 2KB.
		assertEquals("2KB", ((TextView) tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.tv_size)).getText().toString());

		tracks.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.music_player).getVisibility());
		assertEquals("song.mp3", ((TextView) activity.findViewById(R.id.musicName)).getText().toString());
		// The total comes from the 61000 ms duration given to the media player above.
		assertEquals("1:02", ((TextView) activity.findViewById(R.id.musicTotal)).getText().toString());

		// After edit mode is turned on, a tap checks the track, and the setting button appears.
		activity.findViewById(R.id.btn_edit).performClick();
		idle();
		tracks.performItemClick(null, 0, 0);
		idle();
		View setting = activity.findViewById(R.id.btn_setting);
		assertEquals(View.VISIBLE, setting.getVisibility());
		setting.performClick();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the dialog's first choice.
		shadowOf(choices).clickOnItem(0);

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ringtone_suc), ShadowToast.getTextOfLatestToast());
		// Afterwards the row has is_ringtone 1 and is_music 0.
		try (Cursor c = media.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"is_ringtone", "is_music"}, null, null, null)) {
			c.moveToFirst();
			assertEquals(1, c.getInt(0));
			assertEquals(0, c.getInt(1));
		}
	}
}
