// Stands in for the host's keyboard/panel switch: the root layout that reports the height it was last measured at.
package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

public interface IKPSRootViewGroup {
    int getLatestHeightMeasureSpec();
}
