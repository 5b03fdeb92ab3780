package ctrip.android.destination.story.write.adapter;

import ctrip.android.destination.story.write.models.StoryEditModel;

public interface StoryEditListener {
	/**
	 * 向 StoryEdit 中添加数据源。
	 */
	void onItemAdded(StoryEditModel data);

	/**
	 * 由 StoryEdit 中删除 实体数据。
	 * @param data 删除的数据实体。
	 */
	void onItemRemoved(StoryEditModel data);

	/**
	 * 由 StoryEdit 中替换 实体数据。
	 */
	void onItemChanged(StoryEditModel model);

	/**
	 * 实体数据变更。此处无新增，无删除，无替换。
	 * 但实体数据被修改。
	 */
	void onRefresh();

	void onDataReset();

	void setEditable(boolean editable);
}
