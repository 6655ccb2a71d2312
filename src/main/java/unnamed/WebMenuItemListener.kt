/*
 * Runs one of three fixed actions chosen by the constructor's action code when the menu item is
 * clicked. Code 0 saves a PNG capture of the web view's parent, code 1 saves the page as a web
 * archive, and code 2 copies the URL through target. Both save actions write into target's
 * "collection" external files directory, naming the file after the page title, and proceed only
 * when collectionFile accepts that name.
 */
package unnamed

import android.graphics.Bitmap
import android.view.MenuItem
import android.view.View
import quarovex.hauster.WebActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class WebMenuItemListener(
        val action:Int,
        val target:WebActivity) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when(action){
            0->{
                val view=target.webView.parent as View
                val bitmap= target.captureView(view)
                try {
                    val path=target.getExternalFilesDir("collection")
                    val file=collectionFile(path,"${target.webView.title}.png")
                            ?: throw IOException("Invalid file name")
                    val fileOutputStream= FileOutputStream(file)
                    bitmap.compress(Bitmap.CompressFormat.PNG,100,fileOutputStream)
                    fileOutputStream.close()
                    target.showToast("保存成功！")
                }catch (e: Exception){
                    e.printStackTrace()
                    target.showToast("保存失败！")
                }finally {
                    // The finally block recycles the bitmap whether or not the write succeeded, so
                    // it must not be used afterwards.
                    bitmap.recycle()
                }
                true
            }
            1->{
                val webView=target.webView
                val path=target.getExternalFilesDir("collection")
                val file=collectionFile(path,"${target.webView.title}.mht")
                // When the name is rejected, no toast is shown, but the click still returns true.
                if (file!=null){
                    webView.saveWebArchive(file.absolutePath)
                    target.showToast("保存成功！")
                }
                true
            }
            2->{
                target.copyUrlToClipboard(target)
                true
            }
            else->throw NullPointerException()
        }
    }

    private fun collectionFile(base: File?, name: String): File? {
        val dir = (base ?: File("")).canonicalFile
        val file = File(base, name)
        // Comparing canonical paths catches separators or ".." in the title; for example, the
        // title "a/b" gives the parent dir/a rather than dir, so the method returns null.
        return if (file.canonicalFile.parentFile == dir) file else null
    }
    
}
