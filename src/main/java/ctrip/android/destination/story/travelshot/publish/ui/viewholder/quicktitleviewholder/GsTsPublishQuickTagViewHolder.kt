/*
 * Drives a quick-input bar and panel under a publishing EditText: a three-column grid of tag items
 * with a full-width header holding group and title views, an emoticon panel, and place, mention,
 * keyboard and collapse buttons. Keyboard visibility is inferred in onGlobalLayout from the
 * window's visible frame. Every visual change goes through updateState, which toggles views for
 * one of four states and reports the state to the action listener. bindConfig must run before the
 * grid lays out, since the span lookup and scroll listener read the adapter it installs. Tag
 * clicks come back through onQuickTagClick, which inserts text at the cursor and logs a trace
 * event.
 */
package ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder

import ctrip.android.destination.story.R

import android.app.Activity
import android.graphics.Rect
import android.text.Editable
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnFocusChangeListener
import android.view.View.OnKeyListener
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.OnScrollListener
import ctrip.android.destination.library.base.alphaHidden
import ctrip.android.destination.library.base.setHidden
import ctrip.android.destination.library.utils.GSSystemUtil
import ctrip.android.destination.library.utils.GSViewUtil
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPublishConfig
import ctrip.android.destination.story.travelshot.util.ScreenHeightUtil
import ctrip.android.destination.story.travelshot.publish.ui.view.GsTsPublishQuickGroupItemView
import ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.adapter.GsTsPublishQuickTagAdapter
import ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.decoration.QuickTagItemDecoration
import ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.listener.QuickTagActionListener
import ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.listener.QuickTagClickListener
import ctrip.android.destination.story.travelshot.publish.ui.viewholder.quicktitleviewholder.listener.QuickTagClickListener.QuickTagType
import ctrip.android.destination.view.story.base.GsTsBaseViewHolder
import ctrip.android.destination.view.util.GsTravelShootPreferencesUtil
import ctrip.android.destination.view.util.TraceUtil
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager
import ctrip.base.ui.emoticonkeyboard.emoticon.ui.EmoticonPackageWidget
import ctrip.base.ui.emoticonkeyboard.kpswitch.KPSwitchFrameLayout
import ctrip.foundation.imm.CtripInputMethodManager
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * Registers itself as the edit text's global layout listener in init; releaseResources removes
 * that listener and any pending posting of run from rootView.
 */
class GsTsPublishQuickTagViewHolder(
    lifecycleOwner: LifecycleOwner,
    rootView: View,
    editText: EditText,
    spaceView: View,
    pageCode: String
) : GsTsBaseViewHolder(lifecycleOwner), ViewTreeObserver.OnGlobalLayoutListener, QuickTagClickListener,
    Runnable {

    private val rootView: View
    private val pageCode: String
    private val spaceView: View
    private val editText: EditText
    private val tagRecycler: RecyclerView
    private val fastButton: TextView
    private val titleText: TextView
    private val poiButton: TextView
    private val atButton: TextView
    private val atGuideImage: ImageView
    private val keyboardButton: TextView
    private val emojiButton: TextView
    private val downLayout: RelativeLayout
    private val switchLayout: KPSwitchFrameLayout
    private val emoticonWidget: EmoticonPackageWidget
    /**
     * Last state passed to updateState; onGlobalLayout and adjustLayoutForKeyboard read it to
     * decide whether a switch is needed.
     */
    private var state: State
    private val screenHeight: Int
    /**
     * Largest keyboard offset recorded; it is overwritten while it is at most screenHeight and
     * stops changing once a larger offset has been stored.
     */
    private var maxHeight = 0
    private var fadeOutView: View? = null
    private var groupConfig: GsTsPublishConfig? = null
    private var titleConfig: GsTsPublishConfig? = null
    private var groupView: GsTsPublishQuickGroupItemView? = null
    private var contentLayout: LinearLayout? = null
    /**
     * Set just before the tag or emoji panel is opened, so the keyboard hide this causes keeps a
     * panel instead of collapsing to NONE, and adjustLayoutForKeyboard skips resizing meanwhile;
     * cleared on every keyboard-hidden layout pass and on focus loss.
     */
    private var isEmojiShowing = false
    private var actionListener: QuickTagActionListener? = null
    /**
     * Limits the at-friend guide to one showing per holder instance, on top of the persisted
     * preference flag.
     */
    private var hasShowGuideImage = false
    fun getActionListener(): QuickTagActionListener? {
        return actionListener
    }

    fun setActionListener(actionListener: QuickTagActionListener?) {
        this.actionListener = actionListener
    }

    /**
     * Called on every layout pass of the edit text's tree and also directly when the edit text
     * gains focus; it does nothing unless the edit text has focus.
     */
    override fun onGlobalLayout() {
        if (!editText.hasFocus()) {
            return
        }
        var offset = 0
        try {
            val r = Rect()
            val activity = editText.context as Activity
            val rootView = activity.window.decorView
            rootView.getWindowVisibleDisplayFrame(r)
            // 计算键盘弹起时的可视高度
            val rootLayoutHeight = rootView.rootView.height
            // offset is the height hidden below the visible frame; e.g. a root height of 2400 with
            // a visible bottom of 1500 gives 900.
            offset = rootLayoutHeight - r.bottom
            // 记录键盘弹起时的最大可视高度
            if (maxHeight <= screenHeight) {
                maxHeight = offset
            }
        } catch (e: Exception) {
            // Any failure, such as a context that is not an Activity, counts as a hidden keyboard.
            offset = 0
        }
        // An offset above screenHeight is taken as the keyboard being up. Otherwise SHOW and EMOJI
        // are left as they are, and only INPUT is changed.
        if (offset > screenHeight) {
            adjustLayoutForKeyboard()
        } else {
            // 键盘收起，根据标志决定是否保持面板
            if (isEmojiShowing && state === State.INPUT) {
                updateState(State.SHOW)
            } else if (state === State.INPUT) {
                updateState(State.NONE)
            }
            // Cleared after any keyboard-hidden pass, so the flag covers only the first hide after
            // a panel button.
            isEmojiShowing = false
        }
    }

    private fun adjustLayoutForKeyboard() {
        // While a panel was just requested the bar is neither resized nor forced back to INPUT,
        // which would override the SHOW or EMOJI state the button set.
        if (isEmojiShowing) {
            return
        }
        // The grid is sized to maxHeight minus screenHeight so the panel can take the keyboard's
        // place; e.g. maxHeight 1000 and screenHeight 200 give 800, and spaceView becomes 800 plus
        // 60dp in pixels. Nothing is resized when the difference is zero or negative or already
        // matches the grid.
        val height = tagRecycler.layoutParams.height
        // 计算键盘实际高度
        val keyboardHeight = maxHeight - screenHeight
        // 如果计算有效的键盘高度且与当前高度不同
        if (keyboardHeight > 0 && height != keyboardHeight) {
            // 设置RecyclerView的高度为计算得到的键盘高度
            tagRecycler.layoutParams.height = keyboardHeight
            // 同步调整spaceView的高度
            spaceView.layoutParams.height = keyboardHeight + GSSystemUtil.getPxFromDp(60f).toInt()
            // 请求布局更新
            spaceView.requestLayout()
        }

        // 如果有标题配置或快速配置，显示输入状态
        if ((groupConfig != null && groupConfig!!.isNotEmpty) || (titleConfig != null && titleConfig!!.isNotEmpty)) {
            // 确保只在必要时更新状态
            if (state !== State.INPUT) {
                // INPUT is entered only when at least one config has content; with no configs the
                // keyboard shows without the bar changing state.
                updateState(State.INPUT)
            }
        }
    }

    /**
     * Runnable side of the holder: fades out fadeOutView when one is set.
     */
    override fun run() {
        if (fadeOutView != null) {
            alphaHidden(fadeOutView!!)
        }
    }

    private fun hideKeyboard() {
        CtripInputMethodManager.hideSoftInput(editText)
    }

    /**
     * Public way to close everything: hides the soft input through the context-taking overload and
     * collapses to NONE.
     */
    fun dismissInput() {
        CtripInputMethodManager.hideSoftInput(editText.context, editText)
        updateState(State.NONE)
    }

    private fun showKeyboardDelayed() {
        // Posted to rootView so the keyboard request runs after the current click handling and
        // state update have finished.
        rootView.post(Runnable {
            // 显示输入法
            CtripInputMethodManager.showSoftInput(editText)
        })
    }

    /**
     * 绑定配置数据
     */
    fun bindConfig(titleConfig: GsTsPublishConfig?, groupConfig: GsTsPublishConfig?) {
        // Both configs are kept for later reads by adjustLayoutForKeyboard, the scroll listener
        // and collectResourceItems.
        this.titleConfig = titleConfig
        this.groupConfig = groupConfig
        // Adapter data: index 0 is the header LinearLayout, then the title config's resource
        // items; the span lookup gives View entries a full row.
        val data: MutableList<Any> = ArrayList()
        // 创建内容布局
        contentLayout = LinearLayout(rootView.context)
        // A new header layout is made on each bind, so a second bind replaces the header rather
        // than appending to it.
        contentLayout!!.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        contentLayout!!.orientation = LinearLayout.VERTICAL

        // 构建分组视图和标题
        setupGroup()
        // Order matters: setupGroup adds the group view to the header before addTitleSection
        // appends the title text, so the group sits above the title.
        addTitleSection(data)
        // Inserted after the items so it ends up first; because of this the list is never empty
        // and the adapter is replaced on each bind.
        data.add(0, contentLayout!!)

        // 设置适配器数据
        if (!data.isEmpty()) {
            val quickReactionAdapter = GsTsPublishQuickTagAdapter(data)
            // The adapter reports tag clicks back to onQuickTagClick.
            quickReactionAdapter.setListener(this)
            tagRecycler.setAdapter(quickReactionAdapter)
        }

        // 收集资源项
        collectResourceItems()
    }

    private fun collectResourceItems() {
        val resourceItems: MutableList<GsTsPublishConfig.GsTsPublishConfigItem> = ArrayList()
        if (groupConfig != null && groupConfig!!.resourceItems != null) {
            resourceItems.addAll(groupConfig!!.resourceItems)
        }
        if (titleConfig != null && titleConfig!!.resourceItems != null) {
            resourceItems.addAll(titleConfig!!.resourceItems)
        }
    }

    /**
     * 设置标题配置
     */
    private fun addTitleSection(data: MutableList<Any>) {
        if (titleConfig != null && titleConfig!!.isNotEmpty) {
            // contentLayout is set by bindConfig before this runs.
            if (contentLayout != null) {
                val titleTextView = TextView(rootView.context)
                titleTextView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                titleTextView.text = titleConfig!!.title
                titleTextView.setPadding(
                    0,
                    titleTextView.rootView.context.resources.getDimensionPixelSize(R.dimen.gs_25pt),
                    0,
                    titleTextView.rootView.context.resources.getDimensionPixelSize(R.dimen.gs_25pt)
                )
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                titleTextView.setTextColor(titleTextView.rootView.context.resources.getColor(R.color.c_131313))
                contentLayout!!.addView(titleTextView)
            }
            // A null resource list still shows the title text but adds no grid items.
            val items =
                if (titleConfig!!.resourceItems == null) emptyList() else titleConfig!!.resourceItems
            data.addAll(items)
        }
    }

    /**
     * 设置分组显示
     */
    private fun setupGroup() {
        if (groupConfig != null && groupConfig!!.isNotEmpty) {
            // The group view is created once and reused across binds; its listener is this holder,
            // so group clicks also reach onQuickTagClick.
            if (groupView == null) {
                groupView = GsTsPublishQuickGroupItemView(rootView.context)
                groupView?.setLayoutParams(
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
                groupView?.listener = this
            }
            if (groupView != null) {
                // resourceItems must be non-null whenever isNotEmpty is true, since the !! throws
                // otherwise.
                groupView!!.setData(groupConfig!!.resourceItems!!)
            }
            // titleText starts with the group title; the scroll listener switches it as the grid
            // scrolls.
            titleText.text = groupConfig!!.title
        }
        // A group view made by an earlier bind is added even when the current group config is
        // empty. It is first taken out of the earlier bind's layout.
        if (groupView != null) {
            (groupView!!.parent as? ViewGroup)?.removeView(groupView)
            contentLayout?.addView(groupView)
        }
    }

    /**
     * 处理标签点击
     */
    override fun onQuickTagClick(item: GsTsPublishConfig.GsTsPublishConfigItem?, type: QuickTagType) {
        if (item == null) {
            return
        }
        // 获取当前光标位置
        val selectionStart = editText.selectionStart
        val content: Editable = editText.text
        val currentLength = content.toString().length
        var textToInsert = item.content
        // Example: with text abc and the cursor at 3, item content xy is inserted on a new line,
        // giving abc, newline, xy; with empty text or the cursor at 0 no newline is added.
        if (currentLength != 0 && selectionStart != 0) { // 如果内容不为空且光标不在开头，添加换行
            textToInsert = "\n" + item.content
        }

        // 在指定位置插入文本并更新光标位置
        content.insert(selectionStart, textToInsert)
        // The cursor moves to just after the inserted text, e.g. 3 plus 3 gives 6 in the example
        // above; a null content counts as length 0.
        val newCursorPosition = selectionStart + (textToInsert?.length ?: 0)
        // 确保不超过最大长度
        val maxLength = 3000
        // Positions past 3000 are clamped to 3000.
        editText.setSelection(if (newCursorPosition > maxLength) maxLength else newCursorPosition)

        // 自动弹出键盘
        if (type !== QuickTagType.QIUCK_TITLE) {
            // Single and group tags return to typing: the keyboard is requested on the next loop
            // and the bar hides; quick-title clicks keep the panel open.
            showKeyboardDelayed()
            updateState(State.NONE)
        }

        // 埋点记录
        val properties: MutableMap<String, String?> = LinkedHashMap()
        // Stays empty for a type not listed below, and the trace is still written with that empty
        // name.
        var eventName = ""

        // 根据类型生成埋点事件
        when (type) {
            QuickTagType.QIUCK_TITLE -> {
                // Quick-title clicks take group or single from the item itself; the other two
                // types fix the value by type.
                properties["fastboardType"] = if (item.isGroupItem) "group" else "single"
                eventName = "c_gs_tripshoot_publishphoto_fastboard"
            }

            QuickTagType.SINGLE -> {
                properties["fastboardType"] = "single"
                eventName = "c_gs_tripshoot_publishphoto_fastboard_singletitle"
            }

            QuickTagType.GROUP -> {
                properties["fastboardType"] = "group"
                eventName = "c_gs_tripshoot_publishphoto_fastboard_grouptitle"
            }

            else -> {
            }
        }
        // 添加通用埋点属性
        properties["fastboardName"] = item.title
        // fastboardName is added whatever the type.
        TraceUtil.write(eventName, properties)
    }

    /**
     * 释放资源
     */
    override fun releaseResources() {
        //移除键盘监听器
        editText.viewTreeObserver.removeOnGlobalLayoutListener(this)
        //移除待执行的回调
        rootView.removeCallbacks(this)
    }

    private fun updateState(state: State) {
        // Each branch sets only the views it cares about; NONE hides just rootView and spaceView,
        // so child views keep the visibility of the previous state until another state sets them.
        when (state) {
            State.EMOJI -> {
                setHidden(rootView, false)
                setHidden(spaceView, false)
                // EMOJI swaps the tag grid for the emoticon widget and offers the keyboard and tag
                // buttons instead of the emoji one.
                setHidden(tagRecycler, true)
                setHidden(fastButton, false)
                setHidden(titleText, true)

                setHidden(poiButton, false)
                setHidden(emojiButton, true)
                setHidden(keyboardButton, false)
                setHidden(emoticonWidget, false)
                showGuideIfNeeded()
            }

            State.SHOW -> {
                setHidden(rootView, false)
                setHidden(spaceView, false)
                setHidden(poiButton, false)
                // SHOW displays the grid and its title with the emoticon widget hidden; the tag
                // button is hidden since the tags are already visible.
                setHidden(titleText, false)
                setHidden(tagRecycler, false)
                setHidden(emojiButton, false)
                setHidden(keyboardButton, false)
                setHidden(fastButton, true)
                setHidden(emoticonWidget, true)
                showGuideIfNeeded()
            }

            State.INPUT -> {
                setHidden(rootView, false)
                // INPUT keeps only the button bar above the keyboard: spaceView, the grid and its
                // title are hidden, and entering it logs two exposure traces.
                setHidden(spaceView, true)
                setHidden(tagRecycler, true)
                setHidden(titleText, true)
                setHidden(poiButton, false)
                setHidden(emojiButton, false)
                setHidden(keyboardButton, true)
                setHidden(fastButton, false)
                showGuideIfNeeded()
                TraceUtil.TraceLog("o_gs_tripshoot_publishphoto_fastboard", null)
                TraceUtil.TraceLog("o_gs_tripshoot_publishphoto_insertplace", null)
            }

            State.NONE -> {
                setHidden(rootView, true)
                setHidden(spaceView, true)
            }
        }
        // The state is stored after the views change, and the listener hears every call, including
        // repeats of the current state.
        this.state = state
        if (actionListener != null) {
            actionListener!!.onStateChanged(state)
        }
    }

    /**
     * 更新tracePageKey
     */
    fun updateTracePage(dyPageCode: String) {
        // Replaces the emoticon widget's trace manager so later emoji traces use the new page
        // code; the pageCode field used by the emoji button trace stays as it was.
        emoticonWidget.setTraceManager(EmoticonKeyboardTraceManager("tripshoot", dyPageCode))
    }

    fun showGuideIfNeeded() {
        val showGuideAtFriends =
            GsTravelShootPreferencesUtil.getInstance().getBoolean("sp_travel_shot_showed_guide_at_friend", false)
        // The guide is shown at most once per instance and never after the preference flag is set,
        // either after the timeout below or by tapping the at button.
        if (hasShowGuideImage || showGuideAtFriends) {
            return
        }
        hasShowGuideImage = true
        setHidden(atGuideImage, false)
        positionGuide()
        // 3秒后隐藏引导图
        atGuideImage.postDelayed({
            // Runs 3000 ms later; only then is the flag persisted, so leaving before that lets the
            // guide show again on a new instance.
            setHidden(atGuideImage, true)
            // 记录用户已看过引导
            GsTravelShootPreferencesUtil.getInstance()
                .putBoolean("sp_travel_shot_showed_guide_at_friend", true)
        }, 3000)
    }

    fun positionGuide() {
        // Delayed 100 ms so the at button and guide image have been laid out and measured before
        // their position and width are read.
        ThreadUtils.getMainHandler().postDelayed(Runnable {
            val location = IntArray(2)
            atButton.getLocationOnScreen(location)

            // 设置图片位置
            val params =
                atGuideImage.layoutParams as RelativeLayout.LayoutParams
            // 根据按钮在屏幕上的位置调整图片的左边距
            params.leftMargin =
                location[0] - atGuideImage.measuredWidth / 2 - 2
            // leftMargin is the button's screen x minus half the guide width minus 2 px; e.g. x
            // 300 and width 120 give 238.
            atGuideImage.layoutParams = params
        }, 100)
    }

    enum class State {
        NONE,  // 隐藏
        INPUT,  // 输入弹出态
        SHOW,  // 显示面板
        EMOJI // 表情输入
    }

    init {
        this.rootView = rootView
        this.pageCode = pageCode
        // Each lookup uses !!, so the layout passed as rootView must contain all these ids.
        tagRecycler = rootView.findViewById<RecyclerView>(R.id.gs_ts_publish_tag_container)!!
        fastButton = rootView.findViewById<TextView>(R.id.gs_ts_publish_fast_tv)!!
        titleText = rootView.findViewById<TextView>(R.id.gs_ts_publish_quick_title)!!
        poiButton = rootView.findViewById<TextView>(R.id.gs_ts_publish_add_poi_text)!!
        atButton = rootView.findViewById<TextView>(R.id.gs_ts_publish_at_tv)!!
        atGuideImage = rootView.findViewById<ImageView>(R.id.gs_ts_at_friend_guide_img)!!
        keyboardButton = rootView.findViewById<TextView>(R.id.gs_ts_publish_keyboard_tv)!!
        emojiButton = rootView.findViewById<TextView>(R.id.gs_ts_publish_emoji_tv)!!
        downLayout = rootView.findViewById<RelativeLayout>(R.id.gs_ts_publish_down_rl)!!
        switchLayout = rootView.findViewById<KPSwitchFrameLayout>(R.id.gs_ts_publish_kps)!!
        emoticonWidget = rootView.findViewById<EmoticonPackageWidget>(R.id.gs_ts_publish_widget_emoticon_package)!!
        state = State.NONE
        this.spaceView = spaceView
        this.editText = editText
        // rootView's context must be an Activity for this cast to succeed.
        val activity = rootView.context as Activity
        screenHeight = ScreenHeightUtil.getScreenHeight(activity)

        // 拦截点击，不做处理
        rootView.findViewById<View>(R.id.ll_input)!!.setOnClickListener { }

        // 设置键盘切换相关配置
        switchLayout.bindEditText(editText)
        emoticonWidget.bindEditText(editText)
        // With no selection, a caret right at the end of a colored span selects the whole span and
        // consumes the key, so the next delete removes the span as one unit.
        emoticonWidget.addBindEditTextOnKeyListener(object : OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // 检查是否是删除键
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        val content: Editable = editText.editableText
                        val cursorStart = editText.selectionStart
                        val cursorEnd = editText.selectionEnd
                        // 如果有选择文本，直接删除选中部分
                        if (cursorStart != cursorEnd) {
                            content.replace(cursorStart, cursorEnd, "")
                            return true
                        }
                        // 光标紧跟带颜色的文字时，先整段选中
                        val spans: Array<ForegroundColorSpan> = content.getSpans(
                            0, content.length, ForegroundColorSpan::class.java
                        )
                        // Example: a colored span over 5 to 9 with the caret at 9 selects 5 to 9;
                        // the next delete press then takes the selection branch. The first span in
                        // the array whose end matches wins.
                        for (span in spans) {
                            // 获取ForegroundColorSpan的起始位置
                            val spanStart = content.getSpanStart(span)
                            // 获取ForegroundColorSpan的结束位置
                            val spanEnd = content.getSpanEnd(span)
                            // 如果删除键是紧接着ForegroundColorSpan的结束位置
                            if (cursorEnd == spanEnd) {
                                // 选中ForegroundColorSpan包括的所有文字
                                editText.setSelection(spanStart, spanEnd)
                                return true // 阻止默认删除行为
                            }
                        }
                    }
                }
                // Returning false lets the edit text handle all other keys and delete presses that
                // match neither case.
                return false // 不处理其他按键事件
            }
        })

        // 初始状态：隐藏面板
        switchLayout.hidePanel()

        // 设置表情键盘的跟踪管理器
        emoticonWidget.setTraceManager(EmoticonKeyboardTraceManager("tripshoot", this.pageCode))

        // 注册全局布局监听器，监听键盘显示/隐藏
        editText.viewTreeObserver.addOnGlobalLayoutListener(this)

        // 编辑框焦点变化监听
        editText.onFocusChangeListener = object : OnFocusChangeListener {
            // Gaining focus checks the keyboard at once instead of waiting for a layout pass;
            // losing focus collapses the bar and clears the panel flag.
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    onGlobalLayout()
                } else {
                    updateState(State.NONE)
                    isEmojiShowing = false
                }
            }
        }

        // 设置RecyclerView的布局管理器
        val layoutManager = GridLayoutManager(rootView.context, 3)
        // Three columns: View entries such as the header take all three, tag items one each. The
        // adapter must be set by bindConfig before the grid lays out.
        layoutManager.setSpanSizeLookup(object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val adapter =
                    tagRecycler.getAdapter() as GsTsPublishQuickTagAdapter?
                return if (adapter!!.getData(position) is View) 3 else 1
            }
        })
        tagRecycler.setLayoutManager(layoutManager)

        // 添加RecyclerView的装饰器
        tagRecycler.addItemDecoration(QuickTagItemDecoration(rootView.context))

        // 【常用语】按钮点击事件监听，用于展开标签面板
        fastButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Clicks within 200 ms of the previous one are ignored.
                if (GSViewUtil.isDoubleClicked(200)) {
                    return
                }
                isEmojiShowing = true // 标记正在显示面板
                // The flag is raised before showPanel hides the keyboard, so the following
                // onGlobalLayout passes leave the SHOW state alone.
                switchLayout.showPanel()
                updateState(State.SHOW)
                // 埋点记录快捷输入点击事件
                TraceUtil.write("c_gs_tripshoot_publishphoto_fastboard_more")
            }
        })

        // RecyclerView滚动监听器，用于更新标题文本
        tagRecycler.addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.getLayoutManager() as GridLayoutManager?
                val index: Int =
                    layoutManager?.findFirstVisibleItemPosition() ?: return
                // The title follows the first visible item: the header view maps to the group
                // title, any tag item to the title config's title; a negative index means nothing
                // is visible.
                if (index < 0) {
                    return
                }
                val adapter = tagRecycler.getAdapter() as GsTsPublishQuickTagAdapter?
                val item = adapter!!.getData(index)

                // 根据当前项类型更新标题文本
                if (item is View) {
                    titleText.text = groupConfig?.title
                } else {
                    titleText.text = titleConfig?.title
                }
            }
        })

        // POI按钮点击事件，用于插入地点
        poiButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // The listener does the actual insertion; the trace is written even without one.
                if (actionListener != null) {
                    actionListener!!.onInsertPoi()
                }
                // 埋点记录插入地点事件
                TraceUtil.write("c_gs_tripshoot_publishphoto_insertplace")
            }
        })

        // @好友按钮点击事件，用于提及好友
        atButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                TraceUtil.write("c_gs_tripshoot_publish_mentionentrance")
                if (actionListener != null) {
                    actionListener!!.onAtFriend()
                }
                // 记录已看过@好友引导，并隐藏引导图
                GsTravelShootPreferencesUtil.getInstance()
                    .putBoolean("sp_travel_shot_showed_guide_at_friend", true)
                setHidden(atGuideImage, true)
            }
        })

        // 收起区域的点击监听器，用于隐藏键盘或面板
        downLayout.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                hideKeyboard()
                // 更新当前状态为NONE，并清除焦点
                updateState(State.NONE)
                // Clearing focus also triggers the focus listener, which sets NONE again and
                // resets the panel flag.
                editText.clearFocus()
            }
        })

        // 表情按钮点击事件，用于显示表情键盘
        emojiButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // 准备表情按钮点击埋点数据
                val properties: MutableMap<String, String?> =
                    HashMap()
                properties["pageId"] = pageCode
                TraceUtil.logTrace("c_gs_tripshoot_emoji_click", properties)
                // 设置标记为显示表情键盘模式
                isEmojiShowing = true
                // The flag is set before the panel opens so the keyboard hide this causes does not
                // drop the EMOJI state.
                updateState(State.EMOJI)
                switchLayout.showPanel()
            }
        })

        // 键盘按钮点击事件，用于显示键盘并保持焦点在EditText
        keyboardButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Hands the switch to the KPSwitch layout bound to the edit text in init; state
                // changes then follow from onGlobalLayout once the keyboard appears.
                switchLayout.showKeyboard(editText)
            }
        })
    }
}
