/*
 * Handles clicks for a WebActivity, picking the action from the kind given at construction. Kind 0
 * renders the web view to a bitmap and writes it as a JPEG named after the page title into the
 * app's external "collection" folder, with a toast on success or failure. Kind 1 finishes the
 * activity.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import quarovex.hauster.WebActivity;

public final class WebActivityClickListener implements View.OnClickListener {
    public final WebActivity activity;
    public final int kind;

    public WebActivityClickListener(int kind, WebActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Save a snapshot of the page into the "collection" folder
                Bitmap drawingCache = WebActivity.captureBitmap(this.activity, WebActivity.getWebView(this.activity));
                try {
                    // A null title becomes "null.jpg"; a title that escapes the folder makes
                    // resolveInside throw, which lands in the failure toast.
                    FileOutputStream outStr = new FileOutputStream(resolveInside(this.activity.getExternalFilesDir("collection"), new StringBuilder(String.valueOf(WebActivity.getWebView(this.activity).getTitle())).append(".jpg").toString()));
                    drawingCache.compress(Bitmap.CompressFormat.JPEG, 100, outStr);
                    outStr.close();
                    this.activity.showToast("收藏成功！");
                } catch (Exception ex) {
                    this.activity.showToast("截取失败！");
                    ex.printStackTrace();
                } finally {
                    // Recycled in finally so the bitmap is freed whether or not the write
                    // succeeded.
                    drawingCache.recycle();
                }
                WebActivity.getWebView(this.activity).setDrawingCacheEnabled(false);
                WebActivity.getWebView(this.activity).destroyDrawingCache();
                return;
            case 1:
                this.activity.finish();
                return;
            default:
                throw null;
        }
    }

    /**
     * Rejects names whose canonical path falls outside base, e.g. "../a.jpg"; the trailing
     * separator also stops "collection2" passing as "collection". A null base skips the check.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File target = new File(base, name);
        if (base != null) {
            String basePath = base.getCanonicalPath() + File.separator;
            if (!target.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("File name leaves the target folder: " + name);
            }
        }
        return target;
    }
}
