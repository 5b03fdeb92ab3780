/*
 * Shows the device's images and videos in a grid so the user can pick from them. Picking is either
 * single or multi, and may be limited to one media type, as set by a MediaControlerConfig in the
 * launching intent. The static start methods build that config and start this screen for a result.
 * The grid always renders displayList, which showImageList and showVideoList refill with a capture
 * tile first. getSelectedMedia treats albumList plus recordList as the current selection, and
 * onActivityResult merges returns from the camera, recorder, album chooser and trim screens back
 * into these lists.
 */
package ctrip.android.destination.story.select;
import ctrip.android.destination.story.R;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.ImageLoaderConfiguration;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.business.districtEx.model.DistrictBannerItemModel;
import ctrip.android.destination.story.config.GridConfig;
import ctrip.android.destination.story.config.MediaControlerConfig;
import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.presenter.MediaSelectCallback;
import ctrip.android.destination.story.select.presenter.MediaSelectHandler;
import ctrip.android.destination.story.select.query.MediaStoreQuery;
import ctrip.android.destination.story.select.query.VideoQueryHelper;
import ctrip.android.destination.story.select.view.BottomBar;
import ctrip.android.destination.story.select.view.MixedBottomBar;
import ctrip.android.destination.story.select.view.PicItemCheckedView;
import ctrip.android.destination.story.select.view.SingleTypeBottomBar;
import ctrip.android.destination.story.video.util.DensityUtil;
import ctrip.android.destination.story.write.tmpModel.AlbumInfo;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.destination.story.write.tmpModel.VideoInfo;
import ctrip.android.destination.view.support.imageload.GSDisplayImageOptionsHelper;
import ctrip.android.destination.view.support.imageload.GSImageLoadingListener;
import ctrip.android.destination.view.support.imageload.ImageLoaderHelper;
import ctrip.android.destination.view.util.GSDateUtil;
import ctrip.android.destination.view.util.GSDeviceHelper;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Display grid of media, image, video, etc. And with multi-select options.
 */
public class MultiSelectImageActivity extends CtripBaseActivity {

  protected GridView mediaGrid;

  public MediaAdapter mediaAdapter;

  /**
   * Created in initControllers; the broadcast receiver and the result handlers both call it, and
   * the receiver is registered only after it exists.
   */
  MediaSelectCallback mediaPresenter;

  /**
   * SingleTypeBottomBar or MixedBottomBar, chosen by select type; it also supplies cameraPath,
   * which the camera result reads back.
   */
  BottomBar panel;

  private FrameLayout topContainer;

  private FrameLayout bottomContainer;
  private RelativeLayout showImageLayout;
  /**
   * Rows the adapter shows, in order; grid positions index straight into this list, with the
   * capture tile at position 0.
   */
  public ArrayList<MediaModel> displayList = new ArrayList<MediaModel>();

  /**
   * Replaced wholesale when an album is chosen, so afterwards it holds only that album's images.
   */
  public ArrayList<MediaModel> imageList = new ArrayList<MediaModel>();

  public ArrayList<MediaModel> videoList = new ArrayList<MediaModel>();

  /**
   * Image-side selection: addPhoto receives it with a new camera shot, it is emptied when another
   * album is opened, and it is part of the final result.
   */
  public ArrayList<MediaModel> albumList = new ArrayList<MediaModel>();

  /**
   * Video-side selection: it is emptied before addVideo is given a newly recorded path.
   */
  public ArrayList<MediaModel> recordList = new ArrayList<MediaModel>();

  /**
   * This default is replaced by the intent's config in readIntentConfig.
   */
  public MediaControlerConfig config = new MediaControlerConfig();
  /**
   * Stays empty unless the launcher passed from_where; while it is empty, setBizType is never
   * called.
   */
  private String strFrom = "";
  /**
   * Receives SHOWIMAGE_ACTION broadcasts from sendShowImageBroadcast and passes their banner list
   * to the presenter to draw in showImageLayout.
   */
  BroadcastReceiver showImageReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle bundle = intent.getExtras();
      // Unchecked cast: the sender must put a list of DistrictBannerItemModel under
      // SHOWIMAGE_CONTENT.
      ArrayList<DistrictBannerItemModel> item =
 (ArrayList)bundle.getSerializable("SHOWIMAGE_CONTENT");
      mediaPresenter.showDistrictBanner(showImageLayout, item);
    }
  };

  public static void sendShowImageBroadcast(Context context, ArrayList<DistrictBannerItemModel> item) {
    Intent iStory = new Intent();
    iStory.setAction("SHOWIMAGE_ACTION");
    // setPackage limits delivery to this app, where the receiver lives.
    iStory.setPackage(context.getPackageName());
    iStory.putExtra("SHOWIMAGE_CONTENT", item);
    context.sendBroadcast(iStory);
  }

  /**
   * Multi mode with separate caps for images, videos and the overall total; showVideo makes
   * onResume open the video tab once. The result comes back under request code 210.
   */
  public static void startMultiSelect(Activity context, final int total, final int imgCount, final int videoCount, boolean showVideo) {
    Intent intent = new Intent(context,
      MultiSelectImageActivity.class);
    MediaControlerConfig config = new MediaControlerConfig();
    config.buildSelectType(MediaControlerConfig.SELECT_TYPE_MULTI);
    config.buildSelectVideoMaxNum(videoCount);
    config.buildSelectImageMaxNum(imgCount);
    config.buildSelectAllMaxNum(total);
    config.buildSelectCover(true);
    intent.putExtra(MediaControlerConfig.MEDIA_SHOW_CONFIG, config);
    intent.putExtra("FIRST_SHOW_VIDEO", showVideo);
    context.startActivityForResult(intent, 210);
  }

  /**
   * Single mode showing images only; like every single-mode launcher here, it returns under
   * request code 211.
   */
  public static void startSingleImage(Activity context, final int imgCount) {
    Intent intent = new Intent(context,
      MultiSelectImageActivity.class);
    MediaControlerConfig config = new MediaControlerConfig();
    config.buildSelectType(MediaControlerConfig.SELECT_TYPE_SINGLE);
    config.buildTypeShow(MediaControlerConfig.SHOW_TYPE_IMAGE);
    config.buildSelectImageMaxNum(imgCount);
    intent.putExtra(MediaControlerConfig.MEDIA_SHOW_CONFIG, config);
    context.startActivityForResult(intent, 211);
  }

  /**
   * Same as startSingleImage, but also passes strFrom, which initControllers hands to setBizType
   * when it is not empty.
   */
  public static void startSingleImageFrom(Activity context, final int imgCount, String strFrom) {
    Intent intent = new Intent(context,
      MultiSelectImageActivity.class);
    MediaControlerConfig config = new MediaControlerConfig();
    config.buildSelectType(MediaControlerConfig.SELECT_TYPE_SINGLE);
    config.buildTypeShow(MediaControlerConfig.SHOW_TYPE_IMAGE);
    config.buildSelectImageMaxNum(imgCount);
    intent.putExtra(MediaControlerConfig.MEDIA_SHOW_CONFIG, config);
    intent.putExtra("from_where", strFrom);
    context.startActivityForResult(intent, 211);
  }

  /**
   * Single mode showing videos only, with cover selection turned on.
   */
  public static void startSingleVideo(Activity context, final int videoCount) {
    Intent intent = new Intent(context,
      MultiSelectImageActivity.class);
    MediaControlerConfig config = new MediaControlerConfig();
    config.buildSelectType(MediaControlerConfig.SELECT_TYPE_SINGLE);
    config.buildTypeShow(MediaControlerConfig.SHOW_TYPE_VIDEO);
    config.buildSelectVideoMaxNum(videoCount);
    config.buildSelectCover(true);
    intent.putExtra(MediaControlerConfig.MEDIA_SHOW_CONFIG, config);
    context.startActivityForResult(intent, 211);
  }

  /**
   * Same as startSingleVideo, plus the from_where extra.
   */
  public static void startSingleVideoFrom(Activity context, final int videoCount, String strFrom) {
    Intent intent = new Intent(context,
      MultiSelectImageActivity.class);
    MediaControlerConfig config = new MediaControlerConfig();
    config.buildSelectType(MediaControlerConfig.SELECT_TYPE_SINGLE);
    config.buildTypeShow(MediaControlerConfig.SHOW_TYPE_VIDEO);
    config.buildSelectVideoMaxNum(videoCount);
    config.buildSelectCover(true);
    intent.putExtra(MediaControlerConfig.MEDIA_SHOW_CONFIG, config);
    intent.putExtra("from_where", strFrom);
    context.startActivityForResult(intent, 211);
  }


  public static void startSingleImageDefault(Activity context) {
    startSingleImage(context, 1);
  }

  public static void startSingleVideoDefault(Activity context) {
    startSingleVideo(context, 1);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PageCode = "selectpicture/video";

    // The shared ImageLoader is initialised here, before any grid cell asks it for a thumbnail.
    ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
    ImageLoader.getInstance().init(builder.build());

    // Order matters: config must be read before loadMediaLists picks which stores to query, and
    // views must be bound before initControllers attaches the adapter and panel views.
    readIntentConfig();
    loadMediaLists();

    setContentView(R.layout.gs_multi_selector_layout);

    bindViews();
    initControllers();
    setGridItemListener();
    registerImageReceiver();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // With the extra set, the video tab is selected on the first resume only; the extra is then
    // dropped, so a return to the screen keeps the tab the user is on.
    if (config.mSelectType != MediaControlerConfig.SELECT_TYPE_SINGLE) {
      if (getIntent().getBooleanExtra("FIRST_SHOW_VIDEO", false)) {
        panel.selectVideoTab();
        getIntent().removeExtra("FIRST_SHOW_VIDEO");
      }
    }
  }

  /**
   * Multi mode queries both stores; single mode queries only the store matching the show type. For
   * example, startSingleVideo sets SHOW_TYPE_VIDEO, so imageList stays empty.
   */
  private void loadMediaLists() {
    if (config.mSelectType == MediaControlerConfig.SELECT_TYPE_MULTI
      || config.mShowType == MediaControlerConfig.SHOW_TYPE_IMAGE) {
      ArrayList<ImageInfo> images = MediaStoreQuery.queryImages(this);
      imageList = toImageMediaModels(images);

    }
    if (config.mSelectType == MediaControlerConfig.SELECT_TYPE_MULTI
      || config.mShowType == MediaControlerConfig.SHOW_TYPE_VIDEO) {
      ArrayList<VideoInfo> videos = VideoQueryHelper.queryVideos(this);
      videoList = toVideoMediaModels(videos);
    }
  }

  /**
   * Expects the extras written by the start methods; from_where is optional.
   */
  private void readIntentConfig() {
    Bundle data = getIntent().getExtras();
    config = (MediaControlerConfig) data
      .getSerializable(MediaControlerConfig.MEDIA_SHOW_CONFIG);
    if (data.containsKey("from_where"))
      strFrom = data.getString("from_where");
  }

  private void initControllers() {
    mediaPresenter = new MediaSelectHandler(this);
    if (!strFrom.isEmpty()) {
      mediaPresenter.setBizType(strFrom);
    }

    mediaAdapter = new MediaAdapter(this);
    mediaGrid.setAdapter(mediaAdapter);

    // Single select gets the single-type bar; every other select type gets the mixed bar.
    if (config.mSelectType == MediaControlerConfig.SELECT_TYPE_SINGLE) {
      panel = new SingleTypeBottomBar(this, mediaPresenter, config);
    } else {
      panel = new MixedBottomBar(this, mediaPresenter, config);
    }
    //noinspection ConstantConditions
    topContainer.addView(panel.getHeaderView());
    bottomContainer.addView(panel.getFooterView());
  }

  private void bindViews() {
    topContainer = (FrameLayout) findViewById(R.id.frame_topContainer);
    bottomContainer = (FrameLayout) findViewById(R.id.frame_bottomContainer);
    mediaGrid = (GridView) findViewById(R.id.mediaGridView);
    showImageLayout = (RelativeLayout) findViewById(R.id.show_district_image);
  }

  private void setGridItemListener() {
    mediaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onGridItemClick(parent, view, position, id);
      }
    });
  }

  /**
   * GONE takes the footer out of layout, so its space is freed rather than left blank.
   */
  public void setBottomVisible(boolean visible) {
    bottomContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Position n in the grid then shows imageList item n-1. The same model objects are reused, so
   * their checked flags carry over into the new display.
   */
  public void showImageList() {
    displayList.clear();
    displayList.addAll(imageList);
    MediaModel cameraItem = new MediaModel(
      MediaModel.MediaType_StartCamera);
    displayList.add(0, cameraItem);
    mediaAdapter.notifyDataSetChanged();
  }

  /**
   * Mirrors showImageList, using the video list and a record tile at index 0.
   */
  public void showVideoList() {
    displayList.clear();
    displayList.addAll(videoList);
    MediaModel videoItem = new MediaModel(
      MediaModel.MediaType_StartVideo);
    displayList.add(0, videoItem);
    mediaAdapter.notifyDataSetChanged();
  }

  private void registerImageReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("SHOWIMAGE_ACTION");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(showImageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      // Before Android 13 a receiver cannot be registered as not exported; the signature
      // permission that the manifest declares keeps other apps' broadcasts out.
      registerReceiver(showImageReceiver, filter,
        getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }
  }

  @Override
  protected void onDestroy() {
    // Undoes the registration made in onCreate.
    unregisterReceiver(showImageReceiver);
    super.onDestroy();
  }

  /**
   * The position includes the capture tile at 0; the panel decides what a click on each kind of
   * item does.
   */
  protected void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
    MediaModel data = displayList
      .get(position);
    panel.onMediaClicked(view, data);
  }


  /**
   * Unchecks only the models currently shown; the selection lists keep their entries.
   */
  public void clearImageChecks() {
    for (int i = 0; i < displayList.size(); i++) {
      displayList.get(i).checked = false;
    }
  }

  public void clearChecked(ArrayList<MediaModel> list) {
    for (int i = 0; i < list.size(); i++) {
      list.get(i).checked = false;
    }
  }

  /**
   * Returns a new list with album picks first and recorded videos after them; changing it leaves
   * both source lists unchanged.
   */
  public ArrayList<MediaModel> getSelectedMedia() {
    ArrayList<MediaModel> result = new ArrayList<MediaModel>();
    result.addAll(albumList);
    result.addAll(recordList);
    return result;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Canceled or failed returns are ignored for every request code.
    if (resultCode != RESULT_OK) {
      return;
    }

    // Camera return: the new file at panel.cameraPath is sent to the media scanner. The presenter
    // then adds it to imageList and albumList, and the grid and the button count are refreshed.
    if (requestCode == 214) {
      File file = new File(panel.cameraPath);
      Intent mediaScanIntent = new Intent(
        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      mediaScanIntent.setData(GSDeviceHelper.fixAndroidN(this, file));
      this.sendBroadcast(mediaScanIntent);

      mediaPresenter.addPhoto(panel.cameraPath, imageList,
        albumList);
      showImageList();
      panel.updateNextButton(getSelectedMedia().size());

    } else if (requestCode == 213) {
      // Recorder return: the path stays empty when no extras came back. The previous recording is
      // unchecked and dropped before addVideo adds the new one. onNextClicked then runs the next
      // step without waiting for a tap.
      String strPath = "";
      if (intent.getExtras() != null)
        strPath = intent.getExtras().getString(
          "MEDIA_VIDEO_RECORD_BACK_CONTENT");
      clearChecked(recordList);
      recordList.clear();
      mediaPresenter.addVideo(strPath, videoList, recordList);

      showVideoList();
      panel.updateNextButton(getSelectedMedia().size());
      panel.onNextClicked();
    } else if (requestCode == 215) {
      // A fresh AlbumInfo is used when no extras arrived; getSerializable can still give null, so
      // the result is checked before use.
      AlbumInfo album = new AlbumInfo();
      if (intent.getExtras() != null)
        album = (AlbumInfo) intent.getExtras().getSerializable(
          "MEDIA_CAMERA_FOULDER_BACK_CONTENT");
      if (album != null) {
        clearChecked(albumList);
        albumList.clear();
        imageList = toImageMediaModels(album.images);
        showImageList();
      }
    } else if (requestCode == 212) {
      String strPath = "";
      if (intent.getExtras() != null)
        strPath = intent.getBundleExtra("MEDIA_VIDEO_TRIM_BACK_CONTENT_COVER").getString("video_path");
      ArrayList<MediaModel> all = new ArrayList<MediaModel>();
      if (!StringUtil.emptyOrNull(strPath)) {
        all.add(new MediaModel(VideoInfo.buildVideo(this, strPath)));
      }
      all.addAll(albumList);
      mediaPresenter.finishWithResult(all);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // For request code 1, recording starts once every asked permission was granted; a denial
    // leaves the picker as it is.
    switch (requestCode) {
      case 1:
        if (permissions != null && permissions.length > 0) {
          for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
          }
          for (String permission : permissions) {
            if (permission.endsWith(Manifest.permission.CAMERA)) {
              mediaPresenter.startVideoRecord();
              break;
            }
          }
          break;
        }

    }
  }

  /**
   * Wraps each VideoInfo in a video-typed model, keeping the query's order.
   */
  private ArrayList<MediaModel> toVideoMediaModels(ArrayList<VideoInfo> videos) {
    ArrayList<MediaModel> models = new ArrayList<MediaModel>();
    for (VideoInfo item : videos) {
      models.add(new MediaModel(item));
    }
    return models;
  }

  /**
   * Wraps each ImageInfo in an image-typed model, keeping the order given.
   */
  private ArrayList<MediaModel> toImageMediaModels(ArrayList<ImageInfo> images) {
    ArrayList<MediaModel> models = new ArrayList<MediaModel>();
    for (ImageInfo item : images) {
      models.add(new MediaModel(item));
    }
    return models;
  }


  /**
   * Reads displayList from the enclosing activity, so any change to that list needs
   * notifyDataSetChanged, as showImageList and showVideoList do.
   */
  public class MediaAdapter extends BaseAdapter {

    public MediaAdapter(final Context context) {
      super();
    }

    @Override
    public int getCount() {
      return displayList.size();
    }

    @Override
    public Object getItem(int position) {
      return displayList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * Each view type must stay below getViewTypeCount; the four media types, 0 to 3, fit its count
     * of 4.
     */
    @Override
    public int getItemViewType(int position) {
      MediaModel item = (MediaModel) getItem(position);
      return item.mediaType;
    }

    @Override
    public int getViewTypeCount() {
      return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final MediaModel itemData = displayList.get(position);
      final int type = getItemViewType(position);
      // Recycled views come back with the same view type, so a non-null convertView already has
      // the right layout and only needs rebinding.
      if (convertView == null) {
        switch (type) {
          case MediaModel.MediaType_StartCamera:
          case MediaModel.MediaType_StartVideo:
            convertView = getLayoutInflater()
              .inflate(
                R.layout.gs_media_item_camera_layout,
                parent, false);
            View bgview = convertView
              .findViewById(R.id.camera_bgView);
            // Makes the tile square: its height is the screen width divided by the column count.
            // For example, a 1080 px screen with 4 columns gives a 270 px tile.
            int bgSize = DensityUtil.getScreenWidth(MultiSelectImageActivity.this)
              / GridConfig.COLUMN_COUNT;
            bgview.getLayoutParams().height = bgSize;
            break;
          case MediaModel.MediaType_Image:
          case MediaModel.MediaType_Video:
            convertView = new PicItemCheckedView(MultiSelectImageActivity.this);
            break;
        }
      }
      if (type == MediaModel.MediaType_StartCamera
        || type == MediaModel.MediaType_StartVideo) {
        bindCameraItem(convertView, itemData);
      } else {
        bindImageItem(convertView, itemData);
      }
      return convertView;
    }

  }

  /**
   * The checked state is set on every bind because a recycled view still shows the previous cell's
   * state.
   */
  public void bindImageItem(View convertView, final MediaModel itemData) {
    if (convertView instanceof PicItemCheckedView) {
      PicItemCheckedView checkView = (PicItemCheckedView) convertView;
      final ImageView imageView = checkView.getImageView();
      checkView.setChecked(itemData.checked);

      if (itemData.mediaType == MediaModel.MediaType_Image) {
        ImageInfo pic = itemData.imageInfo;
        if (pic.id < 0) {
          throw new RuntimeException("the pic id is not num");
        }

        imageView
          .setScaleType(ImageView.ScaleType.FIT_XY);

        // Uses the thumbnail path when there is one and the full image path otherwise, then
        // converts it to a loadable URL.
        String lResImageURL = pic.imgPath;
        if (!StringUtil.emptyOrNull(pic.thumbPath)) {
          lResImageURL = pic.thumbPath;
        }
        lResImageURL = VideoQueryHelper.toPlayableUrl(lResImageURL);
        // The tag holds the URL last loaded into this ImageView. When the new URL ends with it,
        // the load is skipped, so rebinding the same cell does not reload it; a view without a
        // String tag always loads.
        if (!(imageView.getTag() instanceof String) || !lResImageURL.endsWith((String) imageView.getTag())) {
          ImageLoaderHelper.displayImage(lResImageURL,
            imageView,
            GSDisplayImageOptionsHelper.getCtripDisplayImageOptionWithOutDisc(),
            new GSImageLoadingListener() {
              @Override
              public void onLoadingComplete(String imageUrl,
                                            View view, Bitmap loadedImage) {
                // The tag is set only once a load completes, so a failed or pending load is tried
                // again on the next bind.
                imageView.setTag(imageUrl);
              }
            });
        }
        // Hides the duration overlay that a recycled video cell may still show.
        convertView.findViewById(R.id.video_info)
          .setVisibility(View.GONE);
      } else if (itemData.mediaType == MediaModel.MediaType_Video) {
        VideoInfo videoInfo = itemData.videoInfo;
        // Uses the same tag check as images, keyed on the video's converted URL.
        String url = VideoQueryHelper.toPlayableUrl(videoInfo.getVideoPath());

        if (!(imageView.getTag() instanceof String) || !url.endsWith((String) imageView.getTag())) {
          ImageLoaderHelper.displayImage(url, imageView,
            GSDisplayImageOptionsHelper.getCtripDisplayImageOptionWithOutDisc(),
            new GSImageLoadingListener() {
              @Override
              public void onLoadingComplete(String imageUrl,
                                            View view, Bitmap loadedImage) {
                imageView.setTag(imageUrl);
              }
            });
        }
        convertView.findViewById(R.id.video_info)
          .setVisibility(View.VISIBLE);
        TextView times = (TextView) convertView
          .findViewById(R.id.video_time);
        // Duration is taken as milliseconds and cut down to whole seconds before formatting; for
        // example, 65432 becomes 65.
        String convertTime = GSDateUtil
          .convertSecondsToTime(videoInfo.getDuration() / 1000L);
        times.setText(convertTime);
      }
    }

  }


  /**
   * Sets the tile's label and top icon by media type: the video icon for the record tile and the
   * camera icon for the camera tile.
   */
  public void bindCameraItem(View convertView, final MediaModel itemData) {

    TextView videoTypeTv = (TextView) convertView
      .findViewById(R.id.camear_videoicon);

    if (itemData.mediaType == MediaModel.MediaType_StartVideo) {
      videoTypeTv.setText("\u5f55\u50cf");
      videoTypeTv
        .setCompoundDrawablesWithIntrinsicBounds(
          null,
          getResources().getDrawable(
            R.drawable.gs_media_data_item_video_icon_bg),
          null, null);
    } else if (itemData.mediaType == MediaModel.MediaType_StartCamera) {
      videoTypeTv.setText("\u62cd\u7167");
      videoTypeTv
        .setCompoundDrawablesWithIntrinsicBounds(
          null,
          getResources().getDrawable(
            R.drawable.gs_media_data_item_camera_icon_bg),
          null, null);
    }
  }
}
