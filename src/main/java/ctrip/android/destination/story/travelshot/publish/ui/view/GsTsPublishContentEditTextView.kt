/*
 * Edit text for publish content that reports every selection change to a listener and lets it turn
 * a delete key into a range selection. When the caret is collapsed and the listener's
 * getTargetRange returns a non-empty range inside the text, the first delete only selects that
 * range, so a second delete removes it as a whole. Touches are kept from the parent scroller until
 * the text has scrolled to its bottom, and onScrollChanged releases them there. Pastes from the
 * context menu are done as plain text.
 */
package ctrip.android.destination.story.travelshot.publish.ui.view

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import android.util.Range
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.widget.EditText
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.widget.EmojiEditText

class GsTsPublishContentEditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : EmojiEditText(context, attrs, defStyleAttr) {

    /**
     * Callback set through onSelectionChangedListener; on a delete key, getTargetRange is asked
     * with the caret offset and returns null when no range should be selected.
     */
    interface SelectionChangedListener {
        fun onSelectionChanged(start: Int, end: Int)
        fun getTargetRange(position: Int): Range<Int>?
    }

    private var layout: Layout? = null
    private var totalPaddingTop = 0
    private var totalPaddingBottom = 0
    private var viewHeight = 0 // 控件的高
    private var layoutHeight = 0 // 布局的高
    var onSelectionChangedListener: SelectionChangedListener? = null
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        onSelectionChangedListener?.onSelectionChanged(selStart, selEnd)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // 选区起点在终点之后时不处理触摸事件
        if (this.selectionStart > this.selectionEnd) {
            return false
        }
        val onTouchEvent = super.onTouchEvent(event)
        // Claims the gesture for this view on every handled touch so an enclosing scroller does
        // not take the drag; onScrollChanged gives it back at the bottom.
        parent.requestDisallowInterceptTouchEvent(true)
        return onTouchEvent
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Caches the text layout height and the view height, which onScrollChanged uses to find
        // the bottom scroll position; viewHeight is the height from the last layout pass.
        layout = getLayout()
        if (layout != null) {
            layoutHeight = layout!!.height
        }
        totalPaddingTop = getTotalPaddingTop()
        totalPaddingBottom = getTotalPaddingBottom()
        viewHeight = this.height
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection {
        // Wraps the keyboard connection so soft-keyboard deletes pass through the range-selection
        // check below.
        return EditTextInputConnection(super.onCreateInputConnection(outAttrs), true, this)
    }

    override fun onScrollChanged(horiz: Int, vert: Int, oldHoriz: Int, oldVert: Int) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert)
        val scrollY = vert
        // Largest vertical scroll: for a layout 800 tall, padding 20 and 20, and a view 300 tall,
        // this is 540; reaching exactly that lets the parent intercept again.
        val realScrollY = layoutHeight + paddingTop + paddingBottom - viewHeight
        if (scrollY == realScrollY) {
            parent.requestDisallowInterceptTouchEvent(false)
        }
    }

    private inner class EditTextInputConnection(target: InputConnection, mutable: Boolean, private val targetEditText: EditText) : InputConnectionWrapper(target, mutable) {
        /**
         * 监听软键盘删除事件，sendKeyEvent 、deleteSurroundingText 两种情况都处理
         */
        override fun sendKeyEvent(event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                val selectionStart = targetEditText.selectionStart
                val selectionEnd = targetEditText.selectionEnd

                // 无选中文本时，若监听返回了目标范围，则先选中该范围而不删除
                if (selectionStart == selectionEnd) {
                    val targetRange = onSelectionChangedListener?.getTargetRange(selectionStart)
                    if (targetRange != null) {
                        val fullRange = Range(0, targetEditText.length())
                        // The range needs lower below upper and both ends within 0..length: for
                        // text of length 10, a range 3..7 is selected, while 7..7 or 3..12 falls
                        // through to a normal delete.
                        if (targetRange.lower < targetRange.upper && fullRange.contains(targetRange.lower) && fullRange.contains(targetRange.upper)) {
                            // 设置光标并包含一个文本范围（拖选样式）
                            targetEditText.setSelection(targetRange.lower, targetRange.upper)
                            return true
                        }
                    }
                }
            }
            return super.sendKeyEvent(event)
        }

        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            if (beforeLength == 1 && afterLength == 0) {
                // A single-character backspace is turned into a down and up DEL key pair so it
                // goes through sendKeyEvent's range check; when the down event selects a range it
                // returns true, and the up event is then sent as well.
                return sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
            }
            if (beforeLength < 0 && afterLength == 0) {
                val selectionStart = targetEditText.selectionStart
                val selectionEnd = targetEditText.selectionEnd
                // beforeLength 为负时先移动光标，再按其绝对值删除
                if (selectionStart == selectionEnd) {
                    // With beforeLength -2 and the caret at 5, the caret moves to 7, and then the
                    // two characters before it, at 5 and 6, are deleted.
                    setSelection(selectionStart - beforeLength, selectionStart - beforeLength)
                    return super.deleteSurroundingText(-beforeLength, afterLength)
                }
            }
            return super.deleteSurroundingText(beforeLength, afterLength)
        }
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        if (id == android.R.id.paste) {
            // Plain-text paste drops styling from the clipboard content, so copied spans do not
            // enter the editor.
            return super.onTextContextMenuItem(android.R.id.pasteAsPlainText)
        }
        return super.onTextContextMenuItem(id)
    }
}
