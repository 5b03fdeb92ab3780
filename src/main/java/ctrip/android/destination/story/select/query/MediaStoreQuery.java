/*
 * Reads the device image library from MediaStore in two ways. queryAlbums fetches all external
 * images sorted by bucket name. groupImagesByFolder groups the rows by folder path plus bucket
 * name and attaches thumbnail paths from loadThumbnails. Each group then becomes an AlbumInfo, and
 * the camera folder is renamed and moved to the front. queryImages returns a flat list of all
 * images, newest modified first, with latitude and longitude. Failed queries give empty or partial
 * results, and every cursor is closed.
 */
package ctrip.android.destination.story.select.query;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import ctrip.android.destination.story.write.tmpModel.AlbumInfo;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MediaStoreQuery {

	/**
	 * Returns an empty list when the query throws or yields no cursor.
	 */
	public static LinkedList<AlbumInfo> queryAlbums(Context context) {
		LinkedList<AlbumInfo> albums = new LinkedList<AlbumInfo>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			if (cursor == null) {
				return albums;
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
			return albums;
		}
		// Grouping consumes the whole cursor before it is closed here.
		HashMap<String, LinkedList<ImageInfo>> mapImage = groupImagesByFolder(context, cursor);
		cursor.close();
		for (Map.Entry<String, LinkedList<ImageInfo>> entry : mapImage.entrySet()) {
			LinkedList<ImageInfo> imgListTmp = entry.getValue();
			if (null == imgListTmp || imgListTmp.size() <= 0) {
				continue;
			} else {
				AlbumInfo album = new AlbumInfo();
				String folderName = entry.getKey();
				// Keeps the text after the last slash of the key, which is the bucket name part.
				// For example, "/sdcard/DCIM/Camera/Camera" becomes "Camera".
				folderName = folderName.substring(folderName.lastIndexOf("/") + 1);
				album.imgName = folderName;

				// The album's id and folder come from the first image read into the group.
				album.id = imgListTmp.get(0).id;
				album.imgFolderPath = imgListTmp.get(0).imgFolderPath;

				ArrayList<ImageInfo> imgListTmp2 = new ArrayList<ImageInfo>();
				// A reversed copy, so the last row read for this folder is shown first.
				for (int i = imgListTmp.size() - 1; i >= 0; i--) {
					imgListTmp2.add(imgListTmp.get(i));
				}
				album.images = imgListTmp2;

				// A folder ending in DCIM/Camera is renamed 相册 and put first. The other albums
				// follow HashMap iteration order, which is not fixed.
				if (album.imgFolderPath.endsWith("DCIM/Camera")) {
					album.imgName = "相册";
					albums.addFirst(album);
				} else {
					albums.addLast(album);
				}
			}

		}

		return albums;
	}

	// 遍历照片，按文件夹分组
	public static HashMap<String, LinkedList<ImageInfo>> groupImagesByFolder(Context context, Cursor cursor) {
		HashMap<String, LinkedList<ImageInfo>> imageMap = new HashMap<String, LinkedList<ImageInfo>>();
		// Thumbnails are loaded once per grouping, as a map from image id to thumbnail path.
		HashMap<Integer, String> thumbnailList = loadThumbnails(context);
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					String folderName = cursor
							.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					String createTime = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
					int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
					File tempFile = new File(imgPath);
					// Missing or zero-byte files are skipped. Inside do-while, continue still runs
					// the moveToNext check, so the loop goes on.
					if (!tempFile.exists() || tempFile.length() == 0) {
						continue;
					}
					// For example, "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera".
					String imgFolderPath = imgPath.substring(0, imgPath.lastIndexOf("/"));
					// Both branches build the same ImageInfo; the only difference is whether the
					// folder's list already exists.
					if (imageMap.containsKey(buildFolderKey(imgFolderPath, folderName))) {
						LinkedList<ImageInfo> listTmp = imageMap.remove(buildFolderKey(imgFolderPath, folderName));
						ImageInfo image = new ImageInfo();
						image.id = id;
						image.imgFolderPath = imgFolderPath;
						image.imgPath = imgPath;
						image.createTime = createTime;
						image.rotate = orientation;

						if (thumbnailList.containsKey(id)) {
							image.thumbPath = thumbnailList.get(id);
						}
						listTmp.add(image);
						imageMap.put(buildFolderKey(imgFolderPath, folderName), listTmp);
					} else {
						LinkedList<ImageInfo> listTmp = new LinkedList<ImageInfo>();
						ImageInfo image = new ImageInfo();
						image.id = id;
						image.imgFolderPath = imgFolderPath;
						image.imgPath = imgPath;
						image.createTime = createTime;
						image.rotate = orientation;

						if (thumbnailList.containsKey(id)) {
							image.thumbPath = thumbnailList.get(id);
						}
						listTmp.add(image);
						imageMap.put(buildFolderKey(imgFolderPath, folderName), listTmp);
					}
				} while (cursor.moveToNext());
			}
		}catch (Exception e) {
			// An exception midway returns the groups built so far.
			e.printStackTrace();
		}

		return imageMap;
	}

	private static String buildFolderKey(String imgFolderPath, String folderName) {
		// Including the path keeps same-named buckets in different folders apart.
		return imgFolderPath + "/" + folderName;
	}

	// 获取缩略图
	private static HashMap<Integer, String> loadThumbnails(Context context) {
		HashMap<Integer, String> thumbnailList = new HashMap<Integer, String>();
		if (null == context) {
			return thumbnailList;
		}
		String[] projection = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
					null, null, null);
			if (cursor.moveToFirst()) {
				int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
				int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
				do {
					int imageId = cursor.getInt(imageIdColumn);
					String data = cursor.getString(dataColumn);
					File file = new File(data);
					// Only thumbnails whose file exists are kept. A later row with the same image
					// id overwrites an earlier one.
					if (file.exists() && !StringUtil.emptyOrNull(data)) {
						thumbnailList.put(imageId, data);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return thumbnailList;
	}

	public static ArrayList<ImageInfo> queryImages(Context context) {
		ArrayList<ImageInfo> albumImages = new ArrayList<ImageInfo>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
					null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
			while (cursor.moveToNext()) {
				ImageInfo info = new ImageInfo();
				info.imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				info.imgName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				info.createTime = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
				info.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				info.lat= cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
				info.lon= cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
				albumImages.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return albumImages;
	}
}
