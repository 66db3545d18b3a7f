package com.lanrelin.file.down;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tika.Tika;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * InputStream의 데이터를 HttpServletResponse 로 출력한다.
 * @see Downloader, Viewer
 */
public class BaseDown {
  private static final Logger log = LoggerFactory.getLogger(BaseDown.class);
  
  protected static Tika TIKA = new Tika();
  protected static Pattern KOREAN = Pattern.compile("[ㄱ-힣]+");
  
  /**
   * 한글이름의 파일을 처리한다.
   * @param name 한글이 포함된 파일이름
   * @return
   */
  protected static String _refineFileName(String name) {
    name = (name == null ? "no_named_file" : name);
    name = Normalizer.normalize(name, Normalizer.Form.NFC);
    
    String spacer = "(%20| |\\+)+";
    name = name.trim();
    name = name.replaceAll(spacer, " ");
    Matcher m = KOREAN.matcher(name);
    StringBuffer sb = new StringBuffer();
    try {
      while (m.find()) {
        m.appendReplacement(sb, URLEncoder.encode(m.group(), "utf-8"));
      }
      m.appendTail(sb);
    } catch (UnsupportedEncodingException uee) {}
    
    return sb.toString();
  }
  
  /**
   * InputStream 에 들어있는 바이트코드를 HttpServletResponse 를 통해 전송한다.
   * @param response
   * @param is
   * @throws IOException
   */
  protected static void _write(HttpServletResponse response, InputStream is) throws IOException {
    byte[] buff = new byte[8 * 1024];
    int len = -1;
    
    try (
      BufferedOutputStream bos = new BufferedOutputStream(response.getOutputStream());
    ) {
      while ((len = is.read(buff)) != -1) {
        bos.write(buff, 0, len);
      }
      bos.flush();
    }
  }
  
  /**
   * URL로부터 InputStream을 추출한다.
   * @param s_url
   * @return
   * @throws IOException
   */
  protected static InputStream _getInputStreamFromUrl(String s_url) throws IOException {
    URL url = new URL(s_url);
    URLConnection urlConnection = url.openConnection();
    urlConnection.setConnectTimeout(10000);
    urlConnection.setReadTimeout(10000);
    urlConnection.setUseCaches(false);
    
    return urlConnection.getInputStream();
  }
  
  /**
   * URL의 더 정확한 사이즈 추출방법
   * @param url - 파일 URL
   * @return
   * @throws IOException 
   */
  protected static int _getSizeOf(String url) throws IOException {
      int size = 0;
      try(
          InputStream is = _getInputStreamFromUrl(url);
      ) {
          byte[] buff = new byte[1024];
          int len = -1;
          while ((len = is.read(buff)) != -1) {
              size += len;
          }
      }
      return size;
  }
  
  /**
   * IOS 기기접속 확인
   * @param request
   * @return
   */
  protected static boolean _isIOS(HttpServletRequest request) {
    String ua = request.getHeader("User-Agent");
    ua = (ua == null ? "" : ua.toLowerCase());
    return ua.contains("mac os") || ua.contains("iphone") || ua.contains("ipad");
  }
  
  /**
   * 13버전 미만의 ios인지 확인
   * @param request
   * @return
   */
  public static boolean isLowerIOS(HttpServletRequest request) {
      String ua = request.getHeader("User-Agent");
      ua = (ua == null ? "" : ua.toLowerCase());
      boolean result = false;
      
      if (_isIOS(request)) {
          String version = ua.replaceAll(".*version/([\\d]+).+","$1");
          try {
              int i_version = Integer.parseInt(version);
              result = (i_version <= 12);
          } catch (NumberFormatException e) {
              result = false;
          }
      }
      
      return result;
  }
  
  /**
   * HttpServletResponse를 이용해서 Client 로 파일을 전송한다.
   * @param response
   * @param is
   * @throws IOException
   */
  protected static void _down(HttpServletResponse response, InputStream is) throws IOException {
    try (
      BufferedInputStream bis = new BufferedInputStream(is);
    ) {
      _write(response, bis);
    } 
  }
}
