/*
 * Lists the device's albums and returns the one the user taps to the caller. onCreate builds the
 * list from MediaStoreQuery.queryAlbums and shows it through AlbumAdapter. A row tap puts that
 * row's AlbumInfo into the result with RESULT_OK and closes the screen. Cancel closes without
 * setting a result.
 */
package ctrip.android.destination.story.select;
import ctrip.android.destination.story.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.story.select.query.MediaStoreQuery;
import ctrip.android.destination.story.select.view.AlbumAdapter;
import ctrip.android.destination.story.write.tmpModel.AlbumInfo;

import java.util.LinkedList;

public class ImageAlbumSelectActivity extends CtripBaseActivity {
    private ListView albumListView;
    private TextView cancelView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_activity_image_albums);
        albumListView = (ListView) findViewById(R.id.imageAlbumListView);
        cancelView = (TextView) findViewById(R.id.imageAlumbCancel);

        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list is backed by AlbumAdapter over the queried albums, so the row item is
                // cast to AlbumInfo.
                AlbumInfo item = (AlbumInfo) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                // MultiSelectImageActivity reads the album back from its result intent under this
                // same key.
                bundle.putSerializable("MEDIA_CAMERA_FOULDER_BACK_CONTENT", item);
                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                ImageAlbumSelectActivity.this.setResult(RESULT_OK, mIntent);
                finish();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No setResult is called here, so the result stays canceled, and the caller
                // ignores any result that is not OK.
                ImageAlbumSelectActivity.this.finish();
            }
        });
        LinkedList<AlbumInfo> lAlbumInfos = MediaStoreQuery.queryAlbums(ImageAlbumSelectActivity.this);
        AlbumAdapter adapter = new AlbumAdapter(this, lAlbumInfos);

        albumListView.setAdapter(adapter);
    }


}
