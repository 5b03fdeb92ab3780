package ctrip.android.destination.story.write.adapter;

import ctrip.android.destination.story.write.models.StoryEditModel;

public interface StoryEditListener {
	/**
	 * A video's description is focused or clicked.
	 */
	void onDescriptionAdded(StoryEditModel data);

	/**
	 * An image's description is focused or clicked.
	 * @param data the image's node.
	 */
	void onDescriptionEdited(StoryEditModel data);

	/**
	 * The tags row of the header is clicked.
	 */
	void onTagsClick(StoryEditModel model);

	/**
	 * The location row of the header is clicked.
	 */
	void onLocationClick();

	void onTitleClick();

	void setEditable(boolean editable);
}
