package com.lanrelin.file.down;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.util.StreamUtils;

/**
 * 파일을 브라우저에서 보기로 출력한다.
 */
public class Viewer extends BaseDown {
  private static final Logger log = LoggerFactory.getLogger(Viewer.class);
  
  /**
   * 비디오 재생을 위한 기본 클래스
   * IOS 환경 고려 
   */
  private static class IOSVideoRange {
      private long bgn;
      private long end;
      private long max;
      private long sz;
      
      private String mime;
      private HttpStatus cd;
      
      // 대상 입력 데이터 
      private InputStream is;
      private File file;
      
      /**
       * Range 속성 추출
       * bgn, end, sz, cd 를 추출한다. 
       */
      private void _initRange(HttpServletRequest request, long totalSize) {
          max = totalSize;
          cd = HttpStatus.PARTIAL_CONTENT;
          
          String range = request.getHeader("Range");
          range = (range == null ? "bytes=0-" : range);
          range = range.replaceAll("[^\\d\\-/]", "");
          range = (range.startsWith("-") ? Math.max(max - Long.parseLong(range.substring(1)), 0) + "-" + (max -1) : range);   // 끝에서 N바이트
          range = (range.endsWith("-") ? range + (max -1) : range);
          String[] s_tmp = range.split("-", 2);     // 빈 파일이면 끝이 -1
          
          bgn = Long.parseLong(s_tmp[0]);
          end = Long.parseLong(s_tmp[1]);
          if (end >= max) {
              end = max - 1;
          }
          if (bgn < 0 || bgn > end) {
              cd = HttpStatus.REQUESTED_RANGE_NOT_SATISFIABLE;
              bgn = 0;
              end = -1;
          }
          sz = (end - bgn + 1);
      }
      
      /**
       * IOS HttpServletResponse를 설정한다.
       * @param response
       */
      private void _setResponseHeader(HttpServletResponse response) {
          response.setStatus(cd.value());
          response.setContentType(mime);
          response.setContentLength((int) sz);
          if (cd == HttpStatus.REQUESTED_RANGE_NOT_SATISFIABLE) {
              response.setHeader("Content-Range", String.format("bytes */%d", max));
          } else {
              response.setHeader("Content-Range", String.format("bytes %d-%d/%d", bgn, end, max));
          }
          response.setHeader("Accept-Ranges", "bytes");
      }
      
      /**
       * 생성자 1
       * @param request
       * @param is
       * @throws IOException
       */
      public IOSVideoRange(HttpServletRequest request, InputStream is, long size) throws IOException {
          _initRange(request, size);
          mime = TIKA.detect(is);
          this.is = is;
      }
      
      /**
       * 생성자 2 
       * @param request
       * @param file
       * @throws IOException
       */
      public IOSVideoRange(HttpServletRequest request, File file) throws IOException {
          _initRange(request, file.length());
          this.mime = TIKA.detect(file);
          this.file = file;
      }
      
      /**
       * 클라이언트에 스트림으로 데이터 전송
       * 1. 인풋 스트림 객체가 들어온 경우 _write 메서드 처리를 한다.
       * 2. 파일객체가 들어온 경우 랜덤 스트림으로 처리를 수행한다.
       * @param response
       * @throws IOException
       */
      public void sendStreamTo(HttpServletResponse response) throws IOException {
          _setResponseHeader(response);
          if (sz <= 0) {
              return;
          }
          
          if (is != null) {
              is.skipNBytes(bgn);        // skip()은 버퍼에 남은 만큼만 건너뛸 수 있음
              is.mark((int) sz);
              StreamUtils.copyRange(is, response.getOutputStream(), 0, sz - 1);   // 요청 범위(sz 바이트)만 전송
          } else if (file != null) {
              try(RandomAccessFile randFile = new RandomAccessFile(file, "r");) {
                  randFile.seek(bgn);
                  
                  OutputStream out = response.getOutputStream();
                  int buffSize = 1024 * 8;
                  int tmpSize = (int) sz;
                  byte[] buff = new byte[buffSize];
                  int len = 0;
                  
                  do {
                      int block = tmpSize > buffSize ? buffSize : tmpSize;
                      len = randFile.read(buff, 0, block);
                      if (len < 0) {
                          break;
                      }
                      out.write(buff, 0, len);
                      tmpSize -= block;
                  } while(tmpSize > 0);
                  
                  out.flush();
              }
          }
      }
  }
  
  /**
   * IOS 비디오 재생을 위한 요청 처리
   * @param request
   * @param response
   * @param is
   * @throws NullPointerException
   * @throws IOException
   */
  private static void _IOSVideoView(HttpServletRequest request, HttpServletResponse response, InputStream is, long size) throws NullPointerException, IOException {
      IOSVideoRange range = new IOSVideoRange(request, is, size);
      range.sendStreamTo(response);
  }
  
  /**
   * IOS 비디오 재생을 위한 요청 처리2
   * @param request
   * @param response
   * @param file
   * @throws NullPointerException
   * @throws IOException
   */
  private static void _IOSVideoView(HttpServletRequest request, HttpServletResponse response, File file) throws NullPointerException, IOException {
      IOSVideoRange range = new IOSVideoRange(request, file);
      range.sendStreamTo(response);
  }
  
  /**
   * 파일을 브라우저에 출력한다.
   * @param response
   * @param file
   * @throws NullPointerException
   * @throws IOException
   */
  public static void fromFile(HttpServletRequest request, HttpServletResponse response, File file) throws NullPointerException, IOException {
      boolean isIOSVideo = false;
      
      try(
          InputStream is = new FileInputStream(file);
      ) {
          String mimeType = TIKA.detect(file);
          response.setContentType(mimeType);
          response.setContentLength((int)file.length());
          
          isIOSVideo = (mimeType.startsWith("video") && _isIOS(request));
          if (isIOSVideo) {
              _IOSVideoView(request, response, file);
          } else {
              _down(response, is);
          }
      }
  }
  
  
  /**
   * URL의 객체를 브라우저에 출력한다.
   * @param response
   * @param url - 바이트코드를 읽어들일 url
   * @throws NullPointerException
   * @throws IOException
   */
  public static void fromURL(HttpServletRequest request, HttpServletResponse response, String url) throws NullPointerException, IOException {
      int size = _getSizeOf(url);
      boolean isIOSVideo = false;
      
      try(
          InputStream is = _getInputStreamFromUrl(url);
      ) {
          String mimeType = TIKA.detect(is);
          response.setContentType(mimeType);
          response.setContentLength(size);
          
          isIOSVideo = (mimeType.startsWith("video") && _isIOS(request));
      }
      
      try(
          InputStream is = new BufferedInputStream(_getInputStreamFromUrl(url));   // MIME 탐지 후 mark/reset으로 처음부터 전송
      ) {
          if (isIOSVideo) {
              _IOSVideoView(request, response, is, size);
          } else {
              _down(response, is);
          }
      }
  }
}
