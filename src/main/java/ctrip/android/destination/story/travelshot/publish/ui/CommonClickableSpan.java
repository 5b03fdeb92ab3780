package ctrip.android.destination.story.travelshot.publish.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A tappable part of a text (the agreement links). The link colour comes from a separate
 * ForegroundColorSpan, so this span draws neither its own colour nor an underline.
 */
public abstract class CommonClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
