/*
 * Lets the user pick an image from the media store, shows it, and colors six labeled panes from
 * the palette extracted from it. The menu action starts the picker with a fixed request code.
 * onActivityResult checks that code, decodes the returned stream into a bitmap and hands it to
 * updateBitmap, which displays it and starts palette generation in the background. When generation
 * finishes, the listener passes the palette to updateViewByPalette, which paints each pane whose
 * swatch exists. The view injector fills the pane and image fields in onCreate, and they must be
 * bound before any of this runs.
 */
package com.zenlebex.youjia.demo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.graphics.Palette;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.zenlebex.timetable.ui.base.BaseActivity;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.util.YoujiaLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 生成颜色并可以可视化的Activity
 */
public class PaletteDemoActivity extends BaseActivity {

    private static final int REQUEST_SELECT_IMAGE_CODE = 0x13;
    TextView mPaneVibrant;
    TextView mPaneVibrantDark;
    TextView mPaneVibrantLight;
    TextView mPaneMuted;
    TextView mPaneMutedDark;
    TextView mPaneMutedLight;
    ImageView mImageView;
    private Bitmap mCurrentBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palette_demo);
        // Must come after setContentView, since the injector finds the panes in the inflated
        // layout.
        ButterKnife.inject(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_palette_demo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean result = true;
        // Any other item falls through to the base class, and its return value is passed on.
        if (id == R.id.action_pick_image) {
            choosePictureFromMediaStore();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void choosePictureFromMediaStore() {
        startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQUEST_SELECT_IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns a result other than RESULT_OK and is ignored here; the base
        // handler still runs below.
        if (requestCode == REQUEST_SELECT_IMAGE_CODE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            YoujiaLog.i("choose picture uri:" + uri + ",resultCode=" + resultCode);
            InputStream input = null;
            try {
                input = mContext.getContentResolver().openInputStream(uri);
                // A stream that cannot be decoded yields a null bitmap, so the current image stays.
                Bitmap bitmap = BitmapFactoryInstrumentation.decodeStream(input);
                if (bitmap != null) {
                    updateBitmap(bitmap);
                }

            } catch (FileNotFoundException e) {
                // A URI that cannot be opened is only logged, and the image shown before stays in
                // place.
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream whether or not decoding succeeded; input
                // stays null if opening failed, hence the check.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateBitmap(Bitmap bitmap) {
        mCurrentBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);

        // Extraction runs off the calling thread, so the panes change some time after the new
        // image appears.
        Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                updateViewByPalette(palette);
            }
        });
    }

    /**
     * 通过{@code palette}更新{@code pane_*}视图显示的颜色
     *
     * @param palette 调色板对象
     */
    final void updateViewByPalette(Palette palette) {
        // Any of the six swatches can be null when the image lacks that kind of color, and its
        // pane then keeps whatever color it had, possibly from an earlier image. The title text
        // color is the swatch's contrasting text color, so each label stays readable on its new
        // background.
        Palette.Swatch swatch;
        swatch = palette.getVibrantSwatch();
        if (swatch != null) {
            mPaneVibrant.setBackgroundColor(swatch.getRgb());
            mPaneVibrant.setTextColor(swatch.getTitleTextColor());
        }
        swatch = palette.getLightVibrantSwatch();
        if (swatch != null) {
            mPaneVibrantLight.setBackgroundColor(swatch.getRgb());
            mPaneVibrantLight.setTextColor(swatch.getTitleTextColor());
        }
        swatch = palette.getDarkVibrantSwatch();
        if (swatch != null) {
            mPaneVibrantDark.setBackgroundColor(swatch.getRgb());
            mPaneVibrantDark.setTextColor(swatch.getTitleTextColor());
        }
        swatch = palette.getMutedSwatch();
        if (swatch != null) {
            mPaneMuted.setBackgroundColor(swatch.getRgb());
            mPaneMuted.setTextColor(swatch.getTitleTextColor());
        }
        swatch = palette.getLightMutedSwatch();
        if (swatch != null) {
            mPaneMutedLight.setBackgroundColor(swatch.getRgb());
            mPaneMutedLight.setTextColor(swatch.getTitleTextColor());
        }
        swatch = palette.getDarkMutedSwatch();
        if (swatch != null) {
            mPaneMutedDark.setBackgroundColor(swatch.getRgb());
            mPaneMutedDark.setTextColor(swatch.getTitleTextColor());
        }
    }


}
