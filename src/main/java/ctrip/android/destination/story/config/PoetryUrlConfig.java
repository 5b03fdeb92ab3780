/*
 * Builds a hybrid page link for a poetry id, choosing one of two URL templates from a saved
 * preference flag.
 */
package ctrip.android.destination.story.config;

import ctrip.android.destination.sender.destination.help.PreferencesHelper;
import ctrip.base.component.CtripBaseApplication;

public class PoetryUrlConfig {
    public static String POETRY_SUBMIT_URL = "ctrip://wireless/h5?page=index.html#detail/%d.html&editFromAndroid=1&fromPage=WriteTravelPage&path=destination/posts";
    public static String POETRY_EDIT_URL = "ctrip://wireless/h5?page=index.html#detail/%d.html&editFromAndroid=1&path=destination/posts";

    public static String buildPoetryUrl(long poetryId){
        // When the flag has never been saved it reads as true, so the submit template is used. For
        // id 42, "%d" yields "detail/42.html", followed by fromPage=WriteTravelPage.
        boolean isB = PreferencesHelper.getInstance(CtripBaseApplication.getInstance().getApplicationContext()).getBoolean("AB_POETRY_IS_SUBMIT",true);
        if(isB){
            return String.format(POETRY_SUBMIT_URL,poetryId);
        }
        return String.format(POETRY_EDIT_URL,poetryId);
    }
}
