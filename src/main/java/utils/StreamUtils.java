package utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Contains utility methods for reading streams.
 *
 */
public class StreamUtils {
    /**
     * Reads line from the stream until it either gets "\n", "\r" or "\r\n". Note that this method
     * uses a very simple algorithm and should only be used at the beginning of the stream.
     * @param in - the stream
     * @return - the result string, or null at the end of the stream
     * @throws IOException
     */
    public static String readLine(BufferedInputStream in, String charset) throws IOException {
        // The reader may buffer past the line, so the stream is rewound and then skipped by the
        // encoded length of the line. Example: "ab\r\ncd" gives "ab", skips 2 bytes, then consumes
        // \r\n.
        in.mark(Integer.MAX_VALUE);
        BufferedReader r = new BufferedReader(new InputStreamReader(new InputStream() {
            public int read() throws IOException {
                // End of stream is reported once no bytes are available, so reading never waits
                // for data.
                return (in.available() > 0) ? in.read() : -1;
            }
            public int available() throws IOException {
                return in.available();
            }
        }, charset));
        String result = r.readLine();
        r.close();
        in.reset();
        // at the end of the stream there is no line
        if(result == null) return null;
        // The skip assumes re-encoding the line gives back its original byte count.
        in.skip(result.getBytes(charset).length);
        // One line ending is consumed: "\n", "\r" or "\r\n"; any other byte is put back, so in
        // "\n\n" the second byte ends the next, empty line.
        int last = -1;
        for(int i = 0;i < 2;i++) {
            in.mark(2 - i);
            int b = in.read();
            if(i == 0 ? b != (int)'\n' && b != (int)'\r' : last != (int)'\r' || b != (int)'\n') {
                in.reset();
            }
            last = b;
        }
        return result;
    }
    
    /**
     * Reads text from a stream containing at most a maximum number of characters.
     * @param in - the stream
     * @param length - the maximum length (0 for unrestricted)
     * @return - the text
     */
    public static String readText(BufferedInputStream in, int length, String charset) throws IOException {
        in.mark(Integer.MAX_VALUE);
        InputStreamReader r = new InputStreamReader(new InputStream() {
            public int read() throws IOException {
                return (in.available() > 0) ? in.read() : -1;
            }
            public int available() throws IOException {
                return in.available();
            }
        }, charset);
        StringBuffer result = new StringBuffer();
        // length counts UTF-16 chars, not bytes.
        int i = r.read();
        int count = 0;
        while(i != -1 && (length == 0 || count < length)) {
            result.append((char)i);
            count++;
            // do not read beyond the requested length
            if(length == 0 || count < length) i = r.read();
        }
        // The reader may have buffered further, so the stream is rewound and skipped by the
        // encoded size of the text.
        in.reset();
        in.skip(result.toString().getBytes(charset).length);
        return result.toString();
    }
}
