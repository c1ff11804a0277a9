/*
 * Lists the files in a fixed folder on external storage, plays them one at a time from the list
 * and can register one as the ringtone, notification or alarm sound. The nested ListAdapter builds
 * the rows from the folder and keeps one play flag per row. A tap on a row's button sets that flag
 * and starts a MediaPlayer 250 ms later, along with a TaskPlay that shows the elapsed time in that
 * row. The single mPlayer field is shared by the UI thread and TaskPlay's background thread, and
 * each release of it happens under the activity's lock. The long-press menu passes the chosen file
 * to setToneAs, which rewrites its MediaStore entry and sets it as the default sound.
 */
package com.valdalin.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GalleryFileActivity extends Activity {

	/**
	 * Folder that is both listed and played from; file names in mList are relative to it, so BASE
	 * plus a name gives the full path.
	 */
	public final static String BASE = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger2/";

	ListView lstFiles;
	private ArrayList<String> mList;
	private File[] mListFiles;
	/**
	 * Full path of the last file picked, either by a play tap or by a context menu item;
	 * startPlaying reads it.
	 */
	private String mPath;
	/**
	 * Released and set to null only while holding this activity's lock, under which TaskPlay reads
	 * it from its background thread.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Playback-wanted flag shared with TaskPlay's loop; volatile so the background thread sees it
	 * cleared by UI-thread code.
	 */
	volatile boolean reprod = false;


	/**
	 * Releases the player under the lock before leaving, so a running TaskPlay sees null and
	 * leaves its loop instead of querying a released player.
	 */
	public synchronized void doBack(View v) {

		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}

		Intent intent = new Intent(GalleryFileActivity.this, EditActivity.class);
		startActivity(intent);
		finish();

	}

	@Override
	public synchronized void onBackPressed() {

		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}

		Intent intent = new Intent(GalleryFileActivity.this, EditActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		boolean returnValue = false;
		// The menu position indexes mList, so this builds the chosen file's full path, the same
		// way rows are played.
		mPath = BASE + mList.get(info.position);

		switch (item.getItemId()) {
		case R.id.opc1:
			// The third argument picks the sound type in setToneAs: 0 ringtone, 1 notification, 2
			// alarm.
			setToneAs(mPath, mList.get(info.position), 0);
			returnValue = true;
			break;
		case R.id.opc2:
			setToneAs(mPath, mList.get(info.position), 1);
			returnValue = true;
			break;
		case R.id.opc3:
			setToneAs(mPath, mList.get(info.position), 2);
			returnValue = true;
			break;
		default:
			returnValue = super.onContextItemSelected(item);
			break;
		}
		return returnValue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_file);

		lstFiles = (ListView) findViewById(R.id.lstFiles);
		lstFiles.setAdapter(new ListAdapter(this));

		registerForContextMenu(lstFiles);
	}

	/**
	 * Playback and the time loop end with the screen, also when it is destroyed without the back
	 * paths, for example on rotation.
	 */
	@Override
	protected synchronized void onDestroy() {
		// Clearing the flag first stops TaskPlay's while condition even if the player check is
		// never reached.
		reprod = false;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The header shows the file name relative to BASE.
		menu.setHeaderTitle(mList.get(info.position));

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_ctx_gallery, menu);
	}

	// ---Ponemos el audio como tono de llamada, notificación, alarma o música---
	public void setToneAs(String path, String nameAudio, int opt) {

		// ---Actualizamos lístado de sonidos existentes---
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.parse("file://" + path)));

		// Only the absolute path goes into the DATA column, and the same path is used to find and
		// delete an older row.
		File audioSave = new File(path);
		ContentValues createValues = new ContentValues();
		createValues.put(MediaStore.MediaColumns.DATA,
				audioSave.getAbsolutePath());
		createValues.put(MediaStore.MediaColumns.TITLE, nameAudio);
		createValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		createValues.put(MediaStore.Audio.Media.ARTIST, "voiceChanger2");

		// Exactly one of the four type flags is true; any opt other than 0, 1 or 2 marks the file
		// as music.
		switch (opt) {
		// ---Es tono de llamada---
		case 0:
			createValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			createValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			createValues.put(MediaStore.Audio.Media.IS_ALARM, false);
			createValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
			break;
		// ---Es tono de notificación---
		case 1:
			createValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			createValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			createValues.put(MediaStore.Audio.Media.IS_ALARM, false);
			createValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
			break;
		// ---Es tono de alarma---
		case 2:
			createValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			createValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			createValues.put(MediaStore.Audio.Media.IS_ALARM, true);
			createValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
			break;
		// ---Es música---
		default:
			createValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			createValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			createValues.put(MediaStore.Audio.Media.IS_ALARM, false);
			createValues.put(MediaStore.Audio.Media.IS_MUSIC, true);
			break;
		}

		Uri getUriPath = MediaStore.Audio.Media.getContentUriForPath(audioSave
				.getAbsolutePath());

		// Any row already holding this path is deleted before the insert, so setting the same file
		// twice leaves one entry, not two.
		getContentResolver().delete(
				getUriPath,
				MediaStore.MediaColumns.DATA + "=?",
				new String[] { audioSave.getAbsolutePath() });
		// The URI of the new row is what becomes the default sound below.
		Uri getUriFich = getContentResolver().insert(getUriPath, createValues);

		// ---Ponemos por defecto---
		switch (opt) {
		// ---Es tono de llamada---
		case 0:
			RingtoneManager.setActualDefaultRingtoneUri(
					getApplicationContext(), RingtoneManager.TYPE_RINGTONE,
					getUriFich);
			break;
		// ---Es tono de notificación---
		case 1:
			RingtoneManager.setActualDefaultRingtoneUri(
					getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION,
					getUriFich);
			break;
		// ---Es tono de alarma---
		case 2:
			RingtoneManager.setActualDefaultRingtoneUri(
					getApplicationContext(), RingtoneManager.TYPE_ALARM,
					getUriFich);
			break;
		// ---Es música---
		default:
			// For music the URI is handed to TYPE_ALL instead of a single sound type.
			RingtoneManager.setActualDefaultRingtoneUri(
					getApplicationContext(), RingtoneManager.TYPE_ALL,
					getUriFich);
			break;
		}
	}

	public class ListAdapter extends BaseAdapter implements
			android.view.View.OnClickListener {

		private Context mContext;
		private String mTiempoReprod = "";
		private String mTiempoMax = "";
		private int mPosActual;
		/**
		 * One flag per file, index-aligned with mList; true means that row is playing or is about
		 * to start. It stays empty when mList holds only the placeholder.
		 */
		private ArrayList<Boolean> mStatusPlay;
		private TaskPlay mTask;
		/**
		 * Ends playback when the file finishes; clearing reprod also lets TaskPlay's loop exit and
		 * its onPostExecute reset the row.
		 */
		private MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				reprod = false;
				onPlay(reprod);

			}
		};

		public ListAdapter(Context context) {
			mContext = context;
			// The list and flags must exist before the adapter is attached, because getCount reads
			// mList.
			rellenarLista();

			lstFiles.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// A finger drag while playing stops playback, since the row showing the timer
					// may be recycled for another file.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
							&& reprod) {
						reprod = false;
						onPlay(reprod);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// The position stands in for the item; rows are looked up in mList by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mHolder;

			if (convertView == null) {
				Log.e("adv", "convertView es null");
				LayoutInflater mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(
						R.layout.list_view_item_gallery_file, null);

				mHolder = new ViewHolder();
				mHolder.mBar = (LinearLayout) convertView
						.findViewById(R.id.lstBarraItemGallery);
				mHolder.mImgIcono = (ImageView) convertView
						.findViewById(R.id.imgTipoSoundGallery);
				mHolder.mTxtItem = (TextView) convertView
						.findViewById(R.id.txtItemGallery);
				mHolder.mBtnPlay = (ImageView) convertView
						.findViewById(R.id.btnPlayItemGallery);
				mHolder.mTxtSubItem = (TextView) convertView
						.findViewById(R.id.txtSubItemGallery);
				convertView.setTag(mHolder);
			} else {
				Log.e("adv", "convertView no es null");
				mHolder = (ViewHolder) convertView.getTag();
			}

			// When the folder is empty mList holds only the placeholder text and the play and icon
			// views are hidden instead.
			if (!mList.get(0).equals("Files not found")) {
				// ---El prefijo de letras del nombre indica el efecto usado---
				String tipo = mList.get(position);
				tipo = tipo.toLowerCase();
				String nombre_tipo = "";
				for (char c : tipo.toCharArray()) {
					if (Character.isLetter(c))
						nombre_tipo += c;
					else
						break;
				}

				Field[] fields = R.drawable.class.getFields();

				for (Field f : fields) {
					try {
						if (f.getName().startsWith("efecto_" + nombre_tipo)) {
							nombre_tipo = f.getName();
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				mHolder.mImgIcono.setImageResource(getResources()
						.getIdentifier(nombre_tipo, "drawable",
								getPackageName()));

				// The subtitle shows the file's last-modified time, e.g. "14:05 03/07/24".
				File f = new File(BASE + mList.get(position));
				Date lastModDate = new Date(f.lastModified());

				mHolder.mTxtSubItem.setText(new SimpleDateFormat("HH:mm dd/MM/yy").format(lastModDate));
				
				
				if (!mStatusPlay.get(position)) {
					// When nothing plays, a temporary player opens the file only to read its
					// duration and is released again right away.
					if (mPlayer == null && !reprod) {
						mPlayer = new MediaPlayer();
						try {
							mPlayer.setDataSource(BASE + mList.get(position));
							mPlayer.prepare();
						} catch (IOException e) {
						}

						int sec = 0;
						int min = 0;
						// Duration is split into minutes, seconds and milliseconds, e.g. 75250 ms
						// gives sec 75, min 1, decim 250 and "01:15.250".
						int millis = mPlayer.getDuration();
						if (millis > 0)
							sec = millis / 1000;
						if (sec > 0)
							min = sec / 60;
						int decim = millis % 1000;
						mTiempoMax = String.format("%02d", min) + ":"
								+ String.format("%02d", sec % 60) + "."
								+ String.format("%03d", decim);

						if (!mPlayer.isPlaying()) {

							stopPlaying();
						}
						mHolder.mTxtItem.setText(mTiempoMax);
					}
					mHolder.mBtnPlay.setImageDrawable(getResources()
							.getDrawable(R.drawable.mini_play));
				} else {

					// A playing row shows the elapsed time last written by TaskPlay instead of the
					// duration.
					mHolder.mTxtItem.setText(mTiempoReprod);
					mHolder.mBtnPlay.setImageDrawable(getResources()
							.getDrawable(R.drawable.mini_pause));
				}
				// The row index travels in the button's tag so onClick can tell which file was
				// tapped.
				mHolder.mBtnPlay.setTag(position);
				mHolder.mBtnPlay.setOnClickListener(this);
			} else {
				mHolder.mImgIcono.setVisibility(View.INVISIBLE);
				mHolder.mBtnPlay.setVisibility(View.INVISIBLE);
				mHolder.mTxtSubItem.setVisibility(View.GONE);
				mHolder.mTxtItem.setText(mList.get(0));
			}

			convertView.setBackgroundResource(android.R.color.transparent);

			return convertView;
		}

		@Override
		public void onClick(View v) {

			ImageView iv = (ImageView) v;
			// The tag set in getView holds the row index as an Integer.
			mPosActual = Integer.parseInt(iv.getTag().toString());
			Log.e("adv", "" + mPosActual);

			if (!mStatusPlay.get(mPosActual)) {
				if (iv.getId() == R.id.btnPlayItemGallery) {
					// Only one row may be flagged at a time, so all flags are cleared before this
					// one is set.
					for (int i = 0; i < mStatusPlay.size(); i++) {
						mStatusPlay.set(i, false);
					}
					iv.setImageDrawable(getResources().getDrawable(
							R.drawable.mini_pause));

					mStatusPlay.set(mPosActual, true);
					mPath = BASE + mList.get(mPosActual);
					// Any current playback is stopped now, and the new player is created 250 ms
					// later in the posted runnable, unless a pause or another row has cleared this
					// row's flag by then.
					if (mPlayer != null) {
						reprod = false;
						onPlay(reprod);
					}

					final int pos = mPosActual;
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The flag is checked again because a pause, another row's tap or a
							// finished task may have cleared it during the delay.
							if (!mStatusPlay.get(pos))
								return;
							reprod = true;
							onPlay(reprod);
							mTask = new TaskPlay();
							mTask.execute(pos);

						}
					}, 250);

				}
			} else {
				if (iv.getId() == R.id.btnPlayItemGallery) {
					iv.setImageDrawable(getResources().getDrawable(
							R.drawable.mini_play));
					// Pausing clears the row flag and reprod, which ends TaskPlay's loop; its
					// onPostExecute then resets the time text.
					mStatusPlay.set(mPosActual, false);
					reprod = false;
					onPlay(reprod);
				}
			}
			// Rebinding all rows refreshes every button icon and time text from the flags.
			lstFiles.invalidateViews();
		}

		private class ViewHolder {
			private LinearLayout mBar;
			private ImageView mImgIcono;
			private TextView mTxtItem;
			private TextView mTxtSubItem;
			private ImageView mBtnPlay;
		}

		/**
		 * True starts a new player on mPath and shows a toast; false releases the current one.
		 */
		private void onPlay(boolean start) {
			if (start) {
				startPlaying();
				Toast.makeText(GalleryFileActivity.this, "Playing...",
						Toast.LENGTH_SHORT).show();
			} else {
				stopPlaying();
			}
		}

		// ---Obtenemos los archivos sonoros para el ListView---
		private void rellenarLista() {
			// Both lists are rebuilt together so index i in mStatusPlay always belongs to index i
			// in mList.
			mList = new ArrayList<String>();
			mStatusPlay = new ArrayList<Boolean>();
			File file = new File(BASE);
			mListFiles = file.listFiles();
			String relative;

			if (mListFiles != null) {
				for (File f : mListFiles) {
					if (!f.isDirectory()) {
						// Relativizing against BASE keeps just the name, e.g. BASE + "rec1.mp3"
						// gives "rec1.mp3".
						relative = new File(BASE).toURI().relativize(new File(f
								.getPath()).toURI()).getPath();
						mList.add(relative);
						mStatusPlay.add(false);
					}
				}
			}
			if (mList.size() == 0) {
				mList.add("Files not found");
			}
		}

		private void startPlaying() {
			// Any earlier player is expected to have been released by stopPlaying before this
			// replaces the field.
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(mPath);
				mPlayer.setOnCompletionListener(completeListener);
				mPlayer.prepare();
				mPlayer.start();
			} catch (IOException e) {
			}
		}

		// A pause tapped within the 250 ms before playback starts finds no player yet.
		private void stopPlaying() {
			// The lock makes release and nulling one step as seen by TaskPlay, which reads the
			// position under the same lock.
			synchronized (GalleryFileActivity.this) {
				if (mPlayer != null)
					mPlayer.release();
				mPlayer = null;
			}
		}

		private class TaskPlay extends AsyncTask<Integer, String, Integer> {

			/**
			 * The view holder of the playing row, found lazily on the first loop pass.
			 */
			ViewHolder holder;

			@Override
			protected Integer doInBackground(Integer... params) {
				int min = 0;
				int sec = 0;
				// Loops until completion, a click or a scroll clears reprod or this row's flag, or
				// the player is released.
				while (reprod && mStatusPlay.get(params[0])) {
					int millis;
					synchronized (GalleryFileActivity.this) {
						if (mPlayer == null)
							break;
						millis = mPlayer.getCurrentPosition();
					}
					// Same split as the duration in getView, here applied to the current position.
					if (millis > 0)
						sec = millis / 1000;
					if (sec > 0)
						min = sec / 60;
					int decim = millis % 1000;
					mTiempoReprod = String.format("%02d", min) + ":"
							+ String.format("%02d", sec % 60) + "."
							+ String.format("%03d", decim);

					// Progress is published only if the row is not above the visible area.
					if (lstFiles.getFirstVisiblePosition() <= params[0]) {
						publishProgress(mTiempoReprod);
					}
					if (holder == null) {
						// The child index is the row position minus the first visible position,
						// e.g. row 7 with row 5 at the top is child 2.
						holder = (ViewHolder) lstFiles.getChildAt(
								params[0] - lstFiles.getFirstVisiblePosition())
								.getTag();
					}
				}
				return params[0];
			}

			@Override
			protected void onPostExecute(Integer result) {

				// Runs on the UI thread once the loop ends and returns the row to its stopped
				// look.
				mStatusPlay.set(result, false);
				lstFiles.invalidateViews();
				mTiempoReprod = "00:00.000";
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(String... values) {

				if (holder != null) {
					holder.mTxtItem.setText(values[0]);
				}
				super.onProgressUpdate(values);
			}
		}
	}
}
