/*
 * Grid cell that shows a media thumbnail with a check mark and a corner icon. The constructor
 * inflates its layout into this view, finds the image, corner and checkbox views, and sizes the
 * image as a square one grid column wide. Setters then change the image, its background and the
 * check mark. The group flag hides the video time text.
 */
package ctrip.android.destination.story.select.view;
import ctrip.android.destination.story.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ctrip.android.destination.story.config.GridConfig;
import ctrip.android.destination.story.video.util.DensityUtil;

public class PicItemCheckedView extends RelativeLayout {

    private ImageView imageView = null;
    private ImageView checkedView;
    private View cornerView;

    private Context context;

    public PicItemCheckedView(Context context) {
        // Both short constructors pass isGroup false, so the video time text stays visible.
        this(context, null, 0, false);
    }

    public PicItemCheckedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, false);
    }

    public PicItemCheckedView(Context context, AttributeSet attrs, int defStyleAttr, boolean isGroup) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflating with this view as the parent attaches the layout's views as its children.
        inflater.inflate(R.layout.pub_story_view_picitem_checked, this);

        imageView = (ImageView) findViewById(R.id.pub_story_pic_edit_img);
        cornerView = findViewById(R.id.pub_story_pic_edit_icon);

        // square image, one grid column wide
        int width = DensityUtil.getScreenWidth(context) / GridConfig.COLUMN_COUNT;
        // The width is screen width divided by the column count using integer division, so a
        // 1080px screen split into 4 columns gives 270px per side. The cast needs the image's
        // parent to be a RelativeLayout.
        LayoutParams laParams = (LayoutParams) imageView.getLayoutParams();
        laParams.width = width;
        laParams.height = width;
        imageView.setLayoutParams(laParams);

        checkedView = (ImageView) findViewById(R.id.pic_checkbox);
        if (isGroup) {
            View videoTimeView = findViewById(R.id.pub_story_video_time_text_view);
            videoTimeView.setVisibility(GONE);
        }
    }

    public void setChecked(boolean isChecked) {
		// Uses GONE rather than INVISIBLE, so the mark takes no space when the item is unchecked.
		checkedView.setVisibility(isChecked?VISIBLE:GONE);
    }

    public void setImgResId(int resid){
        if (imageView != null) {
            // Sets the background, not the image, so it shows behind any bitmap or drawable set
            // through the methods below.
            imageView.setBackgroundResource(resid);
        }
    }

    public void setImageView(Bitmap thumbBitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(thumbBitmap);
        }
    }

    public void setImageView(Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public View getCornerView() {
        return cornerView;
    }

    public void setCornerView(View cornerView) {
        // Replaces only the stored reference; the view shown in the layout is not moved or
        // swapped.
        this.cornerView = cornerView;
    }
}
