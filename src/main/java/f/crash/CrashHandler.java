/*
 * Process-wide uncaught exception handler that writes a crash report and then ends the app. init
 * stores the context and log directory and installs this handler, keeping the previous default; it
 * must run before any crash, since both values are used while handling one. On a crash it starts
 * the toast thread, gathers package version and Build fields into a map, adds the full cause
 * chain, and writes every entry, sorted by key, to a timestamped text file before killing the
 * process.
 */
package f.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.io.RecursiveDeleteFile;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Eagerly created shared instance; it handles nothing until init installs it.
     */
    public static CrashHandler instance=new CrashHandler();
    //程序上下文
    public Context context;
    //异常日志保存路径
    public static File logDir=null;
    //系统默认异常处理器
    public Thread.UncaughtExceptionHandler defaultHandler;

    //初始化
    public CrashHandler init(Context context,File logDir ){
        // logDir must not be null, since its path is read right away.
        String absolutePath = logDir.getAbsolutePath();
        this.context = context;
        // Stored in a static field so CrashExitThread can show the path in its toast and later
        // inits replace it for all users.
        CrashHandler.logDir = new File(absolutePath);
        // 获取系统默认的异常处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 把当前处理器设置为Thread的默认异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        return this;
    }

    @Override
    /**
     * 当程序发生未捕获的异常时 由 jvm
     * 调用此方法
     */
    public void uncaughtException(Thread thread, Throwable ex) {

        // For a non-null ex the report is written and the process ends here after a 3000 ms pause;
        // the previous default handler is called only when ex is null, and if there is none the
        // process ends the same way.
        boolean isHandled=false;
        if(ex!=null){
            // The toast thread starts before the report is written, so the message can appear
            // while file work runs on this thread.
            new CrashExitThread(this).start();

            //设备信息
            Map<String,String> infos=new HashMap<String,String>();

            //收集设备以及异常信息
            collectCrashDeviceInfo(infos);

            //保存日志文件
            saveCrashLogToFile(ex, infos);

            isHandled=true;

        }

        //如果系统提供了默认的异常处理器 则交给系统进行处理
        //否则自己进行处理
        if(!isHandled && defaultHandler!=null){
            defaultHandler.uncaughtException(thread, ex);
        }
        else
        {
            //自己进行处理
            try {
                //让当前线程休眠3000ms 保证toast显示完全
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //杀死进程
            Process.killProcess(Process.myPid());
            //退出程序
            System.exit(1);

        }
    }

    @SuppressLint("SimpleDateFormat")
    private String saveCrashLogToFile(Throwable ex, Map<String,String> infos) {
        //获取信息
        StringWriter writer=new StringWriter();
        PrintWriter pWriter=new PrintWriter(writer);
        Throwable cause=ex;
        //循环遍历throwable 获取多种错误信息
        while(cause!=null){
            // Each cause is printed in turn, so a wrapped exception gives the outer trace followed
            // by every nested cause's own trace.
            cause.printStackTrace(pWriter);
            pWriter.append("\r\n");
            cause=cause.getCause();
        }
        pWriter.close();
        String result=writer.toString();
        //把堆栈中 at 前后的空白替换为换行
        result = result.replaceAll("\\sat\\s", "\r\nat ");
        // Because the key ends in a line break, the equals sign and the trace start on the line
        // after it.
        infos.put("Exception：\r\n", result);

        //循环将设备异常信息写入buffer 然后集中打印进文件
        ArrayList<String> keys = new ArrayList<String>(infos.keySet());
        // Keys sort in String order, so the exception entry sits among the uppercase Build field
        // names, before lowercase keys like versionCode, not first or last by itself.
        Collections.sort(keys);//这里先排个序
        StringBuilder sbd = new StringBuilder();
        for (int i = 0, size = keys.size(); i < size; i++) {
            String key = keys.get(i);
            sbd.append(key + "=" + infos.get(key) + "\r\n");
        }
        result = sbd.toString();

        // A missing directory is created with its parents; if that fails nothing is written and
        // the crash goes on without a log.
        boolean logDirReady = logDir.exists() || logDir.mkdirs();
        if (logDirReady) {
            // The name has month, day, hour, minute and second but no year, and the file opens
            // with append false, so a crash with the same stamp overwrites the earlier report.
            String fileName = new SimpleDateFormat("MM-dd-HH-mm-ss").format(new Date());

            File targetFile = new RecursiveDeleteFile(logDir, fileName
                    + ".txt");
            //打印到文本文件
            try {
                BufferedWriter out = null;
                try {
                    // OutputStreamWriter without a charset writes the text in the platform default
                    // encoding.
                    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile, false)));
                    out.write(result);
                } finally {
                    // Closing in finally flushes the buffered text and releases the file even when
                    // write throws; the IOException is then only printed.
                    if (out != null) {
                        out.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return null;
    }

    //收集程序崩溃的设备信息
    private void collectCrashDeviceInfo(Map<String,String> infos){
        // Version name and code are added only when package info is found; if the package lookup
        // fails they are skipped, but the Build fields are still collected.
        try {
            //获取包管理类
            PackageManager pkManager = context.getPackageManager();
            //获取包信息
            PackageInfo pkInfo = pkManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if(pkInfo != null){
                //获取版本名称和版本号

                String versionName = pkInfo.versionName==null?"null":pkInfo.versionName;
                String versionCode = pkInfo.versionCode+"";

                infos.put("versionName", versionName);
                infos.put("versionCode",versionCode);
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //反射获取设备信息
        Field[] fields = Build.class.getDeclaredFields();
        //迭代
        for(Field field :fields){

            try {
                // getDeclaredFields returns non-public fields as well, so access is opened before
                // each read.
                field.setAccessible(true);//设置字段可以操作

                // For a static field the object passed to get is ignored.
                Object value = field.get(Build.class);


                String text=value.toString();
                // Array values are written element by element, replacing the identity string that
                // toString gave.
                if(value.getClass().isArray()){
                    text = Arrays.toString((Object[])value);
                }


                infos.put(field.getName(),text );

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Lets CrashExitThread reach the context set by init; it is null until init has run.
     */
    public static Context getContext(CrashHandler handler){
        return handler.context;

    }
}
