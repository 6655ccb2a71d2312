/*
 * Base Activity that gives subclasses an unchecked typed view lookup, a setter for the status bar
 * color and icon tint, and a toast helper that accepts any value.
 */
package app.ui

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.Toast

open class BaseActivity : Activity() {

    fun <T : View> findView(resId: Int): T {
        val view: View? = findViewById(resId)
        return view as T
    }


    fun setStatusBarStyle(color: Int, dark: Boolean) {
        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // statusBarColor only takes effect while the window draws system bar backgrounds and is
        // not translucent, so both flags are set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        val decorView = window.decorView
        var vis = decorView.systemUiVisibility
        // When dark is true, the light-status-bar bit is set, which makes the status icons dark.
        // When it is false, only that bit is cleared.
        vis = if (dark)
            vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else
            vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        decorView.systemUiVisibility = vis
    }

    fun showToast(msg:Any?){
        if(msg==null){
            // A null message is shown as the text "null".
            showToast("null")
        }else{
            Toast.makeText(this,msg.toString(),Toast.LENGTH_SHORT).show()
        }
    }
}
