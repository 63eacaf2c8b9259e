/*
 * Saves a bitmap as a JPEG and hands it to the system share chooser. shareBitmap writes the image
 * to a file that FileUtils.getDiskCacheDir returns for the fixed name share_image.jpg, so each
 * share overwrites the last image. It then passes that file to shareFile. shareFile builds an
 * ACTION_SEND intent with the file as its stream and adds optional text, title and subject. It
 * takes its context from G.ctxOrNull rather than from the caller. Failures in either method are
 * logged and shown as a failure toast, not thrown.
 */
package com.zenlebex.youjia.ui.webapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zenlebex.timetable.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zenlebex.G;
import zenlebex.ui.Toasts;

public class Share {



    public static void shareBitmap(Context ctx, Bitmap bitmap, String desc, String title)
    {
        FileOutputStream output = null;
        try
        {
            File file = FileUtils.getDiskCacheDir(ctx, "share_image.jpg");
            output = new FileOutputStream(file);

            // Quality 100 is the highest JPEG setting. The image is fully written before shareFile
            // offers the file to other apps.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            shareFile(file, desc, title);
        }
        catch (IOException e)
        {
            Log.e("shareBitmap", e.toString());
            Toasts.showFailure("保存要分享的图片失败");
        }
        finally
        {
            // output is still null when the file lookup or the stream constructor failed, so only
            // a stream that was opened gets closed. A failure to close is only logged.
            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (IOException e)
                {

                    Log.e("shareBitmap", e.toString());
                }
            }
        }
    }


    public static void shareFile(File file,String desc,String title)
    {
        Context context = G.ctxOrNull();

        if (null == context)
        {
            Log.e("doShareFile", "CTX is null");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        // A null or empty desc or title is left out of the intent. A title is sent as both
        // EXTRA_TITLE and EXTRA_SUBJECT, so apps that read either one get it.
        if (!TextUtils.isEmpty(desc))
        {
            intent.putExtra(Intent.EXTRA_TEXT, desc);
        }
        if (!TextUtils.isEmpty(title))
        {
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        Intent chooserIntent = Intent.createChooser(intent, "分享 via");
        // The context from G may not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try
        {
            context.startActivity(chooserIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("doShareFile: ", e.toString());
            Toasts.showFailure("打开分享应用失败");

        }
    }
}
