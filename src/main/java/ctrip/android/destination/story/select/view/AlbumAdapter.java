/*
 * Feeds a list widget with one row per album, using the list passed in at construction. The
 * adapter keeps the caller's list itself. getView reuses recycled rows through a ViewHolder kept
 * in the row's tag. It fills each row with a thumbnail of the album's first image, the album's
 * name and its image count.
 */
package ctrip.android.destination.story.select.view;
import ctrip.android.destination.story.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.destination.story.write.tmpModel.AlbumInfo;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.destination.view.support.imageload.GSDisplayImageOptionsHelper;
import ctrip.android.destination.view.support.imageload.GSImageLoadingListener;
import ctrip.android.destination.view.support.imageload.ImageLoaderHelper;

import java.util.LinkedList;

public class AlbumAdapter extends BaseAdapter {

	private Context context;
	private LinkedList<AlbumInfo> albums;

	public AlbumAdapter(Context context, LinkedList<AlbumInfo> albums) {
		this.context = context;
		this.albums = albums;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id matches the same album only while the list
		// order stays unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		AlbumInfo info = (AlbumInfo) getItem(position);

		ViewHolder holder;

		// A null convertView means no recycled row exists. The new row's child views are found
		// once and stored in its tag, so later reuse skips the lookups.
		if (convertView == null) {

			// Inflating with a null parent means layout parameters on the row's root XML element
			// are not applied against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.pub_story_album_list_item, null);

			holder = new ViewHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.album_item_img);

			holder.nameView = (TextView) convertView.findViewById(R.id.album_item_text_name);

			holder.countView = (TextView) convertView.findViewById(R.id.album_item_text_count);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// The first image is the cover. Each album must hold at least one image, because get(0) on
		// an empty list throws.
		ImageInfo image = info.images.get(0);
		String path = image.imgPath;

		// The thumbnail path is preferred. A null or empty one falls back to the full image path,
		// and either path is turned into a file URI.
		String uri = "file:///" + (TextUtils.isEmpty(image.thumbPath)?path:image.thumbPath);
		// The crop scale type is set only once loading succeeds. Until then the view keeps the
		// scale type from its layout.
		ImageLoaderHelper.displayImage(uri,holder.image, GSDisplayImageOptionsHelper.getCtripDisplayImageOptionWithOutDisc(), new GSImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap bitmap) {
				((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		});
		holder.nameView.setText(info.imgName);
		// Concatenating with an empty string turns the count into a String, so setText does not
		// treat the number as a resource id.
		holder.countView.setText("" + info.images.size());

		return convertView;
	}

	static class ViewHolder {

		ImageView image;

		TextView nameView;

		TextView countView;

	}
}
