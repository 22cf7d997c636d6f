/*
 * Lists the device's photo folders with their photo counts and, on a tap, opens
 * PhotoSelectActivity with that folder's photo paths. loadAlbums fills the albums map once during
 * onCreate. The list labels and the click handler both read the same folder order from that map,
 * so a list position always maps to the same folder. The "size" and "goods" extras this screen
 * receives are passed on unchanged to the next screen.
 */
package com.ixvetro.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选择：按文件夹列出手机中的照片和数量，选中相册后进入照片选择
 */
public class AlbumSelectActivity extends BaseActivity {

	/**
	 * Maps a folder path to its photo paths. The LinkedHashMap keeps folders in the order their
	 * first photo was met.
	 */
	private Map<String, ArrayList<String>> albums = new LinkedHashMap<String, ArrayList<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_select);
		setTitle("选择相册");
		showRightButton(false);

		loadAlbums();
		final List<String> folders = new ArrayList<String>(albums.keySet());
		List<String> names = new ArrayList<String>();
		for (String folder : folders) {
			// A folder /sdcard/DCIM/Camera holding 12 photos is shown as "Camera (12)".
			names.add(new File(folder).getName() + " (" + albums.get(folder).size() + ")");
		}

		ListView albumList = (ListView) findViewById(R.id.album_list);
		albumList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(AlbumSelectActivity.this, PhotoSelectActivity.class);
				// position indexes folders, which was built in the same order as the adapter's
				// labels.
				intent.putStringArrayListExtra("data", albums.get(folders.get(position)));
				intent.putExtra("size", getIntent().getSerializableExtra("size"));
				intent.putExtra("goods", getIntent().getSerializableExtra("goods"));
				startActivity(intent);
			}
		});
	}

	/**
	 * 按所在文件夹分组手机中的照片，新照片在前
	 */
	private void loadAlbums() {
		// Sorting by DATE_MODIFIED descending puts each folder's photos newest first and orders
		// folders by their newest photo.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			String folder = new File(path).getParent();
			if (!albums.containsKey(folder)) {
				albums.put(folder, new ArrayList<String>());
			}
			albums.get(folder).add(path);
		}
		cursor.close();
	}
}
