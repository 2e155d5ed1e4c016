/*
 * Fetches web pages over HttpURLConnection and guesses text encodings. The gotoUrl and gotoUrl2
 * variants return either the first line of a response, a whole page re-decoded in a detected
 * charset, or a cleaned line that matches a pattern. The other methods inspect the leading bytes
 * of a file or response to name its encoding. Reading goes through DataInputStream.readLine, which
 * turns each byte into one char. For that reason the decoding methods rebuild the raw bytes with
 * "iso8859_1" before applying the real charset.
 */
package com.comm.util.http;

import com.comm.util.tools.Logs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtil {

    /**
     * Returns only the first line of the response, without its terminator, or "" when the body is
     * empty; the connect timeout is 15 seconds.
     */
    public static String gotoUrl2(String url) throws Exception{
        String res = "";
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection)u.openConnection();
        conn.setConnectTimeout(15000);
        DataInputStream d = new DataInputStream(conn.getInputStream());
        String line = null;
        while((line = d.readLine()) != null){
            res = line;
            break;
        }

        d.close();
        return res;
    }

    public static String gotoUrl(String url) throws Exception{
        BytesEncodingDetect s = new BytesEncodingDetect();
        // The int from detectEncoding indexes nicename to give the charset name. The page is then
        // requested a second time below to read its text.
        int lang=s.detectEncoding(new URL(url));
        String code = BytesEncodingDetect.nicename[lang];

        Logs.p("code: "+code);

        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection)u.openConnection();
        conn.setConnectTimeout(15000);
        InputStream s2 = conn.getInputStream();
        DataInputStream d = new DataInputStream(s2);

        StringBuffer ret = new StringBuffer();
        String line = null;
        while((line = d.readLine()) != null){
            // getBytes("iso8859_1") restores the raw bytes that readLine stored as chars, and the
            // detected charset decodes them. Lines are joined with "<br/>" instead of newlines.
            ret.append(new String(line.getBytes("iso8859_1"), code));
            ret.append("<br/>");
        }

        d.close();
        s2.close();

        String res = ret.toString();
        Logs.p("res.length: "+res.length());
        Logs.p("res: "+res);
        return ret.toString();
    }
    /**
     *
     * @param url
     * @param isPost 是否为post方式，true为post ，默认为get
     * @param encodeString	//编码方式：GBK或UTF-8
     * @param condtion	//条件
     * @return
     * @throws Exception
     */
    public static String gotoUrl2(String url, boolean isPost, String encodeString, String condtion) throws Exception{
        String res = null;
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection)u.openConnection();
        conn.setConnectTimeout(15000);
        if(isPost){
            conn.setRequestMethod("POST");
        }
        DataInputStream d = new DataInputStream(conn.getInputStream());
        int avilableLines = d.available();

        String line = null;
        String line2;
        Pattern pattern = Pattern.compile(condtion);


        while((line = d.readLine()) != null){
            if(line!=null){
                line2 = new String(line.getBytes("iso8859_1"), encodeString);
                Matcher m = pattern.matcher(line2);
                // Keeps the first decoded line that contains a match for condtion (find, not a
                // full match) and stops reading; with no match the method returns null.
                if(m.find()){
                    res = line2;
                    break;
                }
            }
        }

        d.close();
        if(res == null){
            return null;
        }

        // Example: "<td>: abc ;</td>" becomes ": abc ;" once tags are removed, and the edge trims
        // leave "abc". \W uses Java's default ASCII word class, so Chinese characters at either
        // end are trimmed too.
        res = res.replaceAll("<[^>]*>", "");
        res = res.replace("v_____:", "");
        res = res.replaceAll("^[\\W]+","");
        res = res.replaceAll("[\\W]+$","");
        return res;
    }

    /**
     * @param url
     * @param isPost
     */
    public static void gotoUrl(String url, boolean isPost){


        try{
            // getInputStream sends the request and the response is discarded. Every exception is
            // ignored, so the caller gets no sign of failure.
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)u.openConnection();
            if(isPost){
                conn.setRequestMethod("POST");
            }
            DataInputStream d = new DataInputStream(conn.getInputStream());

            d.close();
        }catch(Exception e){

        }

    }


    /**
     * 判断文本格式
     * @param fileName
     * @return
     * @throws Exception
     */
    public static String getCodeString(String fileName) throws Exception{
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(fileName));

        // The first two bytes are joined big-endian: EF then BB gives 0xEFBB and so "UTF-8". An
        // empty file reads -1 twice, giving -257, which falls to "GBK" like any file without one
        // of these marks.
        int c1 = (is.read() << 8) + is.read();
        String res = null;

        switch (c1) {
            case 0xfffe:
                res = "Unicode";
                break;
            case 0xfeff:
                res = "UTF-16BE";
                break;
            case 0xefbb:
                res = "UTF-8";
                break;
            default:
                res = "GBK";
        }
        return res;
    }

    public static String getCodeStringFromUrl(String url) throws Exception{
        try{
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)u.openConnection();
            conn.setConnectTimeout(15000);
            InputStream is = conn.getInputStream();

            // Runs the same two-byte check on the response body; any exception, including a failed
            // connection, also yields "GBK".
            int c1 = (is.read() << 8) + is.read();
            String res = null;

            switch (c1) {
                case 0xfffe:
                    res = "Unicode";
                    break;
                case 0xfeff:
                    res = "UTF-16BE";
                    break;
                case 0xefbb:
                    res = "UTF-8";
                    break;
                default:
                    res = "GBK";
            }

            is.close();
            Logs.p("code: "+res);
            return res;
        }catch(Exception e){
            Logs.p(e);
            return "GBK";
        }
    }

    public static String getFileEncode(String url){
        String charSet = "";
        try{
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)u.openConnection();
            conn.setConnectTimeout(15000);
            InputStream is = conn.getInputStream();

            byte[] header = new byte[3];
            // Reads at most three bytes, and any byte not filled stays 0. A short body therefore
            // matches only the two-byte marks or ends as "ANSI", and any exception leaves charSet
            // as "".
            int read = is.read(header);
            is.close();

            if (header[0] == (byte) 0xEF && header[1] == (byte) 0xBB
                    && header[2] == (byte) 0xBF) {
                charSet = "UTF-8";
            } else if (header[0] == (byte) 0xFF && header[1] == (byte) 0xFE) {
                charSet = "Unicode";
            } else if (header[0] == (byte) 0xFE && header[1] == (byte) 0xFF) {
                charSet = "Unicode big endian";
            } else {
                charSet = "ANSI";
            }

            is.close();
            Logs.p("charSet: "+charSet);
        }catch(Exception e){
            Logs.p(e);
        }

        return charSet;
    }

}
