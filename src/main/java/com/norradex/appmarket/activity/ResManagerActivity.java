/*
 * Lists the images, audio, video and documents found on mounted external storage on four swipeable
 * pages, and lets the user select and delete items, play audio in an inline player, and set a
 * track as ringtone, notification or alarm sound. onCreate measures the tab width and builds the
 * pages, then starts a background scan that queries MediaStore and walks the SD card. The scan
 * reaches the UI only through DataHandler messages: 292 carries the album list, 275 carries one
 * item routed by its res type, and 294 and 295 mark video and document scans done. Delete
 * confirmations post work to the same handler, which answers with 291 or 293 to drop items. A
 * static photo holder hands an album to ImageActivity, and a static flag makes onResume rescan
 * images.
 */
package com.norradex.appmarket.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.image.ImageLoader;
import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.ResourcesAdapter;
import com.norradex.appmarket.adpter.ResourcesImageAdapter;
import com.norradex.appmarket.adpter.ViewPagerAdapter;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.bean.AlbumInfo;
import com.norradex.appmarket.bean.DateLine;
import com.norradex.appmarket.bean.PhotoInfo;
import com.norradex.appmarket.bean.PhotoSerializable;
import com.norradex.appmarket.bean.ResourceEntity;
import com.norradex.appmarket.utils.FileUtils;
import com.norradex.appmarket.utils.ResFindCounter;
import com.norradex.appmarket.utils.ThumbnailsUtil;
import com.norradex.appmarket.utils.ViewTools;
import com.norradex.appmarket.utils.action.ActionMessage;
import com.norradex.appmarket.utils.action.NorradexFilenameFilter;
import com.norradex.appmarket.widget.LoadingView;
import com.lidroid.xutils.util.IOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener to handle the edit button and the close icon of the music panel;
 * cbMusic is also wired here, though onClick takes no action for it.
 */
public class ResManagerActivity extends BaseActivity implements View.OnClickListener {

	private TextView tabImage;
	private TextView tabMusic;
	private TextView tabVideo;
	private TextView tabDoc;
	/**
	 * Underline beneath the tab labels, slid horizontally by one tab width per page step.
	 */
	private ImageView ivBottomLine;
	private Context mContext;
	/**
	 * Width in pixels of one tab, a quarter of the screen width; on a 1080 px wide screen this is
	 * 270.
	 */
	private int position_one;
	private Resources resources;
	/**
	 * Page index the underline last moved to, used as the start of the next slide animation.
	 */
	private int currIndex = 0;
	private Button btnEdit;
	private TextView title;
	private RelativeLayout mErrorView;
	private ViewPager mPager;// 页卡内容
	private ViewPagerAdapter pagerAdapter;
	private List<View> views;
	/**
	 * Created during construction on the main thread, so it uses the main Looper; scan results,
	 * deletions and edit toggles all run through it.
	 */
	private DataHandler handler = new DataHandler();

	private CheckBox cbImage;
	private CheckBox cbMusic;
	private CheckBox cbVideo;
	private CheckBox cbDoc;

	private ResourcesAdapter musicAdapter;
	private ResourcesAdapter videoAdapter;
	private ResourcesAdapter docAdapter;
	private ResourcesImageAdapter imageAdapter;

	private SeekBar musicSeekBar;
	private TextView timeProgress;
	private TextView musicTotal;
	private TextView musicName;
	private Button btn_setting;

	private LinearLayout layoutMusic;
	private ImageView btnMusicClose;
	private RelativeLayout layoutKillMusic;
	private RelativeLayout layoutKillVideo;
	private RelativeLayout layoutKillDoc;
	private RelativeLayout layoutKillImage;
	private LoadingView imageLoading;
	private LoadingView docLoading;
	private LoadingView videoLoading;
	/**
	 * Most recent delete confirmation; both dialog click listeners cancel whatever this field
	 * holds when clicked.
	 */
	private Dialog dialog;
	/**
	 * Null whenever nothing is loaded; each path that releases the player also sets it to null,
	 * which is how updateThread and the seek bar know to stop touching it.
	 */
	private MediaPlayer mediaplayer = null;

	/**
	 * Codes passed to setVoice; RINGTONE, NOTIFICATION and ALARM match items 0, 1 and 2 of the
	 * list in createDialog, and that dialog never passes ALL.
	 */
	public final static int NOTIFICATION = 1;
	public final static int ALARM = 2;
	public final static int RINGTONE = 0;
	public final static int ALL = 3;

	/**
	 * Separate handler that only runs the progress loop, so removeCallbacks(updateThread) on it
	 * stops the loop without touching data messages on handler.
	 */
	Handler h = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, otherwise Android throws; InitWidth runs
		// before InitViewPager because the no-storage branch hides the underline it looks up.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_res_manager);
		mContext = this;
		resources = this.getResources();
		InitWidth();
		InitViewPager();
	}

	/**
	 * Static hand-off of the tapped album's photos to ImageActivity; set just before that activity
	 * starts and cleared in onDestroy.
	 */
	private static PhotoSerializable photoSerializable;

	public static PhotoSerializable getPhotoSerializable() {
		return photoSerializable;
	}

	public static void setPhotoSerializable(PhotoSerializable photo) {
		photoSerializable = photo;
	}

	/**
	 * When true, the next onResume rescans images and resets it to false; changed through
	 * setResidualChange.
	 */
	private static boolean isTrashChange = false;

	public static boolean isResidualChange() {
		return isTrashChange;
	}

	public static void setResidualChange(boolean isResidualChange) {
		isTrashChange = isResidualChange;
	}

	@Override
	protected void findView() {
		// setListener attaches listeners to these views, so they must be found before it runs.
		tabImage = (TextView) this.findViewById(R.id.tab_image);
		tabMusic = (TextView) this.findViewById(R.id.tab_music);
		tabVideo = (TextView) this.findViewById(R.id.tab_video);
		tabDoc = (TextView) this.findViewById(R.id.tab_doc);
		title = (TextView) findViewById(R.id.id_title_name);
		title.setText(R.string.title_activity_res_manager);
		btnEdit = (Button) findViewById(R.id.btn_edit);

	}

	/**
	 * Edit toggles edit mode on the adapter of the current page and shows or hides that page's
	 * delete bar; elsewhere, the visibility of each delete bar decides whether a tap checks an
	 * item or opens it.
	 */
	public void onClick(View arg0) {
		if (arg0 == btnEdit) {
			try {
				// Page indexes 0 to 3 follow the order in which InitViewPager adds the image,
				// music, video and document views.
				if (mPager.getCurrentItem() == 0) {
					// The surrounding catch only covers posting; an exception inside run surfaces
					// on the main thread unless, as on the music page, run has its own catch.
					handler.post(new Runnable() {
						@Override
						public void run() {
							boolean isShow = imageAdapter.setEditMode();
							imageAdapter.notifyDataSetInvalidated();
							if (isShow) {
								show(layoutKillImage);
							} else {
								hide(layoutKillImage);
							}
						}
					});
				} else if (mPager.getCurrentItem() == 1) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// Stopping playback and hiding the player before the toggle means
								// taps in edit mode only check items; updateThread ends on its own
								// once it sees a null player.
								if (null != mediaplayer) {
									mediaplayer.stop();
									mediaplayer.release();
									mediaplayer = null;
								}
								if (null != layoutMusic) {
									hide(layoutMusic);
								}
								boolean isShow = musicAdapter.setEditMode();
								musicAdapter.notifyDataSetInvalidated();
								if (isShow) {
									show(layoutKillMusic);
								} else {
									hide(layoutKillMusic);
								}

							} catch (Throwable ignored) {
							}

						}
					});

				} else if (mPager.getCurrentItem() == 2) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							boolean isShow = videoAdapter.setEditMode();
							videoAdapter.notifyDataSetInvalidated();
							if (isShow) {
								show(layoutKillVideo);
							} else {
								hide(layoutKillVideo);
							}
						}
					});

				} else if (mPager.getCurrentItem() == 3) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							boolean isShow = docAdapter.setEditMode();
							docAdapter.notifyDataSetInvalidated();
							if (isShow) {
								show(layoutKillDoc);
							} else {
								hide(layoutKillDoc);
							}
						}
					});

				}
			} catch (Exception e) {
			}
		} else if (arg0 == btnMusicClose) {
			// Close icon: releases the player, hides the panel and removes any pending progress
			// update so it does not touch the released player.
			try {
				if (null != mediaplayer) {
					mediaplayer.stop();
					mediaplayer.release();
					mediaplayer = null;

				}
				if (null != layoutMusic) {
					hide(layoutMusic);
				}
				h.removeCallbacks(updateThread);
			} catch (Throwable ignored) {
			}

		}
	}

	/**
	 * Confirmation for music, video and document deletion; only the confirm button gets the list,
	 * because cancel and close merely dismiss, and the message shows list.size(), e.g. 3 checked
	 * items gives a count of 3.
	 */
	void buildDialog(List<ResourceEntity> list) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.res_dialog, null);
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		Button confirm = (Button) view.findViewById(R.id.view_dialog_btn_confirm);
		Button cancel = (Button) view.findViewById(R.id.view_dialog_btn_clean);
		ImageView close = (ImageView) view.findViewById(R.id.iv_dialog_close);
		confirm.setOnClickListener(new dialogOnClick(list));
		cancel.setOnClickListener(new dialogOnClick(null));
		close.setOnClickListener(new dialogOnClick(null));
		ViewTools.increaseClickRegion(close, 40, 40, 40, 40);
		TextView contentTextView = (TextView) view.findViewById(R.id.view_dialog_tv_contentView);
		contentTextView.setText(mContext.getString(R.string.del_dialog, list.size()));
		dialog.show();
	}

	/**
	 * Image variant of the confirmation; its confirm handler reads the checked albums from the
	 * adapter again when it runs instead of using this list, which here only feeds the count.
	 */
	void buildImageDelDialog(List<AlbumInfo> list) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.res_dialog, null);
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		Button confirm = (Button) view.findViewById(R.id.view_dialog_btn_confirm);
		Button cancel = (Button) view.findViewById(R.id.view_dialog_btn_clean);
		ImageView close = (ImageView) view.findViewById(R.id.iv_dialog_close);
		confirm.setOnClickListener(new imageDialogOnClick(list));
		cancel.setOnClickListener(new imageDialogOnClick(null));
		close.setOnClickListener(new imageDialogOnClick(null));
		ViewTools.increaseClickRegion(close, 40, 40, 40, 40);
		TextView contentTextView = (TextView) view.findViewById(R.id.view_dialog_tv_contentView);
		contentTextView.setText(mContext.getString(R.string.del_dialog, list.size()));
		dialog.show();
	}

	/**
	 * Makes v visible and plays the footer appear animation; when v is already visible nothing
	 * happens, so repeated calls do not restart the animation.
	 */
	void show(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			if (v.getVisibility() == View.VISIBLE) {
				return;
			} else {
				v.setVisibility(View.VISIBLE);
			}
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_appear));
		}
	}

	/**
	 * Counterpart of show: sets GONE and plays the disappear animation only when v is not already
	 * gone.
	 */
	void hide(View v) {
		if (v.getVisibility() != View.GONE) {
			if (v.getVisibility() == View.GONE) {
				return;
			} else {
				v.setVisibility(View.GONE);
			}
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
		}
	}

	@Override
	protected void setListener() {
		// Tab i selects page i, the same numbering used by the pager listener and onClick.
		tabImage.setOnClickListener(new MyOnClickListener(0));
		tabMusic.setOnClickListener(new MyOnClickListener(1));
		tabVideo.setOnClickListener(new MyOnClickListener(2));
		tabDoc.setOnClickListener(new MyOnClickListener(3));
		btnEdit.setOnClickListener(this);
	}

	/**
	 * Creates a fresh player for musicPath; an existing player is reset and then released, and a
	 * newly built one is released too, before MediaPlayer.create replaces it.
	 */
	private void playMusic(String musicPath) throws Exception {
		if (mediaplayer == null) {
			mediaplayer = new MediaPlayer();
		} else {
			mediaplayer.reset();
		}
		mediaplayer.release();
		// MediaPlayer.create returns null when the file cannot be prepared; the next call then
		// throws, and the item click's catch swallows it, so the panel is never shown for that
		// track.
		mediaplayer = MediaPlayer.create(mContext, Uri.parse(musicPath));
		// At the end of the track the player is released, the progress loop cancelled and the
		// panel hidden, returning to the same state as pressing close.
		mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				try {
					mediaplayer.release();
					h.removeCallbacks(updateThread);
					mediaplayer = null;
					hide(layoutMusic);
				} catch (Throwable ignored) {
				}
			}
		});
		// The bar's max is the duration in milliseconds, so its progress values and seekTo
		// positions use the same unit.
		musicSeekBar.setMax(mediaplayer.getDuration());
		mediaplayer.start();
		musicSeekBar.setProgress(0);
		musicTotal.setText(formatDuration(mediaplayer.getDuration()));
		timeProgress.setText(formatDuration(0));
		// Starts the one-second progress loop in updateThread.
		h.post(updateThread);
	}

	Runnable updateThread = new Runnable() {
		public void run() {
			try {
				// Reschedules itself every 1000 ms only while the player is playing and the bar is
				// not pressed. Once either condition fails, the loop ends until playMusic or the end
				// of a seek bar drag posts it again.
				if (null != mediaplayer && mediaplayer.isPlaying()
						&& !musicSeekBar.isPressed()) {
					// Position is in milliseconds, matching the bar's max set in playMusic.
					int position = mediaplayer.getCurrentPosition();
					musicSeekBar.setProgress(position);
					timeProgress.setText(formatDuration(position));
					h.postDelayed(updateThread, 1000);
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Converts milliseconds to m:ss after adding one whole second; 125000 ms gives 126 s, shown as
	 * "2:06", and 0 gives "0:01".
	 */
	public static String formatDuration(final long duration) {
		long f = (duration / 1000) + 1;
		return String.format("%d:%02d", f / 60, f % 60);
	}

	/**
	 * Builds the four pages only when external storage is mounted; otherwise the tabs are hidden
	 * and an error view is shown, and no adapter or scan is created.
	 */
	private void InitViewPager() {
		mErrorView = (RelativeLayout) findViewById(R.id.layout_error);
		mErrorView.setVisibility(View.GONE);
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mPager = (ViewPager) findViewById(R.id.vPager);
			views = new ArrayList<View>();
			LayoutInflater inflater = LayoutInflater.from(this);
			View imageView = inflater.inflate(R.layout.explorer_image, null);
			View musicView = inflater.inflate(R.layout.explorer_music, null);
			// Video and document pages inflate the same layout, so ids such as listView,
			// layout_kill, btn_kill and cb_check are always looked up within that page's own view.
			View videoView = inflater.inflate(R.layout.explorer_video_docment, null);
			View docmentView = inflater.inflate(R.layout.explorer_video_docment, null);
			views.add(imageView);
			views.add(musicView);
			views.add(videoView);
			views.add(docmentView);
			// The adapter shows the views in this list order, which fixes the page indexes used
			// everywhere else.
			pagerAdapter = new ViewPagerAdapter(views);
			mPager.setAdapter(pagerAdapter);
			mPager.setCurrentItem(0);
			mPager.setOnPageChangeListener(new MyOnPageChangeListener());

			/** ********************* 图片部分初始化 ******************** */
			imageAdapter = new ResourcesImageAdapter(mContext, new ResFindCounter() {

				@Override
				public void onFindCheckCount(int count) {
					try {
						if (count == 0) {
							if (null != cbImage) {
								cbImage.setChecked(false);
							}
						} else if (imageAdapter.getCount() == count) {
							if (null != cbImage) {
								cbImage.setChecked(true);
							}

						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFindAllCount(int all) {
					// When no albums remain, the delete bar is hidden, which also takes the grid
					// out of selection mode.
					if (all == 0) {
						hide(layoutKillImage);
					}
				}

			});
			GridView gridView = (GridView) imageView.findViewById(R.id.gridView);
			gridView.setAdapter(imageAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, final View view,
										int position, long id) {
					try {
						final AlbumInfo entity = (AlbumInfo) parent
								.getItemAtPosition(position);
						// A visible delete bar means edit mode, so a tap flips the album's check;
						// otherwise the tap opens the album in ImageActivity.
						if (layoutKillImage.getVisibility() == View.VISIBLE) {
							boolean isChecked = !entity.isChecked();
							entity.setChecked(isChecked);
							imageAdapter.notifyDataSetChanged();
						} else {
							List<PhotoInfo> list = entity.getList();
							Intent intent = new Intent(mContext, ImageActivity.class);
							PhotoSerializable photoSerializable = new
									PhotoSerializable();
							// Every photo's choose flag is reset before the album is handed over.
							for (PhotoInfo photoInfo : list) {
								photoInfo.setChoose(false);
							}
							photoSerializable.setList(list);
							// The photo list travels through the static field rather than through
							// the Intent.
							setPhotoSerializable(photoSerializable);
							mContext.startActivity(intent);

						}
					} catch (Throwable e) {
						e.printStackTrace();
					}

				}
			});
			layoutKillImage = (RelativeLayout) imageView.findViewById(R.id.layout_kill);
			imageLoading = (LoadingView) imageView
					.findViewById(R.id.id_activity_appdetail_comemnt_fullscreen_loading);
			Button delImage = (Button) imageView.findViewById(R.id.btn_kill);
			delImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shows a toast when nothing is checked; otherwise asks for confirmation
					// before deleting.
					List<AlbumInfo> list = imageAdapter.getAllCheckedItems();
					if (list.size() == 0) {
						Toast.makeText(mContext, R.string.select_none, Toast.LENGTH_SHORT)
								.show();
					} else {
						buildImageDelDialog(list);
					}
				}
			});
			cbImage = (CheckBox) imageView.findViewById(R.id.cb_check);
			ViewTools.increaseClickRegion(cbImage, 50, 50, 50, 50);
			// Ticking or clearing the box checks or clears every album; setChecked from the
			// counter callback fires this listener only when the state flips.
			cbImage.setOnCheckedChangeListener(new CompoundButton
					.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean
						isChecked) {
					imageAdapter.setAllItemsChecked(isChecked);
				}
			});
			/** ********************* 图片部分初始化完毕 ******************** */

			/** ********************* 音频部分初始化 ******************** */
			musicAdapter = new ResourcesAdapter(mContext, new ResFindCounter() {
				@Override
				public void onFindCheckCount(final int count) {
					try {
						// The set-as button appears only with exactly one checked track, because
						// its click uses the first checked item.
						if (count == 1) {
							btn_setting.setVisibility(View.VISIBLE);
						} else {
							btn_setting.setVisibility(View.GONE);
						}
						if (count == 0) {
							if (null != cbMusic) {
								cbMusic.setChecked(false);
							}
						} else if (musicAdapter.getCount() == count) {
							if (null != cbMusic) {
								cbMusic.setChecked(true);
							}

						}
					} catch (Exception e) {
					}

				}

				@Override
				public void onFindAllCount(int count) {
					if (count == 0) {
						hide(layoutKillMusic);
					}
				}
			});

			ListView listView = (ListView) musicView.findViewById(R.id.listView);
			listView.setAdapter(musicAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					try {
						ResourceEntity entity = (ResourceEntity) arg0
								.getItemAtPosition(arg2);
						// In edit mode a tap toggles the check; otherwise the track name is shown,
						// playback starts and the panel appears, and any failure in playMusic
						// leaves the panel hidden.
						if (layoutKillMusic.getVisibility() == View.VISIBLE) {
							boolean isChecked = !entity.isChecked();
							entity.setChecked(isChecked);
							musicAdapter.notifyDataSetChanged();
						} else {
							musicName.setText(entity.getName());
							playMusic(entity.getPath());
							show(layoutMusic);
						}

					} catch (Throwable ignored) {
					}
				}
			});

			musicSeekBar = (SeekBar) musicView.findViewById(R.id.seek);
			musicSeekBar
					.setOnSeekBarChangeListener(new SeekBar
							.OnSeekBarChangeListener() {

						// The loop in updateThread stops while the bar is pressed, so releasing it
						// restarts the loop; removing first keeps only one loop running.
						public void onStopTrackingTouch(SeekBar seekBar) {
							h.removeCallbacks(updateThread);
							h.post(updateThread);
						}

						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						public void onProgressChanged(SeekBar seekBar, int
								progress, boolean fromUser) {
							try {
								// fromUser is true only for user drags, so the setProgress calls
								// made by updateThread never seek the player.
								if (fromUser && null != mediaplayer) {
									mediaplayer.seekTo(progress);
								}
							} catch (Exception e) {
							}
						}
					});

			timeProgress = (TextView) musicView.findViewById(R.id.timeProgress);
			btnMusicClose = (ImageView) musicView.findViewById(R.id.close);
			btnMusicClose.setOnClickListener(this);
			musicTotal = (TextView) musicView.findViewById(R.id.musicTotal);
			musicName = (TextView) musicView.findViewById(R.id.musicName);
			layoutMusic = (LinearLayout) musicView.findViewById(R.id.music_player);
			layoutKillMusic = (RelativeLayout) musicView.findViewById(R.id.layout_kill);
			btn_setting = (Button) musicView.findViewById(R.id.btn_setting);

			btn_setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						List<ResourceEntity> list = musicAdapter
								.getAllCheckedItems();
						// The button is visible only with exactly one checked track; an empty list
						// would throw here, and the catch swallows it.
						createDialog(list.get(0).getPath()).show();
					} catch (Exception ignored) {
					}
				}
			});
			Button delMusic = (Button) musicView.findViewById(R.id.btn_kill);
			delMusic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					List<ResourceEntity> list = musicAdapter.getAllCheckedItems();
					if (list.size() == 0) {
						Toast.makeText(mContext, R.string.select_none, Toast
								.LENGTH_SHORT).show();
					} else {
						buildDialog(list);
					}
				}
			});
			cbMusic = (CheckBox) musicView.findViewById(R.id.cb_check);
			ViewTools.increaseClickRegion(cbMusic, 50, 50, 50, 50);
			// Registering this activity as click listener adds no action, because onClick matches
			// only the edit button and the close icon.
			cbMusic.setOnClickListener(this);
			cbMusic.setOnCheckedChangeListener(new CompoundButton
					.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					musicAdapter.setAllItemsChecked(isChecked);
				}
			});
			/** ********************* 音频部分初始化完毕 ******************** */

			/** ********************* 视频部分初始化 ******************** */
			videoAdapter = new ResourcesAdapter(mContext, new ResFindCounter() {
				// Same select-all sync as the image page; an exception here reaches the caller, as
				// there is no catch.
				@Override
				public void onFindCheckCount(final int count) {
					if (count == 0) {
						if (null != cbVideo) {
							cbVideo.setChecked(false);
						}
					} else if (videoAdapter.getCount() == count) {
						if (null != cbVideo) {
							cbVideo.setChecked(true);
						}
					}
				}

				@Override
				public void onFindAllCount(int count) {
					if (count == 0) {
						hide(layoutKillVideo);
					}
				}
			});

			ListView listView1 = (ListView) videoView.findViewById(R.id.listView);
			listView1.setAdapter(videoAdapter);
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int
						position, long id) {

					// The item is read outside the try, so a failed cast would not be caught here.
					ResourceEntity entity = (ResourceEntity) parent
							.getItemAtPosition(position);
					try {
						if (layoutKillVideo.getVisibility() == View.VISIBLE) {
							boolean isChecked = !entity.isChecked();
							entity.setChecked(isChecked);
							videoAdapter.notifyDataSetChanged();
						} else {
							// Outside edit mode the file is opened with ACTION_VIEW and a MIME
							// type that FileUtils derives from the name; if no app can handle it,
							// startActivity throws and the catch prints the trace.
							Intent i = new Intent(Intent.ACTION_VIEW);
							String mime = FileUtils.getMime(entity.getName());
							i.setDataAndType(Uri.fromFile(new File(entity.getPath())), mime);
							startActivity(i);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			videoLoading = (LoadingView) videoView
					.findViewById(R.id.id_activity_appdetail_comemnt_fullscreen_loading);
			layoutKillVideo = (RelativeLayout) videoView.findViewById(R.id.layout_kill);
			Button delVideo = (Button) videoView.findViewById(R.id.btn_kill);
			delVideo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					List<ResourceEntity> list = videoAdapter.getAllCheckedItems();
					if (list.size() == 0) {
						Toast.makeText(mContext, R.string.select_none, Toast
								.LENGTH_SHORT).show();
					} else {
						buildDialog(list);
					}
				}

			});
			cbVideo = (CheckBox) videoView.findViewById(R.id.cb_check);
			ViewTools.increaseClickRegion(cbVideo, 50, 50, 50, 50);
			cbVideo.setOnCheckedChangeListener(new CompoundButton
					.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					videoAdapter.setAllItemsChecked(isChecked);
				}
			});
			/** ********************* 视频部分初始化完毕 ******************** */

			/** ********************* 文档部分初始化 ******************** */
			docAdapter = new ResourcesAdapter(mContext, new ResFindCounter() {
				// Same select-all sync as the video page, applied to the document box.
				@Override
				public void onFindCheckCount(final int count) {

					if (count == 0) {
						if (null != cbDoc) {
							cbDoc.setChecked(false);
						}
					} else if (docAdapter.getCount() == count) {
						if (null != cbDoc) {
							cbDoc.setChecked(true);
						}
					}

				}

				@Override
				public void onFindAllCount(int count) {
					if (count == 0) {
						hide(layoutKillDoc);
					}

				}
			});

			ListView listView2 = (ListView) docmentView.findViewById(R.id.listView);
			listView2.setAdapter(docAdapter);
			listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int
						position, long id) {

					final ResourceEntity entity = (ResourceEntity) parent
							.getItemAtPosition(position);
					try {
						// Same tap rule as the video list: check in edit mode, otherwise open with
						// an external viewer.
						if (layoutKillDoc.getVisibility() == View.VISIBLE) {
							boolean isChecked = !entity.isChecked();
							entity.setChecked(isChecked);
							docAdapter.notifyDataSetChanged();

						} else {

							Intent i = new Intent(Intent.ACTION_VIEW);
							String mime = FileUtils.getMime(entity.getName());
							i.setDataAndType(Uri.fromFile(new File(entity.getPath())), mime);
							startActivity(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			layoutKillDoc = (RelativeLayout) docmentView.findViewById(R.id.layout_kill);
			docLoading = (LoadingView) docmentView
					.findViewById(R.id.id_activity_appdetail_comemnt_fullscreen_loading);
			Button delDoc = (Button) docmentView.findViewById(R.id.btn_kill);
			delDoc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					List<ResourceEntity> list = docAdapter.getAllCheckedItems();
					if (list.size() == 0) {
						Toast.makeText(mContext, R.string.select_none, Toast
								.LENGTH_SHORT).show();
					} else {
						buildDialog(list);
					}
				}
			});
			cbDoc = (CheckBox) docmentView.findViewById(R.id.cb_check);
			ViewTools.increaseClickRegion(cbDoc, 50, 50, 50, 50);
			cbDoc.setOnCheckedChangeListener(new CompoundButton
					.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					docAdapter.setAllItemsChecked(isChecked);
				}
			});
			/** ********************* 文档部分初始化完毕 ******************** */
			new Thread(runnable).start();
		} else {
			((RelativeLayout) findViewById(R.id.tab_layout)).setVisibility(View
					.GONE);
			// Without mounted storage, mPager, the adapters and the player views stay null;
			// MyOnClickListener checks mPager, and the catch in onClick absorbs the rest.
			mErrorView.setVisibility(View.VISIBLE);
			ivBottomLine.setVisibility(View.GONE);
			((TextView) mErrorView.findViewById(R.id.error_content)).setText(R
					.string.softmove_tipdesc_nosdcard);
		}

	}

	/**
	 * Builds, without showing, a list dialog whose three items are the call ringtone, the default
	 * SMS tone and the default alarm tone; the index of the tapped item maps to RINGTONE,
	 * NOTIFICATION or ALARM for setVoice.
	 */
	private AlertDialog createDialog(final String path) {
		final CharSequence[] items = {"来电铃声", "默认短信铃声", "默认闹钟铃声"};
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.set_as).setCancelable(true)
				.setItems(items, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							setVoice(path, RINGTONE);
						} else if (which == 1) {
							setVoice(path, NOTIFICATION);
						} else if (which == 2) {
							setVoice(path, ALARM);
						}
					}
				});
		Dialog dlg = builder.create();
		return (AlertDialog) dlg;

	}

	/**
	 * Finds the underline and stores one quarter of the screen width; a 720 px wide display gives
	 * 180.
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		position_one = screenW / 4;
	}

	@Override
	protected void onDestroy() {
		// The player teardown and the cache clearing each have their own try, so a failure in the
		// first still lets the static hand-off and the image caches be cleared.
		super.onDestroy();
		try {
			if (null != mediaplayer) {
				mediaplayer.stop();
				mediaplayer.release();
				mediaplayer = null;
			}
			h.removeCallbacks(updateThread);
		} catch (Throwable ignored) {
		}
		try {
			photoSerializable = null;
			ImageLoader.getInstance(mContext).clearLoad();
			ImageLoader.getInstance(mContext).clearCache();
			ThumbnailsUtil.clear();
		} catch (Throwable ignored) {
		} finally {
			System.gc();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 图片被删除后重新扫描相册
		if (isTrashChange) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (imageAdapter != null) {
						// The clear is posted to the main thread, and the 292 message sent later
						// on the same handler is queued behind it, so old albums are removed
						// before the new list is added.
						handler.post(new Runnable() {
							@Override
							public void run() {
								imageAdapter.clear();
								imageAdapter.notifyDataSetChanged();
							}
						});
					}
					isTrashChange = false;
					ThumbnailsUtil.clear();
					String[] projection = {
							MediaStore.Images.Thumbnails._ID,
							MediaStore.Images.Thumbnails.IMAGE_ID,
							MediaStore.Images.Thumbnails.DATA
					};

					Cursor cur = mContext.getContentResolver().query(MediaStore.Images
							.Thumbnails.EXTERNAL_CONTENT_URI,
							projection,
							null,
							null,
							null);

					if (cur != null && cur.moveToFirst()) {

						int image_idColumn = cur.getColumnIndex(MediaStore.Images
								.Thumbnails.IMAGE_ID);

						int dataColumn = cur.getColumnIndex(MediaStore.Images
								.Thumbnails.DATA);

						do {
							int image_id = cur.getInt(image_idColumn);
							String image_path = cur.getString(dataColumn);
							ThumbnailsUtil.put(image_id, "file://" + image_path);

						} while (cur.moveToNext());
					}
					String[] imageProjection = new String[]{
							MediaStore.Images.ImageColumns._ID,
							MediaStore.Images.ImageColumns.DATA,
							MediaStore.Images.ImageColumns.DISPLAY_NAME,
							MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
					// Rows come newest-modified first, so the first photo seen in a folder, which
					// becomes the album cover, is its most recently modified image.
					Cursor cursor = mContext.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							imageProjection,
							null,
							null,
							MediaStore.Images.Media.DATE_MODIFIED + " DESC");
					List<PhotoInfo> list;
					List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
					HashMap<String, AlbumInfo> map = new HashMap<String, AlbumInfo>();
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							do {
								int _id = cursor.getInt(
										cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
								String path = cursor.getString(cursor
										.getColumnIndex(
												MediaStore.Images
														.ImageColumns.DATA));
								String name = cursor.getString(cursor
										.getColumnIndex(
												MediaStore.Images
														.ImageColumns.DISPLAY_NAME));
								String mAlbumName = cursor.getString(cursor
										.getColumnIndex(
												MediaStore.Images
														.ImageColumns.BUCKET_DISPLAY_NAME));
								File imageFile = new File(path);
								// Albums are keyed by parent directory;
								// "/sdcard/DCIM/Camera/a.jpg" belongs to the album keyed
								// "/sdcard/DCIM/Camera".
								String temp = path.substring(0, path.lastIndexOf("/"));
								// Rows whose file no longer exists on disk are skipped.
								if (imageFile.exists()) {
									list = new ArrayList<PhotoInfo>();
									PhotoInfo photoInfo = new PhotoInfo();
									photoInfo.setDateLine(new DateLine(imageFile.lastModified()));
									photoInfo.setName(name);
									// The album was put into albumList when it was created, so
									// indexOf finds it and set writes the same object back at its
									// own index after the photo is appended.
									if (map.containsKey(temp)) {
										AlbumInfo ai = map.remove(temp);
										int position = 0;
										if (albumList.contains(ai)) {
											position = albumList.indexOf(ai);
										}
										photoInfo.setImageId(_id);
										photoInfo.setFilePath("file://" + path);
										photoInfo.setAbsolutePath(path);
										ai.getList().add(photoInfo);
										albumList.set(position, ai);
										map.put(temp, ai);
									} else {
										// The first photo of a folder starts a new album that
										// takes its id and paths as cover, and the bucket display
										// name as its title.
										AlbumInfo albumInfo = new AlbumInfo();
										list.clear();
										photoInfo.setImageId(_id);
										photoInfo.setFilePath("file://" + path);
										photoInfo.setAbsolutePath(path);
										list.add(photoInfo);

										albumInfo.setImageId(_id);
										albumInfo.setFilePath("file://" + path);
										albumInfo.setAbsolutePath(path);
										albumInfo.setAlbumName(mAlbumName);
										albumInfo.setList(list);
										albumList.add(albumInfo);
										map.put(temp, albumInfo);
									}
								}
							} while (cursor.moveToNext());
						}
					}
					IOUtils.closeQuietly(cursor);
					IOUtils.closeQuietly(cur);
					// The whole album list goes in one message, which hides the image loading view
					// and fills the grid.
					handler.sendMessage(ActionMessage.obtain(292, albumList));
				}
			}).start();
		}
	}

	/**
	 * On page selection, colours the selected tab with bottomlinecolor and the others white, then
	 * slides the underline from the old page's offset to the new one; on a 1080 px screen, going
	 * from page 1 to page 3 moves it from 270 to 810 px over 300 ms.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			Animation animation = new TranslateAnimation(position_one
					* currIndex, position_one * arg0, 0, 0);
			switch (arg0) {
			case 0:
				tabMusic.setTextColor(resources.getColor(R.color.white));
				tabVideo.setTextColor(resources.getColor(R.color.white));
				tabDoc.setTextColor(resources.getColor(R.color.white));
				tabImage.setTextColor(resources.getColor(R.color.bottomlinecolor));
				break;
			case 1:
				tabImage.setTextColor(resources.getColor(R.color.white));
				tabVideo.setTextColor(resources.getColor(R.color.white));
				tabDoc.setTextColor(resources.getColor(R.color.white));
				tabMusic.setTextColor(resources.getColor(R.color.bottomlinecolor));
				break;
			case 2:
				tabImage.setTextColor(resources.getColor(R.color.white));
				tabMusic.setTextColor(resources.getColor(R.color.white));
				tabDoc.setTextColor(resources.getColor(R.color.white));
				tabVideo.setTextColor(resources.getColor(R.color.bottomlinecolor));
				break;
			case 3:
				tabImage.setTextColor(resources.getColor(R.color.white));
				tabMusic.setTextColor(resources.getColor(R.color.white));
				tabVideo.setTextColor(resources.getColor(R.color.white));
				tabDoc.setTextColor(resources.getColor(R.color.bottomlinecolor));
				break;
			default:
				break;
			}
			// Stored after the animation is built, so that animation starts from the previous page
			// and the next one starts from this page.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

	}

	/**
	 * Tab click handler that selects its fixed page; the null check covers the no-storage case,
	 * where no pager is set up.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			if (mPager != null)
				mPager.setCurrentItem(index);
		}
	};

	/**
	 * Full background scan in a fixed order: image thumbnails, then albums, then audio, video and
	 * documents; each stage reports to the main thread only through handler messages.
	 */
	Runnable runnable = new Runnable() {
		// Reused for every image row; each loop pass overwrites it before reading it.
		File file;

		@Override
		public void run() {
			if (imageAdapter != null) {
				imageAdapter.clear();
			}
			ThumbnailsUtil.clear();
			String[] projection = {
					MediaStore.Images.Thumbnails._ID,
					MediaStore.Images.Thumbnails.IMAGE_ID,
					MediaStore.Images.Thumbnails.DATA
			};

			Cursor cur = mContext.getContentResolver().query(MediaStore.Images
					.Thumbnails.EXTERNAL_CONTENT_URI,
					projection,
					null,
					null,
					null);

			if (cur != null && cur.moveToFirst()) {

				int image_idColumn = cur.getColumnIndex(MediaStore.Images
						.Thumbnails.IMAGE_ID);

				int dataColumn = cur.getColumnIndex(MediaStore.Images
						.Thumbnails.DATA);

				do {
					// Get the field values
					int image_id = cur.getInt(image_idColumn);
					String image_path = cur.getString(dataColumn);

					// Logs each thumbnail path at error level under the tag "System.out".
					Log.e("System.out", image_path);
					ThumbnailsUtil.put(image_id, "file://" + image_path);

				} while (cur.moveToNext());
			}
			String[] imageProjection = new String[]{
					MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Images.ImageColumns.DISPLAY_NAME,
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
			Cursor cursor = mContext.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					imageProjection,
					null,
					null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			// The same grouping as in onResume: images ordered newest first, grouped by parent
			// directory, and only files still on disk are kept.
			List<PhotoInfo> list;
			List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
			HashMap<String, AlbumInfo> map = new HashMap<String, AlbumInfo>();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int _id = cursor.getInt(
								cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
						String path = cursor.getString(cursor
								.getColumnIndex(
										MediaStore.Images
												.ImageColumns.DATA));
						String name = cursor.getString(cursor
								.getColumnIndex(
										MediaStore.Images
												.ImageColumns.DISPLAY_NAME));
						String mAlbumName = cursor.getString(cursor
								.getColumnIndex(
										MediaStore.Images
												.ImageColumns.BUCKET_DISPLAY_NAME));
						file = new File(path);
						String temp = path.substring(0, path.lastIndexOf("/"));
						if (file.exists()) {
							list = new ArrayList<PhotoInfo>();
							PhotoInfo photoInfo = new PhotoInfo();
							photoInfo.setDateLine(new DateLine(file.lastModified()));
							photoInfo.setName(name);
							// An existing album gets the photo appended and is written back at its
							// own index; a new folder starts a new album with this photo as its
							// cover.
							if (map.containsKey(temp)) {
								AlbumInfo ai = map.remove(temp);
								int position =0;
								if (albumList.contains(ai)) {
									position = albumList.indexOf(ai);
								}
								photoInfo.setImageId(_id);
								photoInfo.setFilePath("file://" + path);
								photoInfo.setAbsolutePath(path);
								ai.getList().add(photoInfo);
								albumList.set(position,ai);
								map.put(temp, ai);
							} else {
								AlbumInfo albumInfo = new AlbumInfo();
								list.clear();
								photoInfo.setImageId(_id);
								photoInfo.setFilePath("file://" + path);
								photoInfo.setAbsolutePath(path);
								list.add(photoInfo);

								albumInfo.setImageId(_id);
								albumInfo.setFilePath("file://" + path);
								albumInfo.setAbsolutePath(path);
								albumInfo.setAlbumName(mAlbumName);
								albumInfo.setList(list);
								albumList.add(albumInfo);
								map.put(temp, albumInfo);
							}
						}
					} while (cursor.moveToNext());
				}
			}
			IOUtils.closeQuietly(cursor);
			IOUtils.closeQuietly(cur);
			// Albums are sent in one message before the audio scan starts, so the image page fills
			// first.
			handler.sendMessage(ActionMessage.obtain(292, albumList));
			String[] audioProjection = {
					MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.TITLE,
			};
			// Columns are read by position in projection order: 0 size, 1 path, 2 display name and
			// 3 title, which is read and discarded.
			Cursor cursorAudio = mContext.getContentResolver()
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, null, null, null);
			try {
				if (cursorAudio != null) {
					while (cursorAudio.moveToNext()) {
						long size = cursorAudio.getLong(0);
						String path = cursorAudio.getString(1);
						String displayName = cursorAudio.getString(2);

						cursorAudio.getString(3);
						// Only files still on disk become entries; each is sent as its own 275
						// message with res type 1, so the music list grows one row at a time.
						if (new File(path).exists()) {
							ResourceEntity musicEntity = new ResourceEntity();
							musicEntity.setSize(size);
							musicEntity.setPath(path);
							musicEntity.setName(displayName);
							musicEntity.setChecked(false);
							musicEntity.setResType(1);
							// Only an all-lower or all-upper extension matches; "a.Wav" falls
							// through to the mp3 icon.
							if (displayName.endsWith(".wav") || displayName.endsWith(".WAV")) {
								musicEntity.setResIndex(R.drawable.wav_icon);
							} else if (displayName.endsWith(".wma") || displayName.endsWith(".WMA")) {
								musicEntity.setResIndex(R.drawable.wma_icon);
							} else {
								musicEntity.setResIndex(R.drawable.mp3_icon);
							}
							handler.sendMessage(ActionMessage.obtain(275, musicEntity));
						}
					}
				}

			} catch (Throwable ignored) {

			} finally {
				IOUtils.closeQuietly(cursorAudio);
			}
			String[] videoProjection = {
					MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.DISPLAY_NAME
			};
			Cursor cursorVideo = mContext.getContentResolver().query(MediaStore.Video
					.Media
					.EXTERNAL_CONTENT_URI, videoProjection, null, null, null);
			try {
				if (cursorVideo != null) {
					// Columns by position: 0 size, 1 path, 2 display name; each existing file
					// becomes a res type 2 entry, with wmv as the fallback icon.
					while (cursorVideo.moveToNext()) {
						long size = cursorVideo.getLong(0);
						String name = cursorVideo.getString(2);
						String path = cursorVideo.getString(1);
						if (new File(path).exists()) {
							ResourceEntity videoEntity = new ResourceEntity();
							videoEntity.setName(name);
							videoEntity.setChecked(false);
							videoEntity.setPath(path);
							videoEntity.setResType(2);
							videoEntity.setSize(size);
							if (name.endsWith(".mpg") ||
									name.endsWith(".MPG")) {
								videoEntity.setResIndex(R.drawable.mpg_icon);
							} else if (name.endsWith(".mp4") || name.endsWith(".MP4")) {
								videoEntity.setResIndex(R.drawable.mp4_icon);
							} else if (name.endsWith(".avi") || name.endsWith(".AVI")) {
								videoEntity.setResIndex(R.drawable.avi_icon);
							} else {
								videoEntity.setResIndex(R.drawable.wmv_icon);
							}
							handler.sendMessage(ActionMessage.obtain(275,
									videoEntity));
						}
					}
				}
				// 294 is sent whether the loop finishes or throws, so the video loading view is
				// always hidden.
				handler.sendEmptyMessage(294);
			} catch (Throwable ignored) {
				handler.sendEmptyMessage(294);
			} finally {
				IOUtils.closeQuietly(cursorVideo);
			}
			//开始扫描文档
			try {
				// Searches the SD card directory for document-type files into fileList; when none
				// are found the early return still passes through finally, which sends 295.
				File externalStorage = FileUtils.getSdCardDir();
				ArrayList<File> fileList = new ArrayList<File>();
				FileUtils.searchAction(externalStorage, fileList, NorradexFilenameFilter.TYPE
						.EXT_DOCMENT, "");
				if (fileList.size() == 0) {
					return;
				} else {
					for (int i = 0; i < fileList.size(); i++) {
						File file = fileList.get(i);
						if (file.exists()) {
							String title = file.getName();
							ResourceEntity docEntity = new ResourceEntity();
							docEntity.setName(title);
							docEntity.setChecked(false);
							docEntity.setPath(file.getPath());
							// Res type 3 routes the entry to the document adapter; the icon
							// depends on the extension, with a generic file icon as fallback.
							docEntity.setResType(3);
							docEntity.setSize(file.length());
							if (title.endsWith(".doc") || title.endsWith(".DOC") || title
									.endsWith(".docx") || title.endsWith(".DOCX")) {
								docEntity.setResIndex(R.drawable.doc_icon);
							} else if (title.endsWith(".xls") || title.endsWith(".XLS") ||
									title.endsWith(".xlsx") ||
									title.endsWith(".XLSX")) {
								docEntity.setResIndex(R.drawable.xlsx_icon);
							} else if (title.endsWith(".txt") || title.endsWith(".TXT")) {
								docEntity.setResIndex(R.drawable.txt_icon);
							} else if (title.endsWith(".ppt") || title.endsWith(".PPT") ||
									title.endsWith(".pptx") ||
									title.endsWith(".PPTX")) {
								docEntity.setResIndex(R.drawable.ppt_icon);
							} else if (title.endsWith(".zip") || title.endsWith(".ZIP")) {
								docEntity.setResIndex(R.drawable.zip_icon);
							} else if (title.endsWith(".rar") || title.endsWith(".RAR")) {
								docEntity.setResIndex(R.drawable.rar_icon);
							} else if (title.endsWith(".pdf") || title.endsWith(".PDF")) {
								docEntity.setResIndex(R.drawable.icon_pdf);
							} else {
								docEntity.setResIndex(R.drawable.icon_default_file);
							}
							handler.sendMessage(ActionMessage.obtain(275, docEntity));
						}
					}
				}
			} catch (Throwable ignored) {
			} finally {
				// Sent on every exit from the document stage, so the document loading view always
				// disappears.
				handler.sendEmptyMessage(295);
			}

		}
	};

	/**
	 * 处理扫描结果与删除结果的消息
	 */

	class DataHandler extends Handler {

		/**
		 * Runs on the main thread, so every change to the adapters goes through here; the catch
		 * around the switch discards any failing message, such as a wrong object type.
		 */
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

					case 0: {

						// Writes the raw millisecond position as text, unlike updateThread, which
						// formats it with formatDuration.
						int position = mediaplayer.getCurrentPosition();

						musicSeekBar.setProgress(position);

						timeProgress.setText(position + "");

						break;
					}

					// Removes a deleted item from the adapter matching its res type: 1 music, 2
					// video, 3 documents; other types are ignored.
					case 291:// 删除资源项
						ResourceEntity entity = (ResourceEntity) msg.obj;
						if (entity.getResType() == 1) {
							musicAdapter.removeItem(entity);
							musicAdapter.notifyDataSetChanged();
						} else if (entity.getResType() == 2) {
							videoAdapter.removeItem(entity);
							videoAdapter.notifyDataSetChanged();
						} else if (entity.getResType() == 3) {
							docAdapter.removeItem(entity);
							docAdapter.notifyDataSetChanged();
						}
						break;

					// Adds one scanned item to the adapter matching its res type, using the same
					// 1, 2, 3 routing as removal.
					case 275:// 添加资源项
						ResourceEntity tempEntity = (ResourceEntity) msg.obj;
						if (tempEntity.getResType() == 1) {
							musicAdapter.addItem(tempEntity);
							musicAdapter.notifyDataSetChanged();

						} else if (tempEntity.getResType() == 2) {
							videoAdapter.addItem(tempEntity);
							videoAdapter.notifyDataSetChanged();

						} else if (tempEntity.getResType() == 3) {
							docAdapter.addItem(tempEntity);
							docAdapter.notifyDataSetChanged();

						}
						break;
					case 293:// 删除相册
						// Removes an album whose photos were deleted.
						imageAdapter.removeItem((AlbumInfo) msg.obj);
						imageAdapter.notifyDataSetChanged();

						break;
					case 292:// 相册扫描完成
						// The album list arrives in one message, so this is where the image
						// loading view is hidden.
						if (imageLoading != null) {
							imageLoading.setVisibility(View.GONE);
						}
						List<AlbumInfo> list = (List<AlbumInfo>) msg.obj;
						imageAdapter.addAllItem(list);
						imageAdapter.notifyDataSetChanged();
						break;
					case 294:// 视频扫描完成
						if (videoLoading != null) {
							videoLoading.setVisibility(View.GONE);
						}
						break;
					case 295:// 文档扫描完成
						if (docLoading != null) {
							docLoading.setVisibility(View.GONE);
						}
						break;
				}
			} catch (Throwable ignored) {
			}

		}
	};

	@Override
	protected void hideDevelopmentVersion() {

	}

	@Override
	protected void initData() {

	}

	/**
	 * If MediaStore already has a row for this path, the row's flags are updated and the default
	 * is set to a URI built from the row id; otherwise a new row with the flags is inserted and
	 * its returned URI becomes the default. In each case exactly one of the ringtone, notification
	 * and alarm flags is true and music is false, except ALL, which sets all three.
	 */
	private void setVoice(String path2, int id) {
		ContentValues cv = new ContentValues();
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path2);
		// 查询音乐文件在sd卡中是否已经存在
		Cursor cursor = getContentResolver().query(uri, null,
				MediaStore.MediaColumns.DATA + "=?", new String[]{path2}, null);
		// With a null projection, column 0 of the matched row is read and used as the row id when
		// building the content URI.
		if (cursor.moveToFirst() && cursor.getCount() > 0) {
			String _id = cursor.getString(0);
			IOUtils.closeQuietly(cursor);
			switch (id) {
				case RINGTONE:// 设置为来电铃声
					cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					cv.put(MediaStore.Audio.Media.IS_ALARM, false);
					cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
					break;
				case NOTIFICATION:// 设置为通知铃声
					cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					cv.put(MediaStore.Audio.Media.IS_ALARM, false);
					cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
					break;
				case ALARM:// 闹钟铃声
					cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					cv.put(MediaStore.Audio.Media.IS_ALARM, true);
					cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
					break;
				case ALL:// 所有声音
					cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					cv.put(MediaStore.Audio.Media.IS_ALARM, true);
					cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
					break;
			}

			// 把这首已经存在sd卡中的歌曲属性修改
			getContentResolver().update(uri, cv,
					MediaStore.MediaColumns.DATA + "=?", new String[]{path2});

			// 获取新的Uri
			Uri newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
			switch (id) {
				case RINGTONE:
					RingtoneManager
							.setActualDefaultRingtoneUri(this,
									RingtoneManager.TYPE_RINGTONE, newUri);
					Toast.makeText(mContext, R.string.ringtone_suc, Toast.LENGTH_SHORT)
							.show();
					break;
				case NOTIFICATION:
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager
							.TYPE_NOTIFICATION, newUri);
					Toast.makeText(getApplicationContext(), R.string.sms_suc,
							Toast.LENGTH_SHORT).show();
					break;
				case ALARM:
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager
							.TYPE_ALARM, newUri);
					Toast.makeText(getApplicationContext(), R.string.alarm_suc,
							Toast.LENGTH_SHORT).show();
					break;
				// ALL sets the combined default and shows no toast.
				case ALL:
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager
							.TYPE_ALL, newUri);
					break;
			}

		} else {
			IOUtils.closeQuietly(cursor);
			// No row matched the path; ALL has no case here, so it changes nothing.
			switch (id) {
				case RINGTONE:
					File sdfile = new File(path2);
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);
					Uri uriTmp = MediaStore.Audio.Media.getContentUriForPath(sdfile
							.getAbsolutePath());
					// insert returns the URI of the new row, which is passed directly as the new
					// default.
					Uri newUriTemp = getContentResolver().insert(uriTmp, values);
					RingtoneManager.setActualDefaultRingtoneUri(this,
							RingtoneManager.TYPE_RINGTONE, newUriTemp);
					Toast.makeText(mContext, R.string.ringtone_suc, Toast.LENGTH_SHORT)
							.show();
					break;
				case NOTIFICATION:
					File sdfile2 = new File(path2);
					ContentValues values2 = new ContentValues();
					values2.put(MediaStore.MediaColumns.DATA, sdfile2
							.getAbsolutePath());
					values2.put(MediaStore.MediaColumns.TITLE, sdfile2.getName());
					values2.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
					values2.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					values2.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					values2.put(MediaStore.Audio.Media.IS_ALARM, false);
					values2.put(MediaStore.Audio.Media.IS_MUSIC, false);
					Uri uriTmp2 = MediaStore.Audio.Media.getContentUriForPath(sdfile2
							.getAbsolutePath());
					Uri newUriTemp2 = getContentResolver().insert(uriTmp2, values2);
					RingtoneManager.setActualDefaultRingtoneUri(this,
							RingtoneManager.TYPE_NOTIFICATION,
							newUriTemp2);
					Toast.makeText(getApplicationContext(), R.string.sms_suc,
							Toast.LENGTH_SHORT).show();
					break;
				case ALARM:
					File sdfile3 = new File(path2);
					ContentValues values3 = new ContentValues();
					values3.put(MediaStore.MediaColumns.DATA, sdfile3
							.getAbsolutePath());
					values3.put(MediaStore.MediaColumns.TITLE, sdfile3.getName());
					values3.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
					values3.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					values3.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values3.put(MediaStore.Audio.Media.IS_ALARM, true);
					values3.put(MediaStore.Audio.Media.IS_MUSIC, false);
					Uri uriTmp3 = MediaStore.Audio.Media.getContentUriForPath(sdfile3
							.getAbsolutePath());
					Uri newUriTemp3 = getContentResolver().insert(uriTmp3, values3);
					RingtoneManager
							.setActualDefaultRingtoneUri(this,
									RingtoneManager.TYPE_ALARM, newUriTemp3);
					Toast.makeText(getApplicationContext(), R.string.alarm_suc,
							Toast.LENGTH_SHORT).show();
					break;

			}

		}
	}


	/**
	 * Deletes each listed file and sends 291 when deletion reports success or the file is already
	 * gone, so the list keeps only items whose deletion returned false or threw; it runs on the
	 * thread of whatever handler it is posted to.
	 */
	class DelRunnable implements Runnable {

		List<ResourceEntity> list;

		public DelRunnable(List<ResourceEntity> l) {
			list = l;
		}


		@Override
		public void run() {
			try {
				for (ResourceEntity entity : list) {
					String filePath = entity.getPath();
					File file = new File(filePath);
					if (file.exists()) {
						try {
							boolean isDel = FileUtils.deleteRecursive(file);
							if (isDel) {
								handler.sendMessage(ActionMessage.obtain(291, entity));
							}
						} catch (Exception ignored) {
						}
					} else {
						handler.sendMessage(ActionMessage.obtain(291, entity));
					}
				}
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Click handler for the buttons of the resource delete dialog: any click cancels the dialog
	 * first, and only confirm posts a DelRunnable for the list given at construction.
	 */
	class dialogOnClick implements View.OnClickListener {

		List<ResourceEntity> list;

		public dialogOnClick(List<ResourceEntity> l) {
			list = l;
		}


		@Override
		public void onClick(View v) {
			if (dialog != null) {
				dialog.cancel();
			}
			switch (v.getId()) {
				case R.id.iv_dialog_close:
					if (dialog != null) {
						dialog.cancel();
					}
					break;
				case R.id.view_dialog_btn_confirm:
					try {
						handler.post(new DelRunnable(list));
					} catch (Exception ignored) {
					}
					break;
				case R.id.view_dialog_btn_clean:
					if (dialog != null) {
						dialog.cancel();
					}
					break;
			}
		}
	}


	/**
	 * Click handler for the image delete dialog; confirm deletes the files of the albums checked
	 * at the moment it runs, not the list passed in.
	 */
	class imageDialogOnClick implements View.OnClickListener {

		List<AlbumInfo> list;

		public imageDialogOnClick(List<AlbumInfo> l) {
			list = l;
		}


		@Override
		public void onClick(View v) {
			if (dialog != null) {
				dialog.cancel();
			}
			switch (v.getId()) {
				case R.id.iv_dialog_close:
					if (dialog != null) {
						dialog.cancel();
					}
					break;
				case R.id.view_dialog_btn_confirm:
					try {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									// This local list shadows the constructor's list and is read
									// from the adapter at run time.
									List<AlbumInfo> list = imageAdapter
											.getAllCheckedItems();
									for (AlbumInfo entity : list) {
										for(PhotoInfo photoInfo : entity.getList()) {
											String filePath = photoInfo.getAbsolutePath();
											File file = new File(filePath);
											if (file.exists()) {
												try {
													// A failed deletion is printed and skipped, and the
													// loop moves on to the album's next photo.
													FileUtils.deleteRecursive(file);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}

										// Sent once per album after its photos are processed, even
										// if some deletions failed, so the album always leaves the
										// grid.
										handler.sendMessage(ActionMessage.obtain(293, entity));

									}
								} catch (Throwable ignored) {
								}

							}
						});


					} catch (Exception ignored) {
					}
					break;
				case R.id.view_dialog_btn_clean:
					if (dialog != null) {
						dialog.cancel();
					}
					break;
			}
		}
	}
}
