/*
 * Builds files on a fresh PhoneDevice and checks the special-trash screen's groups, its open-file
 * dialog and the deletion of a ticked file. Downloads land in group 1, the folder named by a
 * SPECIAL rule in group 4 and the oversized file in group 5, and nothing starts ticked. A clicked
 * row opens a view intent once the dialog is confirmed. Clearing the one ticked file leads to
 * ClearFinishActivity with the file count and the freed size.
 */
package com.norradex.appmarket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.bean.ProcessType;
import com.norradex.appmarket.bean.Trash;
import com.norradex.appmarket.bean.TrashEntity;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1024dp")
public class SpecialTrashActivityTest {

	@Test
	public void listsDownloadsRuleCachesAndBigFilesUntickedOpensOneAndDeletesTheTicked() throws Exception {
		PhoneDevice phone = new PhoneDevice();
		File song = phone.file("Download/song.txt", 1000);
		File notes = phone.file("Download/sub/notes.txt", 2000);
		// The rule points at the folder videoapp/download, not the file, and its package is never
		// installed. The folder's 3000 bytes is the size expected in group 4.
		phone.trashRule("com.example.video", Trash.TrashType.SPECIAL, phone.file("videoapp/download/v1", 3000).getParent());
		File big = phone.file("movies/big.mp4", 0);
		RandomAccessFile sparse = new RandomAccessFile(big, "rw");
		// setLength gives an 11 MiB file, 11,534,336 bytes, without writing its contents.
		sparse.setLength(11 * 1024 * 1024);
		sparse.close();

		SpecialTrashActivity activity = Robolectric.buildActivity(SpecialTrashActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.pinnedHeaderExpandableListView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		PhoneDevice.waitFor(() -> adapter.getChildrenCount(5) == 1);
		assertEquals("我的下载", ((ProcessType) adapter.getGroup(1)).getProcessType());
		assertEquals(2, adapter.getChildrenCount(1));
		assertEquals(1, adapter.getChildrenCount(4));
		assertEquals(3000, ((TrashEntity) adapter.getChild(4, 0)).getSize());
		assertEquals("big.mp4", ((TrashEntity) adapter.getChild(5, 0)).getLabel());
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				assertFalse(((TrashEntity) adapter.getChild(group, child)).isChecked());
			}
		}

		// The child's packed position is turned into the flat position that performItemClick
		// takes.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_btn_confirm).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The expected path is read from the adapter, so the test does not depend on which
		// download sorts first.
		String opened = ((TrashEntity) adapter.getChild(1, 0)).getList().get(0).getPath();
		assertEquals(Uri.fromFile(new File(opened)), view.getData());
		assertEquals("text/plain", view.getType());

		// More than six children must be laid out before notes.txt can be found among the shown
		// rows.
		PhoneDevice.waitFor(() -> list.getChildCount() > 6);
		PhoneDevice.row(list, "notes.txt").findViewById(R.id.cb_check).performClick();
		activity.findViewById(R.id.btn_clear).performClick();
		PhoneDevice.waitFor(() -> adapter.getChildrenCount(1) == 1 && shadowOf(activity).peekNextStartedActivity() != null);

		assertFalse(notes.exists());
		assertTrue(song.exists());
		Intent finish = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClearFinishActivity.class.getName(), finish.getComponent().getClassName());
		// notes.txt had 2000 bytes, and 2000 / 1024 = 1.953, which is shown as 1.95KB.
		assertEquals("为您清除了1个文件，释放1.95KB存储空间！", finish.getCharSequenceExtra("text").toString());
	}
}
