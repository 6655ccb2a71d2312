package app.io;

import java.io.File;

public class RecursiveDeleteFile extends File {

    public RecursiveDeleteFile(File parent, String child) {
        super(parent, child);
    }

    /**
     * Deletes children depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. Individual delete results are ignored.
     */
    public static void deleteRecursively(File dir){
        File[]files = dir.listFiles();
        for (File file:files){
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                //文件夹递归删除
                deleteRecursively(file);
            }
        }
        dir.delete();
    }

    /**
     * A directory is emptied and then removed. A path that does not exist returns true, since only
     * existence is checked.
     */
    @Override
    public boolean delete() {
        // 删除文件夹
        if (isDirectory()) {
            deleteRecursively(this);
        } else if (isFile()) {
            return super.delete();
        }
        return !exists();
    }


}
