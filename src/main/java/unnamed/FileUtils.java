/*
 * Small file helpers for the playlist code: delete a file, read a whole file as UTF-8 text, write
 * a string to a file, and list the names of regular files in a folder that are not .m3u8
 * playlists. readFile and writeFile swallow errors, returning an empty string or false.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    public static void delete(File file) throws IOException {
        // A missing file is ignored; an existing file that cannot be removed raises IOException.
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    //读取文件内容
    public static String readFile(String path) {
        // Stays empty when the file cannot be opened or read.
        String result = "";
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);

            byte[] buffer = new byte[inputStream.available()]; // 根据流大小创建字节数组buffer
            inputStream.read(buffer); // 读取文件流到buffer数组中
            result = new String(buffer, "utf-8"); // 将buffer数组转换为字符串,并使用utf-8编码格式
        }catch(Exception e){
            e.printStackTrace();  // 输出异常信息
        }finally{
            if(inputStream!=null){
                try {
                    inputStream.close(); // 关闭输入流
                } catch (IOException e) {
                    e.printStackTrace(); // 输出异常信息
                }
            }
        }

        return result;
    }


    // 将内容写入文件
    public static synchronized boolean writeFile(String fileName, String content) {
        // Synchronized on the class, so two writes never interleave. The file is overwritten
        // rather than appended, using the platform default charset.
        boolean result = false;
        // 创建输出流
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName)))) {
            // 写入内容
            writer.write(content);
            result = true;
        } catch (Exception e) {
            // 捕获异常
            result = false;
        }
        return result;
    }


    // 获取指定目录下所有非m3u8文件的文件名列表
    public static List<String> listFilesIn(String directoryPath) {
        // 判断目录路径是否为空
        if (TextUtils.isEmpty(directoryPath)) {
            return null;
        }

        // 判断目录是否存在
        File directory = new File(directoryPath);
        // An empty or missing path gives null, and a path naming a file lists that file's parent
        // folder.
        if (!directory.exists()) {
            return null;
        }

        List<String> fileNames;

        // 判断指定路径是文件夹还是文件
        if (directory.isDirectory()) {
            // 如果是文件夹，则列出所有非m3u8文件的文件名列表
            fileNames = listNonM3u8Files(directory);
        } else {
            // 如果是文件，则获取父目录，列出所有非m3u8文件的文件名列表
            File parentDirectory = directory.getParentFile();
            fileNames = listNonM3u8Files(parentDirectory);
        }

        return fileNames;
    }

    //列出所有非m3u8文件的文件名列表
    public static List<String> listNonM3u8Files(File directory) {
        if(directory == null){
            return null;
        }

        List<String> fileList = new ArrayList<String>();

        File[] files = directory.listFiles();

        int size = files.length;

        // 遍历所有文件
        for (int i = 0; i < size; i ++) {
            File file = files[i];
            // The test is a case-insensitive substring match, so "a.M3U8.bak" is skipped too, and
            // subfolders are never listed.
            if (file.isFile() && !file.getName().toLowerCase().contains(".m3u8")) {

                fileList.add(file.getName()); // 将非m3u8文件的文件名添加到列表中

            }

        }

        return fileList;

    }


}
