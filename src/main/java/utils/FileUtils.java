package utils;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * File tools
 */
public class FileUtils {
    /**
     * Maps single lowercase characters to ASCII. makeWebSafeName lowercases first, so only
     * lowercase keys are needed. Umlauts become two letters: "ä" -> "ae".
     */
    private static Map characters = new HashMap();
    
    static {
        characters.put("à", "a");
        characters.put("á", "a");
        characters.put("â", "a");
        characters.put("ã", "a");
        characters.put("ä", "ae");
        characters.put("å", "a");
        characters.put("æ", "ae");
        characters.put("ç", "c");
        characters.put("è", "e");
        characters.put("é", "e");
        characters.put("ê", "e");
        characters.put("ë", "e");
        characters.put("ì", "i");
        characters.put("í", "i");
        characters.put("î", "i");
        characters.put("ï", "i");
        characters.put("ñ", "n");
        characters.put("ò", "o");
        characters.put("ó", "o");
        characters.put("ô", "o");
        characters.put("õ", "o");
        characters.put("ö", "oe");
        characters.put("ø", "o");
        characters.put("ù", "u");
        characters.put("ú", "u");
        characters.put("û", "u");
        characters.put("ü", "ue");
        characters.put("ÿ", "y");
        characters.put("ß", "ss");
        characters.put("\u00b5", "mu");
    }

    /**
     * Returns the relative path between 2 files or directories in terms of slashes (/) and ".." path operators
     * without the specification of the root directory.
     * @param source - the source entry
     * @param target - the target entry
     * @return - the relative path
     */
    public static String getRelativePath(File source, File target) {
        // Compares path components from the root up to the first difference i, then climbs once
        // for each remaining source component. Example: source /a/b/c, target directory /a/d gives
        // i = 2, "../../d/", and the trailing slash is removed, giving "../../d". Comparison is
        // case-sensitive.
        StringBuffer result = new StringBuffer();
        String srcPath = getPath(source);
        String destPath = getPath(target);
        String[] srcDir = srcPath.split("/");
        String[] destDir = destPath.split("/");
        int i;
        int length = Math.min(srcDir.length, destDir.length);
        for(i = 0;i < length && srcDir[i].equals(destDir[i]);i++);
        for(int j = i;j < srcDir.length;j++) {
            result.append("../");
        }
        for(int j = i;j < destDir.length;j++) {
            result.append(destDir[j]);
            result.append("/");
        }
        // For the same directory the result is "", and for a file in it just its name.
        if(target.isFile()) result.append(target.getName());
        else if(result.length() > 0) result.deleteCharAt(result.length() - 1);
        return result.toString();
    }

    /**
     * Returns the path of a file or directory including its name.
     * If the input parameter is a file, its name will be ignored.
     * @param f - the file/directory
     * @return - the path in terms of slashes ("/")
     */
    public static String getPath(File f) {
        // Separators are turned into '/' so that split("/") works on every platform.
        StringBuffer temp = new StringBuffer(f.getAbsolutePath());
        for(int i = 0;i < temp.length();i++) {
            if(temp.charAt(i) == File.separatorChar) {
                temp.setCharAt(i, '/');
            }
        }
        // isFile() is false for a path that does not exist, so a missing file is treated as a
        // directory and keeps its name.
        if(f.isFile()) return temp.substring(0, temp.lastIndexOf("/")); // remove the filename in this case
        else return temp.toString();
    }

    /**
     * Makes a File instance from a relative path. Implied file separators should
     * always be "/" whereas the ".." operator may also be used.
     * If a path shall contain a skipped host, a "/" at its beginning may help.
     * @param path - the input path
     * @param filename - the relative path to concatenate
     * @return - the file/directory
     */
    public static File makeFile(File path, String filename) {
        // Each leading ".." drops one trailing component of the start path; a ".." after other
        // components is kept as is. For /a/b/c and "../x/y.png", the components a, b, x and y.png
        // are joined. Extra ".." beyond the start path's depth leave only the remaining parts.
        String[] startPath = getPath(path).split("/");
        String[] filePath = filename.split("/");
        int i;
        for(i = 0;i < filePath.length && filePath[i].equals("..");i++);
        StringBuffer result = new StringBuffer();
        for(int j = 0;j < startPath.length - i;j++) {
            result.append("/");
            result.append(startPath[j]);
        }
        for(int j = i;j < filePath.length;j++) {
            result.append("/");
            result.append(filePath[j]);
        }
        return new File(result.toString());
    }

    /**
     * Reads a text file and returns its content.
     * @param f - the file
     * @return - the text
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static String readTextFile(File f) throws FileNotFoundException, IOException {
        // readLine drops line endings and each line gets "\n" back, so CRLF files come back with
        // LF only and a non-empty file always ends in "\n". FileReader uses the platform default
        // charset.
        StringBuffer result = new StringBuffer();
        FileReader fr = new FileReader(f);
        BufferedReader r = new BufferedReader(fr);
        try {
            String input = r.readLine();
            while(input != null) {
                result.append(input).append("\n");
                input = r.readLine();
            }
        } finally {
            r.close();
            fr.close();
        }
        return result.toString();
    }

    /**
     * Writes a text file.
     * @param f - the file
     * @param text - the text contents
     */
    public static void writeTextFile(File f, String text) throws FileNotFoundException, IOException {
        // Replaces any existing contents and uses the platform default charset.
        FileWriter fw = new FileWriter(f);
        try {
            fw.write(text);
        } finally {
            fw.close();
        }
    }

    /**
     * Copies a file
     * @param source - the source file
     * @param dest - the destination file
     * @throws IOException
     */
    public static void copy(File source, File dest) throws IOException {
        InputStream in = new FileInputStream(source);
        OutputStream out = null;
        try {
            // An existing destination is overwritten.
            out = new FileOutputStream(dest);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            if(out != null) out.close();
        }
    }

    /**
     * Makes a file name name web-safe.
     * @param name - the original file name
     * @return - the web-safe file name
     */
    public static String makeWebSafeName(String name) {
        name = name.toLowerCase();
        StringBuffer temp = new StringBuffer();
        for(int i = 0;i < name.length();i++) {
            // A one-character string is needed because the table keys are Strings.
            String s = name.substring(i, i + 1);
            char c = name.charAt(i);
            String replacement = (String)characters.get(s);
            if(replacement == null) {
                if((c < '0' || c > '9') && // not number
                    (c < 'a' || c > 'z') && // not lower case
                    (c != '.') && // not dot
                    (c <= '\u00ff')) { // not very high
                    temp.append('_');
                } else if(c < '\u00ff') {
                    temp.append(c);
                } else {
                    // skip character
                }
            } else {
                temp.append(replacement);
            }
        }
        return temp.toString();
    }

    /**
     * Loads an image.
     * @param f - the image file
     * @return the image
     * @throws MalformedURLException
     */
    public static Image loadImage(File f) throws MalformedURLException, InterruptedException {
        boolean ready = false;
        // getImage loads in the background. The MediaTracker, which needs a component (hence the
        // Canvas), blocks until loading ends. A failed load still returns the image and throws
        // nothing.
        Image image = Toolkit.getDefaultToolkit().getImage(f.toURL());
        Canvas c = new Canvas();
        MediaTracker mt = new MediaTracker(c);
        mt.addImage(image, 0);
        while(!ready) {
            mt.waitForID(0);
            ready = true;
        }
        return image;
    }
}
