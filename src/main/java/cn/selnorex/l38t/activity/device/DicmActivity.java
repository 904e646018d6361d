/*
 * Lists the image files CameraUtils finds under the camera's image root, each with a thumbnail and
 * its file name, or shows a placeholder text when there are none.
 */
package cn.selnorex.l38t.activity.device;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.utils.CameraManager;
import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;
import cn.selnorex.oem1.appscameralibrary.CameraUtils;

import java.io.File;
import java.util.List;

/**
 * The album: the pictures the camera screen took, newest first.
 */
public class DicmActivity extends BaseActivity {

    @BindView(R.id.lv_pictures)
    ListView lvPictures;
    @BindView(R.id.tv_no_pictures)
    TextView tvNoPictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dicm);
        setTitle(getString(R.string.album));
    }

    @Override
    protected void onResume() {
        // Reloaded on every resume, so pictures taken while away appear on return.
        super.onResume();
        List<File> pictures = CameraUtils.getAlbumImages(new CameraManager().getImageRootPath());
        tvNoPictures.setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
        // getView is overridden without calling super, so rows are inflated and filled here rather
        // than by ArrayAdapter.
        lvPictures.setAdapter(new ArrayAdapter<File>(this, R.layout.item_picture, pictures) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, and only their image and name are set again.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_picture, parent, false);
                }
                File picture = getItem(position);
                UniversalImageLoaderHelper.displayLocalImage("file://" + picture.getAbsolutePath(), (ImageView) convertView.findViewById(R.id.iv_picture));
                ((TextView) convertView.findViewById(R.id.tv_picture_name)).setText(picture.getName());
                return convertView;
            }
        });
    }
}
