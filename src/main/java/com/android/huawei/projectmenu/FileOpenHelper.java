/*
 * Static helpers that read files as byte arrays, text, a byte slice, a cleaned first line or a
 * single byte, and that write strings or bytes to files such as kernel sysfs or debugfs nodes.
 * Most readers first check that the path exists and is readable, and return an empty array or
 * string if it is not. I/O errors are printed and swallowed, not thrown, so callers get partial or
 * empty results instead of exceptions. The methods share no state and can be called in any order.
 * checkProduct uses readFileByChars to map a board node's text to a model name, and getModemType
 * reads a system property.
 */
package com.android.huawei.projectmenu;

import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.util.regex.Pattern;

/**
 * <pre>
 * 在Linux的文件系统中，所有的内容都以文件的形式保存。
 *
 *  读文件的几种方式
 *  1、按字节读
 *  2、按字符读
 *  3、按行读
 *
 *
 * java中按照字节为单位读写文件的类为InputStream/OutputStream
 * java中按照字符为单位读写文件的类为Reader/Writer
 *
 *
 * </pre>
 */

public class FileOpenHelper {
    private static final String TAG = "FileOpenHelper";


    /**
     * 以字节为单位读取文件
     *
     * @param file 所读取文件的名称或者路径
     */
    public static byte[] readFileByBytes(String file) {
        // Reads the whole file in 1024-byte chunks into a growing buffer. If an I/O error happens
        // midway, the bytes gathered so far are still returned.
        File mFile = new File(file);
        //1 先判断文件是否存在,是否可读
        if(mFile.exists() && mFile.canRead()){
            InputStream in = null;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                //2 创建输入流对象，读取字节流
                in = new FileInputStream(file);
                byte[] bufs = new byte[1024];
                int readNum = 0;
                // read returns -1 only at end of stream. A short read writes just readNum bytes,
                // so a 2500-byte file arrives as 1024, 1024 and 452.
                while ((readNum = in.read(bufs, 0, bufs.length)) != -1) {
                    bos.write(bufs,0,readNum);
                }
            } catch (FileNotFoundException e) {    // 文件不存在
                e.printStackTrace();
            } catch (IOException e1){  //读写异常
                e1.printStackTrace();
            }finally {
                if(in !=null){
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            return bos.toByteArray();
        }else{
            return new byte[]{};
        }
    }

    /**
     * 以字节为单位读取文件，只读取一次，最多读取len个字节
     *
     * @param file 所读取文件的名称或者路径
     * @param len  最多读取的字节数
     */
    public static byte[] readFileByBytes(String file, int len) {
        // Makes a single read call, so it may return fewer than len bytes even when the file is
        // longer. len must not be negative, because the array allocation would throw an unchecked
        // exception that is not caught here. With len 0 the result is empty.
        File mFile = new File(file);
        //1 先判断文件是否存在,是否可读
        if(mFile.exists() && mFile.canRead()){
            InputStream in = null;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                //2 创建输入流对象，读取字节流
                in = new FileInputStream(file);
                byte[] bufs = new byte[len];
                int readNum = in.read(bufs, 0, bufs.length);
                if (readNum != -1) {
                    bos.write(bufs,0,readNum);
                }
            } catch (FileNotFoundException e) {    // 文件不存在
                e.printStackTrace();
            } catch (IOException e1){  //读写异常
                e1.printStackTrace();
            }finally {
                if(in !=null){
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            return bos.toByteArray();
        }else{
            return new byte[]{};
        }
    }


    /**
     * 以字符为单位读取文件，常用于读文本，数字等类型的文件
     *
     * @param file 所读取文件的名称或者路径
     */
    public static String readFileByChars(String file) {
        // Decodes with the platform default charset, while readFileFirstLine forces UTF-8.
        // Trailing newlines are kept, which is why checkProduct trims the result.
        File mFile = new File(file);
        //1 先判断文件是否存在,是否可读
        if(mFile.exists() && mFile.canRead()){
            Reader reader = null;
            char[] tempchars = new char[512];
            StringBuilder sb = new StringBuilder();
            try {
                //2 创建输入流字符串对象，读取字符流
                reader = new InputStreamReader(new FileInputStream(file));
                while (true) {
                    int readnum = reader.read(tempchars);
                    if(readnum == -1){
                        break;
                    }
                    sb.append(tempchars, 0, readnum);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
            return sb.toString();
        }else{
            return "";
        }

    }

    /**
     * 以行为单位读取文件，常用于读面向行的格式化文件
     *
     * @param file 所读取文件的名称或者路径
     */
    public static void readFileByLines(String file) {
        // Has no existence or readability check, so a missing file surfaces as an IOException that
        // is printed. Each line goes to standard output, numbered from 1, and nothing is returned.
        File mFile = new File(file);
        BufferedReader reader = null;
        try {
            //2 创建输入流对象，读取字符流
            reader = new BufferedReader(new FileReader(mFile));
            String tempString = null;
            int line = 1;
            while ((tempString = reader.readLine()) != null) {
                System.out.println("line " + line + ": " + tempString);
                line++;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * 随机读取文件内容
     *
     * @param file 所读取文件的名称或者路径
     */
    public static byte[] readFileByRandomAccess(String file, int start, int readlen) {
        File mFile = new File(file);
        //1 先判断文件是否存在,是否可读
        if(mFile.exists() && mFile.canRead()){
            RandomAccessFile randomFile = null;
            byte[] bytes = new byte[]{};
            try {
                randomFile = new RandomAccessFile(file, "r");
                //获得文件长度（字节数）
                long fileLength = randomFile.length();
                // Also covers an empty file. Without this check, fileLength - start would be zero
                // or negative when sizing the array below.
                if(start >=fileLength){
                    return new byte[]{};
                }
                // Clamps the size to the bytes left after start. For example, a 100-byte file with
                // start 90 and readlen 20 yields 10 bytes. A negative start makes seek throw, and
                // the catch turns that into an empty result.
                bytes = new byte[Math.min((int) (fileLength - start), readlen)];
                // 将文件的开始位置移到start位置。
                randomFile.seek(start);
                randomFile.read(bytes, 0, bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
                // Any failure after allocation discards the partly filled array, so callers get an
                // empty one.
                bytes = new byte[]{};
            } finally {
                if (randomFile != null) {
                    try {
                        randomFile.close();
                    } catch (IOException e1) {
                    }
                }
            }
            return bytes;
        }else{
            return new byte[]{};
        }
    }


    /**
     * 读取文件第一行，只保留其中的数字和负号
     *
     * @param file 所读取文件的名称或者路径
     */
    public static String readFileFirstLine(String file) {
        File mFile = new File(file);
        //1 先判断文件是否存在,是否可读
        if(mFile.exists() && mFile.canRead()){
            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();
            try {
                //2 创建输入流对象，读取字符流
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                String s = reader.readLine();
                // An empty file makes readLine return null, which leaves the result empty.
                if (!(s == null)) {
                    // Removes every character that is neither a digit nor a hyphen. A first line
                    // of "temp: -12.5 C" becomes "-125", since the decimal point is dropped too.
                    Pattern p = Pattern.compile("[^\\-\\d]");
                    sb.append(p.matcher(s).replaceAll("").trim());
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                    }
                }
            }
            return sb.toString();
        }else{
            return "";
        }
    }



    /**
     * 读取文件的第一个字节，以十进制字符串返回
     *
     * @param file 所读取文件的名称或者路径
     */
    public static String readFileOneByte(String file) {
        File mFile = new File(file);
        //1 先判断文件是否存在,是否可读
        if(mFile.exists() && mFile.canRead()){
            InputStream in = null;
            // Starts at -1 (all bits set), so a failed open or read returns "-1". That is the same
            // text read() gives for an empty file, while a real byte yields "0" to "255".
            int readNum = 0xFFFFFFFF;
            try {
                //2 创建输入流对象，读取字节流
                in = new FileInputStream(file);
                readNum = in.read();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(in !=null){
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            return readNum+"";
        }else{
            return "";
        }


    }

    /**
     * 写文件 以字符形式
     *
     * @param file      所写文件的名称
     * @param content   所写文件的内容
     * @param whetherapend  是否采用追加的方式，
     */
    public static void writeFileByChar(String file, String content, boolean whetherapend) {
        FileWriter writer= null;
        try {
            // When whetherapend is true, content is added at the end of the existing file; when
            // false, the file is truncated first. The file is created if it is absent and its
            // directory allows it.
            writer = new FileWriter(file, whetherapend);
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 写文件 以字节形式
     *
     * @param file 所写文件的名称
     * @param bytes  所写文件的内容
     * @param whetherapend  是否采用追加的方式，
     */
    public static void writeFileByByte(String file, byte[] bytes, boolean whetherapend) {
        FileOutputStream fout = null;
        try {
            // Uses the same append-or-truncate mode as writeFileByChar, but the bytes are written
            // unchanged, with no charset encoding.
            fout = new FileOutputStream(file, whetherapend);
            fout.write(bytes);
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                }
            }
        }
    }

        /**
         * 写文件 以字节形式
         *
         * @param file 所写文件的名称
         * @param bytes  所写文件的内容
         * @param whetherapend  是否采用追加的方式，
         * @return 写入成功返回true
         */
    public static boolean  writeFileNode(String file, byte[] bytes, boolean whetherapend) {
        // Set to true only after both write and close finish, so a failure in either leaves the
        // result false.
        boolean success = false;
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file, whetherapend);
            fout.write(bytes);
            fout.close();
            success = true ;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                }
            }
        }
        return success ;
    }

    /**
     * Reads a board identifier node and returns the first of ten fixed model names whose "string:"
     * marker the text contains, checked in the order written. A missing or unreadable node gives
     * an empty string and therefore "unknown product".
     */
    public static String checkProduct() {

        String CHECK_PROCUCT_PATH = "/sys/kernel/debug/boardid/common/product/name" ;
        // Trimming strips the trailing newline that readFileByChars keeps, so the logged value is
        // clean. An empty read stays empty and matches none of the checks.
        String content = FileOpenHelper.readFileByChars(CHECK_PROCUCT_PATH).trim();
        Log.d("TAG", "product = " + content);
        if(content.contains("string:C9800D")){
            Log.d("TAG", "C9800D");
            return "C9800D" ;
        }else if(content.contains("string:T9800L")){
            Log.d("TAG", "T9800L");
            return "T9800L" ;
        }else if(content.contains("string:U9800")){
            Log.d("TAG", "U9800");
            return "U9800" ;
        }else if(content.contains("string:U9700L")){
            Log.d("TAG", "U9700L");
            return "U9700L" ;
        }else if(content.contains("string:U9701L")){
            Log.d("TAG", "U9701L");
            return "U9701L" ;
        }else if(content.contains("string:U9900")){
            Log.d("TAG", "U9900");
            return "U9900" ;
        }else if(content.contains("string:T9900")){
            Log.d("TAG", "T9900");
            return "T9900" ;
        }else if(content.contains("string:UEDGE")){
            Log.d("TAG", "UEDGE");
            return "UEDGE" ;
        }else if(content.contains("string:CEDGE")){
            Log.d("TAG", "CEDGE");
            return "CEDGE" ;
        }else if(content.contains("string:TEDGE")){
            Log.d("TAG", "TEDGE");
            return "TEDGE" ;
        }else{
            Log.d("TAG", "unknown product");
            return "unknown product" ;
        }
    }

    public static String getModemType() {
        // Returns "noProp" when the property is unset. trim drops surrounding whitespace from
        // whichever value is returned.
        return SystemProperties.get("ro.modem.type", "noProp").trim();
    }
}
