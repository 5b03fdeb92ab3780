package ctrip.android.destination.story.travelshot.base;

/**
 * What a presenter of the travel shot screens may ask of its screen besides its context: end a
 * loading state, or show an error.
 */
public interface GsBaseView {

    void dismissLoading();

    void showError(String error);
}
