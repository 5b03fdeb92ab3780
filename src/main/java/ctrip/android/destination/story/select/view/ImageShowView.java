package ctrip.android.destination.story.select.view;
import ctrip.android.destination.story.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ctrip.business.util.DeviceInfoUtil;

import java.util.List;

/**
 * Pager of caller-supplied page views with a dot indicator that follows the scroll.
 */
public class ImageShowView extends LinearLayout {
    ViewPager viewPager;
    PageIndicator indicator;

    public ImageShowView(Context context) {
        this(context,null);
    }

    public ImageShowView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ImageShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // viewPager and indicator are looked up in onFinishInflate. The framework calls it only
        // when this view is inflated from XML, so it is called here too, for a view made in code.
        inflate(context, R.layout.pub_story_imageshow,this);
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Already looked up when the constructor called this.
        if (viewPager != null) {
            return;
        }
        indicator = (PageIndicator) findViewById(R.id.indicator_idfk);
        viewPager = (ViewPager) findViewById(R.id.viewpager_idfk);
        // The indicator moves its highlight from the pager's scroll callbacks.
        viewPager.addOnPageChangeListener(indicator);
        indicator.setSpace(DeviceInfoUtil.getPixelFromDip(10));
        indicator.setDrawable(getContext().getResources().getDrawable(R.drawable.pub_story_img_page_normal));
        indicator.setFlowDrawable(getContext().getResources().getDrawable(R.drawable.pub_story_img_page_seleft));
    }

    public void setSelectDrawable(Drawable drawable) {

    }

    public void setUnSelectDrawable(Drawable drawable){

    }

    /**
     * pageList must not be null here. With one page or none, the indicator is hidden and its page
     * count is left unset; with more, it is shown again.
     */
    public void setPageList(List<View> pageList) {
        ImagePagerAdapter sampleAdapter = new ImagePagerAdapter(pageList);
        viewPager.setAdapter(sampleAdapter);
        if(pageList.size() > 1) {
            indicator.setPageCount(pageList.size());
            indicator.setVisibility(VISIBLE);
        } else {
            indicator.setVisibility(GONE);
        }
    }

    /**
     * The page count is fixed when the adapter is built, so later changes to the list are not
     * seen.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private int pageCount;
        private List<View> pageViews = null;
        public ImagePagerAdapter(List<View> pageViews){
            this.pageViews = pageViews;
            pageCount = null == pageViews? 0: pageViews.size();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the page view itself.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View currentView = pageViews.get(position);
            container.addView(currentView);
            return currentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));        //删除页卡
        }
    }
}
