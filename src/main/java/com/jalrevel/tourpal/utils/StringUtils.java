/*
 * Static text helpers that share no state. They read a stream into one string, parse comma-decimal
 * floats and expand placeholder links in ad descriptions. They also Base64-encode strings and PNG
 * bitmaps, check numeric format and parse HTML with the API suited to the running Android version.
 */
package com.jalrevel.tourpal.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class StringUtils {
    /**
     * Reads line by line with the platform default charset and appends '\n' after each line, so
     * line endings become '\n' and non-empty output always ends with one. Returns null on an
     * IOException and leaves closing the stream to the caller.
     */
    public static String getStringData(InputStream inputStream)
    {
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line="";
        StringBuilder text = new StringBuilder();
        String str = null;
        try
        {
            while(( line = buffreader.readLine()) != null)
            {
                text.append(line);
                text.append('\n');
            }
        }
        catch (IOException e)
        {
            return str;
        }
        str = text.toString();

        return str;
    }

    public static float stringToFloat(String str)
    {
        // Accepts either decimal separator, so "3,5" parses as 3.5; other malformed input throws
        // NumberFormatException.
        return Float.parseFloat(str.replace(",", "."));
    }

    /**
     * Acts only when metaData contains "<meta>". Each <a key="K">V</a> maps K to V, the first
     * <p>…</p> gives the phone, every "[K]" in data becomes <a href='V'>K</a>, and "[~]" plus the
     * phone is appended. For example, metaData <meta><a key="site">U</a><p>123</p> with data "See
     * [site]" yields "See <a href='U'>site</a>[~]123". Any exception is printed, and data is
     * returned as changed so far.
     */
    public static String parseAdDescription(String data, String metaData) {
        try {
            HashMap<String, String> metaMap = new HashMap<>();
            String startMeta = new String("<meta>");
            String metaKeyStart = "<a";
            String metaKeyEnd = "</a>";
            String metPhoneStart = "<p>";
            String metaPhoneEnd = "</p>";
            if(metaData.contains(startMeta)) {
                String info = metaData;
                while(true) {
                    int startPos = info.indexOf(metaKeyStart);
                    if(startPos < 0)
                        break;

                    // Each search runs on the remainder of info after the previous </a>, so every
                    // anchor is read exactly once.
                    int endPos = info.indexOf(metaKeyEnd) + metaKeyEnd.length();

                    String metaLink = info.substring(startPos,endPos);

                    String metakey = metaLink.substring(metaLink.indexOf("key=\"") + "key=\"".length(),metaLink.indexOf("\">"));
                    String metaval = metaLink.substring(metaLink.indexOf("\">") + "\">".length(),metaLink.indexOf(metaKeyEnd));
                    metaMap.put(metakey,metaval);

                    info = info.substring(endPos);
                }
                String phone = metaData.substring(metaData.indexOf(metPhoneStart) + metPhoneStart.length(),metaData.indexOf(metaPhoneEnd));
                metaMap.put("phone",phone);

                // HashMap iteration order is unspecified, so keys are substituted in no fixed
                // order, and a repeated key keeps its last value.
                for (Map.Entry<String, String> entry : metaMap.entrySet()) {
                    String key = entry.getKey();
                    String val = entry.getValue();
                    if(!key.equals("phone")) {
                        String link = "<a href='" + val + "'>" + key + "</a>";
                        String keyString = "[" + key + "]";
                        int keyIndex = 0;
                        while(keyIndex >= 0) {
                            keyIndex = data.indexOf(keyString);
                            if(keyIndex >= 0) {
                                data = data.substring(0,keyIndex) + link + data.substring(keyIndex + keyString.length());
                            }
                        }
                    }
                }
                data += "[~]" + phone;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Base64.DEFAULT wraps the output, so the result contains newline characters.
     */
    public static String encodeToBase64(String string) {
        return Base64.encodeToString(string.getBytes(), Base64.DEFAULT);
    }

    public static byte[] decodeBase64(String string) {
        return Base64.decode(string, Base64.DEFAULT);
    }

    public static String encodeToBase64(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        String encoded64 = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
        return encoded64;
    }

    /**
     * Matches the whole string: an optional sign, optional digits and dot, then at least one
     * digit. So "-1.5" and ".5" pass, but "5." and "1,5" do not.
     */
    public static boolean isNumeric(String s) {
        return s.matches("[-+]?\\d*\\.?\\d+");
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

}
