/*
 * Shows one story image full screen; it is opened by startForResult with an ImageInfo and its list
 * position under request code 37636. Each of three actions ends the activity with RESULT_OK and a
 * bundle holding RESULT_TYPE and the same POSITION: 4609 for confirm, 4611 for cover and 4610 for
 * replacement. Replacement takes two steps: the exchange button opens a single-image picker, and
 * onActivityResult, on request code 211, returns the picked MediaModel under IMAGE_URL.
 */
package ctrip.android.destination.story.write;
import ctrip.android.destination.story.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ctrip.android.destination.story.model.MediaModel;
import ctrip.android.destination.story.select.MultiSelectImageActivity;
import ctrip.android.destination.story.select.query.VideoQueryHelper;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.destination.view.base.GSBaseActivity;
import ctrip.android.destination.view.support.imageload.GSDisplayImageOptionsHelper;
import ctrip.android.destination.view.support.imageload.GSImageLoadingListener;
import ctrip.android.destination.view.support.imageload.ImageLoaderHelper;
import ctrip.android.destination.view.util.TraceUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class GSStoryImageBrowseActivity extends GSBaseActivity{

    private View confirmButton;
    private ImageView imageView;
    private View coverButton;
    private View exchangeButton;

    private ImageInfo imageInfo;
    /**
     * Stays -1 only when the intent has no extras at all; if extras exist but lack POSITION,
     * Bundle.getInt yields 0.
     */
    private int position = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with request code 211 is handled; any other code or a
        // cancellation leaves this screen open.
        if(Activity.RESULT_OK == resultCode && 211 == requestCode){
            if(data.hasExtra("MEDIA_SELECT_LIST_CONTENT")){
                ArrayList<MediaModel> list = (ArrayList<MediaModel>)data.getExtras().getSerializable("MEDIA_SELECT_LIST_CONTENT");

                Bundle bundle = new Bundle();
                bundle.putInt("RESULT_TYPE", 4610);
                bundle.putInt("POSITION", position);
                // Only the first selected item is sent back, in a one-element ArrayList; for
                // example, if items A and B come back, the caller receives [A].
                bundle.putSerializable("IMAGE_URL", new ArrayList<>(Arrays.asList(list.get(0))));

                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            // Here IMAGE_URL carries the whole ImageInfo, while the replacement result reuses the
            // same key for a list of MediaModel.
            imageInfo = (ImageInfo) getIntent().getExtras().getSerializable("IMAGE_URL");
            position = getIntent().getExtras().getInt("POSITION");
        }

        PageCode = "pictureeditor";

        setContentView(R.layout.story_browser_act);

        confirmButton = findViewById(R.id.confirm);
        imageView = (ImageView) findViewById(R.id.image_v);
        coverButton = findViewById(R.id.cover);
        exchangeButton = findViewById(R.id.exchange);
        setupViews();
    }

    private void setupViews() {

        // imageInfo must be non-null at this point, so the starting intent has to carry IMAGE_URL.
        // The path is converted by toPlayableUrl and loaded with the option set from
        // getCtripDisplayImageOptionWithOutDisc. Once loading completes, CENTER_INSIDE keeps the
        // whole picture inside the view.
        ImageLoaderHelper.displayImage(VideoQueryHelper.toPlayableUrl(imageInfo.imgPath), imageView,
                GSDisplayImageOptionsHelper.getCtripDisplayImageOptionWithOutDisc(),
                new GSImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                });

        // Confirm returns only the type and the position, with no image data.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("RESULT_TYPE", 4609);
                bundle.putInt("POSITION", position);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        coverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the c_cover trace event before returning type 4611 for this position.
                TraceUtil.write("c_cover");

                Bundle bundle = new Bundle();
                bundle.putInt("RESULT_TYPE", 4611);
                bundle.putInt("POSITION", position);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Exchange does not finish the activity; it stays open until the picker result reaches
        // onActivityResult.
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TraceUtil.write("c_exchange");
                MultiSelectImageActivity.startSingleImage(GSStoryImageBrowseActivity.this, 1);
            }
        });
    }

    /**
     * The caller must be an Activity because the screen is launched with startActivityForResult,
     * and its result comes back under code 37636.
     */
    public static void startForResult(Activity context, ImageInfo imageInfo, int position) {
        Intent intent = new Intent(context, GSStoryImageBrowseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("IMAGE_URL", imageInfo);
        bundle.putInt("POSITION", position);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, 37636);
    }
}
