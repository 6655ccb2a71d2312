package app.io;

import java.io.File;

public class RecursiveDeleteFile extends File {

    public RecursiveDeleteFile(File parent, String child) {
        super(parent, child);
    }

    /**
     * Deletes children depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. Individual delete results are ignored, and a directory that can't be
     * listed is only tried itself.
     */
    public static void deleteRecursively(File dir){
        File[]files = dir.listFiles();
        for (File file:files != null ? files : new File[0]){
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
