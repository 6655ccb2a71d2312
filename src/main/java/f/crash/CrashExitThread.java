/*
 * Thread started by the crash handler that shows a long toast saying a crash happened and logs are
 * being saved to the log directory, and then ends the process.
 */
package f.crash;

import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

public class CrashExitThread extends Thread {
    public final CrashHandler handler;
    public CrashExitThread(CrashHandler handler){
        this.handler=handler;
    }

    @Override
    public void run(){
        // Toast needs a Looper on the thread that shows it, and this new thread has none until
        // prepare is called.
        Looper.prepare();//准备 轮循器
        Toast.makeText(CrashHandler.getContext(handler),"出现闪退了正在把日志保存到"+CrashHandler.logDir+"目录下",Toast.LENGTH_LONG).show();
        //开始消息轮询
        Looper.loop();

        try {
            //让当前线程休眠1500ms 保证toast显示完全
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //杀死进程
        Process.killProcess(Process.myPid());
        System.exit(1);
    }
}
