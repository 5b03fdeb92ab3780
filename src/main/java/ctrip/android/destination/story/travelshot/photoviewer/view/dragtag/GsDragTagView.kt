/*
 * Shows a draggable POI tag over a photo, with a pulsing dot and a label on either the left or the
 * right, and converts its position to and from fractions of an image safe area. initTagView must
 * run first: it stores the POI, the safe-area size and the delete-area text view, and after layout
 * it places the tag from the POI's axisX/axisY and clamps it into bounds. onTouchEvent drives the
 * drag by shifting translation and highlighting the delete area while the tag overlaps it. On
 * release the tag is removed, rebounds to where the touch began if it is outside the bounds, or
 * switches sides on a short tap. calculateTagLocation writes the current position back into the
 * POI, and TagDragListener is told of drag start, end, delete and tap.
 */
package ctrip.android.destination.story.travelshot.photoviewer.view.dragtag

import ctrip.android.destination.story.R

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.destination.library.base.setHidden
import ctrip.android.destination.library.utils.GSSystemUtil
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShotRequestPoi
import kotlin.math.abs

class GsDragTagView : LinearLayout {
    // 标签视图
    private var leftTagLayout: LinearLayout? = null
    /**
     * Left and right label parts are bound once from the inflated layout; isShowLeftView decides
     * which group is shown.
     */
    private var leftTagText: TextView? = null
    private var leftTagArrow: View? = null
    private var rightTagLayout: LinearLayout? = null
    private var rightTagText: TextView? = null
    private var rightTagArrow: View? = null


    private var breathingView: View? = null
    /**
     * The text view shown while dragging; its parent is the drop area, whose height is taken out
     * of the vertical space and whose background is recoloured during a drag.
     */
    private var deleteAreaView: TextView? = null

    /**
     * Size in pixels of the image safe area, centred horizontally in the parent and vertically in
     * the space above the delete area.
     */
    private var imageSafeWidth = 0f
    private var imageSafeHeight = 0f
    private var poiInfo: GsTravelShotRequestPoi? = null

    /**
     * Screen coordinates at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private var downRawX = 0f
    private var downRawY = 0f

    private var breathingAnimator: ValueAnimator? = null


    private var reboundAnimator: ValueAnimator? = null
    /**
     * Translation at ACTION_DOWN, which is where the rebound animation returns the tag to.
     */
    private var startReboundX = 0f
    private var startReboundY = 0f

    /**
     * Receives the release position; the animated value runs from 1 to 0, so the tag moves from
     * (fromX, fromY) back to startRebound while alpha rises from 0.5 to 1. Example: start 100,
     * from 300, v = 0.5 gives translationX 200 and alpha 0.75.
     */
    private class ReboundUpdateListener(
        private val fromX: Float,
        private val fromY: Float,
        private val target: GsDragTagView,
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val v = animation.animatedValue as Float
            target.translationX = target.startReboundX + (fromX - target.startReboundX) * v
            target.translationY = target.startReboundY + (fromY - target.startReboundY) * v
            target.alpha = (1f - v * 0.5).toFloat()
        }
    }
    /**
     * Raw coordinates of the previous event, used to compute the per-move delta.
     */
    private var lastTouchY = 0f
    private var lastTouchX = 0f
    /**
     * Set while a second pointer is down; moves are then ignored.
     */
    private var multiTouchActive = false
    /**
     * -1 means not yet read; onTouchEvent fetches it once from ViewConfiguration.
     */
    private var touchSlop = -1

    private val dragEnabled = true

    private val boundsFromGrandparent = true

    /**
     * 0 means not computed yet; moveBy fills it once from the grandparent height minus the tag
     * height.
     */
    private var maxTranslationY = 0

    /**
     * Ensures onDragStart fires only on the first ACTION_MOVE of a gesture; reset on ACTION_DOWN
     * and ACTION_UP.
     */
    private var dragStarted = false
    var maxExtrusionWidth = 400


    private var tagDragListener: TagDragListener? = null

    /**
     * Extra insets inside the safe area used by getBound, with a larger margin above the delete
     * area.
     */
    private var marginLeft = GSSystemUtil.getPxFromDp(12f)
    private var marginTop = GSSystemUtil.getPxFromDp(12f)
    private var marginRight = GSSystemUtil.getPxFromDp(12f)
    private var marginBottom = GSSystemUtil.getPxFromDp(40f)
    /**
     * True shows the left label and hides the right; toggled by a tap and restored from the POI in
     * initTagView.
     */
    var isShowLeftView = false


    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )
    init {
        // The layout is inflated into this view itself, so bindViews must run after this line.
        inflate(context, R.layout.gs_drag_tag_view, this)
        orientation = HORIZONTAL

        bindViews()

        // Only the right side is refreshed here; initTagView later refreshes both groups from the
        // POI.
        refreshTagVisibility()
        startBreathingAnimation()

        // Lets scaled or overflowing children draw outside the tag's own bounds.
        clipChildren = false
        clipToPadding = false

        }

    /**
     * Passing null stops all drag, delete and tap callbacks.
     */
    fun setTagDragListener(listener: TagDragListener?) {
        this.tagDragListener = listener
    }

    /**
     * 启动（或重启）圆点的呼吸动画：在 0.8 与 1.0 之间往返缩放，无限循环。
     *
     * 如果之前已有动画在运行，会先取消再启动新的，保证不会同时存在多个动画。
     */
    private fun startBreathingAnimation() {
        // Cancelling first ensures that only one animator drives the dot.
        cancelBreathingAnimation()

        // One half cycle scales 0.8 to 1 in 800 ms and the reverse takes another 800 ms, so a full
        // pulse lasts 1600 ms after a 200 ms initial delay.
        breathingAnimator = ValueAnimator.ofFloat(0.8f, 1f).apply {
            repeatMode = ValueAnimator.REVERSE
            duration = 800L
            startDelay = 200L
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animation ->
                val scale = animation.animatedValue as Float
                breathingView?.scaleX = scale
                breathingView?.scaleY = scale
            }
        }
        breathingAnimator?.start()
    }


    private fun refreshTagVisibility() {
        updateRightTagVisibility()
    }

    /**
     * 左侧标签 + 指示点。在左侧模式下显示
     */
    private fun updateLeftTagVisibility() {
        // The left group gets !isShowLeftView while the right group gets isShowLeftView, so the
        // two sides always receive opposite flags.
        leftTagLayout?.let { it.setHidden(!isShowLeftView) }
        leftTagText?.let { it.setHidden(!isShowLeftView) }
        leftTagArrow?.let { it.setHidden(!isShowLeftView) }
    }
    /**
     * 右侧标签 + 指示点。在右侧模式下显示（即 isShowLeftView=false 时）
     */
    private fun updateRightTagVisibility() {
        rightTagLayout?.let { it.setHidden(isShowLeftView) }
        rightTagText?.let { it.setHidden(isShowLeftView) }
        rightTagArrow?.let { it.setHidden(isShowLeftView) }
    }

    private fun bindViews() {
        // All lookups are nullable, so every later use goes through ?. and skips a view the layout
        // lacks.
        leftTagLayout = findViewById(R.id.gs_tag_left_layout)
        leftTagText = findViewById(R.id.gs_tag_left_text)
        leftTagArrow = findViewById(R.id.gs_tag_left_arrow)
        breathingView = findViewById(R.id.gs_tag_breathing_dot)
        rightTagLayout = findViewById(R.id.gs_tag_right_layout)
        rightTagText = findViewById(R.id.gs_tag_right_text)
        rightTagArrow = findViewById(R.id.gs_tag_right_arrow)
    }


    private fun toggleShowLeftView() {
        // Both groups are refreshed so that the side shown always matches the new flag.
        isShowLeftView = !isShowLeftView
        updateLeftTagVisibility()
        updateRightTagVisibility()
    }

    /**
     * Pulls translation back onto the nearest edge of getBound; a point already inside is left
     * unchanged.
     */
    private fun clampToBounds() {
        val bound = getBound()
        if (translationX < bound.left) {
            translationX = bound.left
        } else if (translationX > bound.right) {
            translationX = bound.right
        }
        if (translationY < bound.top) {
            translationY = bound.top
        } else if (translationY > bound.bottom) {
            translationY = bound.bottom
        }
    }

    private fun getBound(): RectF {
        val bound = RectF()
        // Needs a parent and deleteAreaView set by initTagView; casting a null delete-area parent
        // to View throws.
        val parentWidth = (parent as View).width
        val parentHeight = (parent as View).height
        val areaHeight = (deleteAreaView?.parent as View).height
        // Example: parent 1080x1920, safe area 1000x1500, delete area 200 high gives xMargin 40
        // and yMargin (1920-1500-200)/2 = 110; left = 40 + marginLeft and bottom = 1920 - height -
        // 110 - 200 - marginBottom.
        val xMargin: Float = (parentWidth - imageSafeWidth) / 2f
        val yMargin: Float = (parentHeight - imageSafeHeight - areaHeight) / 2f
        bound.left = xMargin + marginLeft
        bound.right = parentWidth - width - xMargin - marginRight  //减去标签的宽度
        bound.top = yMargin + marginTop
        bound.bottom = parentHeight - height - yMargin - areaHeight - marginBottom //减去标签的高度
        return bound
    }

    /**
     * 初始化标签视图数据
     *
     */
    fun initTagView(
        poiInfo: GsTravelShotRequestPoi?,
        imageSafeWidth: Float,
        imageSafeHeight: Float,
        deleteArea: TextView
    ) {
        // These fields feed getBound, applyPoiPosition and calculateTagLocation, so this call must
        // come before any touch or position query.
        this.poiInfo = poiInfo
        this.deleteAreaView = deleteArea
        this.imageSafeWidth = imageSafeWidth
        this.imageSafeHeight = imageSafeHeight
        // A missing POI falls back to the right-side label.
        isShowLeftView = poiInfo?.isTagLeft ?: false
        updateLeftTagVisibility()
        updateRightTagVisibility()
        // INVISIBLE still takes part in layout, so the size is known when the posted block runs,
        // but the tag is not seen at its unplaced position.
        this.visibility = View.INVISIBLE
        //标题过长处理
        val title = if ((poiInfo?.poiName?.length ?: 0) > 9){
            // Names longer than 9 characters are cut to 9 followed by "..."; for example a
            // 12-character name shows 9 characters plus the dots. A null name leaves the text
            // null.
            poiInfo?.poiName?.subSequence(0, 9)?.toString() + "..."
        }else{
            poiInfo?.poiName
        }
        leftTagText?.text = title
        rightTagText?.text = title
        //视图初始化后，才能获取宽高等数据，计算坐标
        post {
            // The posted block runs after layout, so width and height are valid for the placement
            // maths before the tag becomes visible and is clamped.
            this.applyPoiPosition()
            this.visibility = View.VISIBLE
            clampToBounds()
        }
    }

    /**
     * 当前 Tag 视图是否允许拖动。
     *
     * 目前固定返回 true。
     */
    fun canDragView(): Boolean = dragEnabled

    /**
     * 获取当前显示标签中的文本内容。
     */
    val tagText: String?
        get() = if (this.isShowLeftView) leftTagText?.text.toString() else rightTagText?.text.toString()



    /**
     * X 方向平移距离相对父容器宽度的比例。
     */
    val percentTransX: Float
        get() {
            // Translation as a fraction of the parent width; a parent width of 0 gives an infinite
            // or NaN float.
            val parentWidth = (parent as View).width
            return this.translationX / parentWidth
        }

    /**
     * Y 方向平移距离相对父容器高度的比例。
     */
    val percentTransY: Float
        get() {
            val parentHeight = (parent as View).height
            return this.translationY / parentHeight
        }

    /**
     * 视图从窗口移除时，取消呼吸动画。
     */
    override fun onDetachedFromWindow() {
        // Stops the infinite animator from outliving the view, including when moveToTopOfParent
        // removes and re-adds the tag.
        cancelBreathingAnimation()
        super.onDetachedFromWindow()
    }

    private fun cancelBreathingAnimation() {
        // The animator is cancelled and cleared once started, also within its start delay; a
        // stopped one is left in place.
        if (breathingAnimator?.isStarted == true) {
            breathingAnimator?.cancel()
            breathingAnimator = null
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (touchSlop < 0) {
            val configuration = ViewConfiguration.get(context)
            touchSlop = configuration.scaledTouchSlop
        }
        // dragEnabled is a constant true, so the drag branch is always taken.
        if (!this.canDragView()) {
            return super.onTouchEvent(event)
        } else {

            when (event.actionMasked) {
                // Lifting any extra pointer resumes movement; lastTouch kept updating, so the tag
                // does not jump.
                MotionEvent.ACTION_POINTER_UP -> this.multiTouchActive = false
                MotionEvent.ACTION_MOVE -> {
                    val rawY = event.rawY
                    val rawX = event.rawX
                    if (!this.dragStarted) {
                        this.dragStarted = true
                        tagDragListener?.onDragStart(poiInfo)
                    }

                    // Even when movement is paused, the last coordinates are refreshed below so
                    // that the next delta is small.
                    if (!this.multiTouchActive) {
                        this.moveBy(rawY - lastTouchY, rawX - lastTouchX)
                    }
                    lastTouchY = rawY
                    lastTouchX = rawX
                }
                MotionEvent.ACTION_UP -> {
                    val rawY = event.rawY
                    val rawX = event.rawX
                    // Resets the gesture state and hands touch interception back to the ancestors.
                    this.multiTouchActive = false
                    this.dragStarted = false
                    this.parent.requestDisallowInterceptTouchEvent(false)
                    // onDragEnd fires before any delete or rebound, so listeners see the release
                    // first.
                    tagDragListener?.onDragEnd(poiInfo)

                    // A tag dropped over the delete area is removed from its parent and reported;
                    // otherwise a tag outside getBound animates back to its ACTION_DOWN position.
                    if (this.isOverDeleteArea()) {
                        removeFromParent()
                        tagDragListener?.onDeleteTag(poiInfo)
                    } else {
                        if (!isWithinBounds(translationY, translationX)) {
                            startReboundAnimation()
                        }
                    }

                    // The tap test runs after the delete or rebound branch: movement under 30 px
                    // on both axes, measured from ACTION_DOWN, toggles the side and calls
                    // onTagTapped.
                    val yMove = abs(rawY - downRawY)
                    val xMove = abs(rawX - downRawX)
                    val tapThreshold = 30f
                    if (yMove < tapThreshold && xMove < tapThreshold) {
                        toggleShowLeftView()
                        tagDragListener?.onTagTapped(isShowLeftView, poiInfo)
                    }
                }
                MotionEvent.ACTION_DOWN -> {
                    this.downRawX = event.rawX
                    this.downRawY = event.rawY
                    // Stops ancestors from stealing the following moves until ACTION_UP releases
                    // them.
                    this.parent.requestDisallowInterceptTouchEvent(true)
                    this.dragStarted = false
                    this.multiTouchActive = false
                    // Starting from the down point makes the first ACTION_MOVE delta relative to
                    // the touch start.
                    this.lastTouchX = this.downRawX
                    this.lastTouchY = this.downRawY
                    // 为回弹动画记录起始位置
                    this.startReboundX = this.translationX
                    this.startReboundY = this.translationY
                    //ViewGroup 的绘制顺序是按子 View 在 children 数组里的顺序，后绘制的覆盖前绘制的。
                    //所以让当前 Tag 移到列表最后，意味着它最后绘制，视觉上在最上层。
                    moveToTopOfParent()
                }
                MotionEvent.ACTION_POINTER_DOWN -> this.multiTouchActive = true
            }
            // Every event is consumed so that this view receives the whole gesture.
            return true
        }
    }

    /**
     * 启动回弹到拖动开始时位置的动画
     */
    private fun startReboundAnimation() {
        // A running rebound is cancelled before its animator field is replaced.
        if (reboundAnimator?.isRunning == true) reboundAnimator?.cancel()
        reboundAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 400L
            // The current translation is captured as the animation's starting point.
            addUpdateListener(ReboundUpdateListener(this@GsDragTagView.translationX, this@GsDragTagView.translationY, this@GsDragTagView))
        }
        reboundAnimator?.start()
    }

    /**
     * Takes the vertical delta first, then the horizontal one, matching the call in onTouchEvent.
     */
    private fun moveBy(moveY: Float, moveX: Float) {
        val destX = this@GsDragTagView.translationX + moveX
        val destY = this@GsDragTagView.translationY + moveY

        val parentHeight = (parent as View).height

        if (maxTranslationY == 0) {
            val maxContainer = if (boundsFromGrandparent) (parent.parent as View).height else parentHeight
            maxTranslationY = maxContainer - this@GsDragTagView.height
        }
        // The tag fades to half alpha while its destination lies outside getBound, as a hint that
        // it will rebound.
        alpha = if (!isWithinBounds(destY, destX)) 0.5f else 1f

        // Overlap is checked against the tag's position before this move's translation is applied;
        // the drop area turns red with the "release to delete" tip or gray with the "drag here to
        // delete" tip.
        deleteAreaView?.let { it ->
            val tip = if (isOverDeleteArea()) {
                (it.parent as? View)?.setBackgroundResource(R.drawable.gs_tag_drag_area_red)
                "松手即可删除该标签"
            } else {
                (it.parent as? View)?.setBackgroundResource(R.drawable.gs_tag_drag_area_gray)
                "拖移到这里删除标签"
            }
            it.text = tip
        }

        // Only the parent offset and screen size limit the drag here, so the tag can leave
        // getBound and be pulled back on release.
        this@GsDragTagView.translationX = clampX(destX)
        this@GsDragTagView.translationY = clampY(destY)
    }
    /**
     * Compares global visible rectangles of the tag and the delete area's parent; without a delete
     * area it never reports an overlap.
     */
    private fun isOverDeleteArea(): Boolean {
        if (deleteAreaView == null) return false
        val deleteAreaRect = Rect()
        val tagRect = Rect()
        val deleteAreaViewParent = deleteAreaView?.parent
        (deleteAreaViewParent as View).getGlobalVisibleRect(deleteAreaRect)
        getGlobalVisibleRect(tagRect)

        // Only the tag's bottom edge passing the area's top counts, whatever the horizontal
        // position.
        return tagRect.bottom > deleteAreaRect.top
    }
    /**
     * The inequalities are strict, so a position exactly on an edge, as clampToBounds leaves it,
     * counts as outside.
     */
    private fun isWithinBounds(translationY: Float, translationX: Float): Boolean {
        val bound = getBound()
        return translationX > bound.left &&
                translationX < bound.right &&
                translationY > bound.top &&
                translationY < bound.bottom
    }

    private fun clampX(x: Float): Float {
        // Limits the horizontal translation using the parent's left offset and the screen width
        // from displayMetrics.
        val parentView = parent as View
        // 按父容器位置与屏幕宽度限制水平位移
        return when {
            parentView.left + x < 0 -> parentView.left.toFloat()
            width + x > getScreenWidth() - parentView.left -> (getScreenWidth() - parentView.left - width).toFloat()
            else -> x
        }
    }

    private fun clampY(y: Float): Float {
        // Limits the vertical translation using the parent's top offset and the screen height.
        val parentView = parent as View
        // 按父容器位置与屏幕高度限制垂直位移
        return when {
            parentView.top + y < 0 -> parentView.top.toFloat()
            height + y > getScreenHeight() -> (getScreenHeight() - height).toFloat()
            else -> y
        }
    }



    /**
     * 根据POI信息数据，计算出标签的位置
     */
    private fun applyPoiPosition() {
        val parentWidth = (parent as View).width
        val parentHeight = (parent as View).height
        // Uses the same safe-area geometry as getBound, so it needs initTagView's delete area
        // first.
        val areaHeight = (deleteAreaView?.parent as View).height
        //如果没有坐标，则在图片安全区的中间位置展示
        val xPercent = poiInfo?.axisX ?: 0.5f
        // A missing POI or coordinate places the tag at the centre of the safe area.
        val yPercent = poiInfo?.axisY ?: 0.5f

        //依据当前标签的坐标数据，计算出位置
        val xOffset: Float = (parentWidth - imageSafeWidth) / 2f
        val safeAreaTopY: Float = (parentHeight - imageSafeHeight - areaHeight) / 2f

        // height / 2 is integer division. Example: safe area top 110, height 1500, yPercent 0.5
        // and tag height 60 give translationY 110 + 750 - 30 = 830.
        this.translationY = safeAreaTopY + imageSafeHeight * yPercent - height / 2
        //标签展示在左侧时 坐标计算要考虑到标签本身宽度，小圆点实际展示在右边
        if (this.isShowLeftView) {
            // On the left side the tag is shifted by its width so the dot sits at the point; for
            // example xOffset 40, safe width 1000 and xPercent 0.5 give 540 - width, or 540 on the
            // right side.
            this.translationX = xOffset + imageSafeWidth * xPercent - width
        } else {
            this.translationX = xOffset + imageSafeWidth * xPercent
        }
    }

    /**
     * 根据当前标签的位置，计算出坐标数据并写回 POI 信息
     */
    fun calculateTagLocation(): GsTravelShotRequestPoi?{
        // Inverts applyPoiPosition with the same geometry, so a value placed and read back without
        // moving returns the same fractions.
        val parentWidth = (parent as View).width
        val parentHeight = (parent as View).height
        val areaHeight = (deleteAreaView?.parent as View).height

        val xOffset: Float = (parentWidth - imageSafeWidth) / 2f
        val safeAreaTopY: Float = (parentHeight - imageSafeHeight - areaHeight) / 2f

         // Example: translationY 830, tag height 60 and safe top 110 give (830 + 30 - 110) / 1500
         // = 0.5.
         val yPercent: Float = (this.translationY + height / 2 - safeAreaTopY) / imageSafeHeight
        val xPercent: Float
        if (this.isShowLeftView) {
             xPercent = (this.translationX + width - xOffset) / imageSafeWidth
        } else {
             xPercent = (this.translationX  - xOffset) / imageSafeWidth
        }
        // The POI object is updated in place and also returned; with a null POI nothing is stored
        // and null is returned.
        poiInfo?.axisX = xPercent
        poiInfo?.axisY = yPercent
        poiInfo?.isTagLeft = this.isShowLeftView
        return poiInfo
    }

    /**
     * 将当前视图移动到父容器子视图的最上层，保证在拖动过程中不被其他视图遮挡。
     */
    @Deprecated("")
    private fun moveToTopOfParent() {
        val parent = this.parent
        if (parent is ViewGroup) {
            val group = parent
            val childCount = group.childCount
            // A single child is already drawn last.
            if (childCount <= 1) return  //只有自已一个时无需移动
            val index = group.indexOfChild(this)
            //只有自已不在顶层时候 才进行移动
            if (index != childCount - 1) {
                // Removing and re-adding puts this view at the end of the child list, so it is
                // drawn on top.
                group.removeView(this)
                group.addView(this)
                // Removal detaches the view, which cancels the breathing animation in
                // onDetachedFromWindow, so it is restarted here.
                startBreathingAnimation()
            }
        }
    }

    /**
     * 从父容器中移除自身，用于删除标签时的处理。
     */
    private fun removeFromParent() {
       val parent = this.parent
        if (parent is ViewGroup) {
            // After removal the parent is gone, so any call that casts parent to View will throw.
            parent.removeView(this)
        }
    }

    /**
     * 获取屏幕宽度（像素），用于边界计算等逻辑。
     *
     * @return 屏幕宽度像素值
     */
    private fun getScreenWidth(): Int {
        // Uses the current displayMetrics, the same source as getScreenHeight, for the clamping in
        // clampX.
        return resources.displayMetrics.widthPixels
    }

    /**
     * 获取屏幕高度（像素）。
     */
    private fun getScreenHeight(): Int {
        return resources.displayMetrics.heightPixels
    }


}
