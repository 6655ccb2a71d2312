/*
 * Copies the app's fixed download link to the clipboard as plain text, then confirms the copy with
 * a toast through MainActivity.showToast.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import quarovex.hauster.MainActivity

class CopyLinkListener(private val activity: MainActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val cmb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        val link = "https://www.coolapk.com/apk/org.example.hauster"
        cmb.primaryClip = ClipData.newPlainText("Label",link)
        activity.showToast("已复制下载链接")
    }
}
