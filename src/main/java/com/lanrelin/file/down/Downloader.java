package com.lanrelin.file.down;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Downloader extends BaseDown {
  private static final Logger log = LoggerFactory.getLogger(Downloader.class);
  
  /**
   * HttpServletResponse를 다운로드 전송에 맞게 기본설정 한다.
   * @param response
   * @param size - 전송할 파일의 크기
   * @param fileName
   */
  private static void _setDownloadResponse(HttpServletResponse response, int size, String fileName) {
    final String refinedName = _refineFileName(fileName);
    final String position = String.format("attachment; filename*=UTF-8''%s;", refinedName); 
    response.setContentLength(size); 
    response.setContentType("application/octet-stream; charset=utf-8"); 
    response.setHeader("Content-Disposition", position);
    response.setHeader("Content-Transfer-Encoding", "binary");
  }
  
  /**
   * 파일을 다운로드 한다.
   * @param response
   * @param file
   * @param fileName
   * @throws NullPointerException
   * @throws IOException
   */
  public static void fromFile(HttpServletRequest request, HttpServletResponse response, File file, String fileName) throws NullPointerException, IOException {
      if (isLowerIOS(request)) {
          // 하위 버전 IOS는 화면보기로 처리
          Viewer.fromFile(request, response, file);
          return;
      }
      
      try (
          FileInputStream fis = new FileInputStream(file);
      ) {
          _setDownloadResponse(response, fis.available(), fileName);
          _down(response, fis);
      }
  }
  
  /**
   * URL로 부터 데이터를 읽어와서 다운로드 시킨다.
   * @param response
   * @param url - 바이트코드를 읽어들일 URL
   * @param fileName - 다운로드되는 파일의 이름
   * @throws NullPointerException
   * @throws IOException
   */
  public static void fromURL(HttpServletRequest request, HttpServletResponse response, String url, String fileName) throws NullPointerException, IOException {
      if (isLowerIOS(request)) {
          // 하위 버전 IOS는 화면보기로 처리
          Viewer.fromURL(request, response, url);
          return;
      }
      
      // 실제 스트림 길이계산
      int size = _getSizeOf(url);
      try(
          InputStream is = _getInputStreamFromUrl(url);
      ) {
          _setDownloadResponse(response, size, fileName);
          _down(response, is);
      }
  }
  
  /**
   * 단순문자 출력(실패처리 등)
   * @param response
   * @param msg
   * @throws IOException
   */
  public static void writeMessage(HttpServletResponse response, String msg) throws IOException {
    try (
      InputStream is = new ByteArrayInputStream(msg.getBytes());
    ) {
      _write(response, is);
    }
  }
}
