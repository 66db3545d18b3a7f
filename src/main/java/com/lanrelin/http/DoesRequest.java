package com.lanrelin.http;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * HttpServletRequest를 감싸 요청 관련 기능을 제공한다. request가 없으면 기본값을 반환한다.
 */
@Component
public class DoesRequest {

    @Autowired
    private HttpServletRequest request;

    public DoesRequest(HttpServletRequest request) {
        // === 00. Initiate basic property
        this.request = request;
    }

    // === 0. Context Related

    public HttpSession getSession() {
        return request != null ? request.getSession() : null;
    }

    public String getHeader(String header) {
        return request != null ? request.getHeader(header) : "";
    }

    public String getParameter(String key) {
        return request != null ? request.getParameter(key) : "";
    }

    public String[] getParameterValues(String key) {
        return request != null ? request.getParameterValues(key) : null;
    }

    public String getServerName() {
        return request != null ? request.getServerName() : "";
    }

    public Object getAttribute(String name) {
        return request != null ? request.getAttribute(name) : null;
    }

    public void setAttribute(String key, Object value) {
        if(request != null) request.setAttribute(key, value);
    }

    /**
     * 현재 요청 URI
     *
     * @return 현재 요청 URI 리턴. forward된 경우 원래 요청 URI를 리턴한다.
     */
    public String getRequestUri() {
        if (null == request)
            return "";

        // > forward된 경우 원래 요청 URI
        String result = (String) request.getAttribute("javax.servlet.forward.request_uri");
        // > forward되지 않은 경우 현재 요청 URI
        if (result == null)
            result = request.getRequestURI();
        return result == null ? "" : result;
    }

    public String getCookieValue(String cookieName) {
        if (null == request)
            return "";
        if (null == cookieName)
            return "";
        Cookie[] cookies = request.getCookies();
        if (cookies == null)
            return "";
        return Arrays.stream(cookies).filter(c -> cookieName.equals(c.getName())).map(Cookie::getValue).findFirst().orElse("");

    }


    // === 1. IP related

    // IP를 구하기 위한 과정에서 접근해보는 헤더 종류
    private static
    final List<String> ipHeader = Arrays.asList("X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "HTTP_CLIENT_IP", "HTTP_X_FORWARDED_FOR", "HTTP_X_FORWARDED", "HTTP_X_CLUSTER_CLIENT_IP", "HTTP_CLIENT_IP", "HTTP_FORWARDED_FOR", "HTTP_FORWARDED", "HTTP_VIA");

    private <T> T _ipProc(Predicate<String> filter, Function<String, T> map, T defVal) {
        if (request == null)
            return defVal;
        // request 헤더 및 getRemoteAddr()을 통해 ip 문자열 찾기. 헤더는 내부망 프록시를 거친 요청일 때만 읽는다.
        Stream<String> headerStream = _isProxy(request.getRemoteAddr()) ? ipHeader.stream().map(request::getHeader) : Stream.empty();
        Stream<String> remoteAddrStream = Stream.of(request.getRemoteAddr());
        // filter, map
        return Stream.concat(headerStream, remoteAddrStream).filter(s -> s != null && !s.isEmpty()).filter(filter).map(map).findFirst().orElse(defVal);
    }

    // 내부망(loopback, 사설, link-local) 주소인지. 외부 클라이언트가 직접 보낸 헤더는 위조될 수 있다.
    private static boolean _isProxy(String addr) {
        if (addr == null || addr.isEmpty())
            return false;
        try {
            InetAddress a = InetAddress.getByName(addr);
            return a.isLoopbackAddress() || a.isSiteLocalAddress() || a.isLinkLocalAddress();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 현재 접속에 대한 최상단 IP를 리턴.
     *
     * @return 최상단 IP를 리턴. proxy 및 gateway ip를 배제한 클라이언트 IP를 리턴한다.
     */
    public String getIp() {
        return _ipProc(ip -> ip != null && !ip.isEmpty(), // IP filtering
                ip -> ip.replaceAll(",.+", ""),  // 첫 번째 ip만 남김
                ""  // 디폴트 값
        );
    }

    /**
     * 현재 접속에 대한 ip가 특정 문자열을 포함하는지 체크
     *
     * @param ipToFind 확인하고 싶은 문자열
     * @return 문자열 포함하는 경우 or 아닌 경우
     */
    public boolean hasIp(String ipToFind) {
        return null != ipToFind && _ipProc(ip -> ip.contains(ipToFind),// IP filtering
                ip -> true,  // 찾은 경우 true
                false  // 디폴트 값
        );
    }


    // === 2. Response

    /**
     * Alert 응답 전송. 기본 200 응답.
     *
     * @param message 전송할 메세지
     * @param location 전송 후 이동할 위치(:BACK, :ROOT, :RELOAD 지원)
     * @return 생성한 응답 객체
     */
    public static ResponseEntity alert(String message, String location){
        return alert(message, location, HttpStatus.OK);
    }

    /**
     * Alert 응답 전송
     * @param message 전송할 메세지
     * @param location 전송 후 이동할 위치(:BACK, :ROOT, :RELOAD 지원)
     * @param status 전송할 응답 상태 코드
     * @return 생성한 응답 객체
     */
    public static ResponseEntity alert(String message, String location, HttpStatus status){
        StringBuffer sb = new StringBuffer();
        boolean hasMsg = message != null && !message.isEmpty();
        boolean hasUrl = location != null && !location.isEmpty();

        if(hasMsg || hasUrl){
            sb.append("<script>\n");
            if(hasMsg)
                sb.append(String.format("\ttop.alert(\"%s\");\n", _escapeJs(message)));
            if(":BACK".equals(location)) {
                sb.append("\thistory.back();\n");
            }
            else if(":ROOT".equals(location)){
                sb.append("\ttop.location.href = '/';\n");
            }
            else if(":RELOAD".equals(location)){
                sb.append("\tlocation.reload();\n");
            }
            else if(hasUrl) {
                sb.append(String.format("\tlocation.href = \"%s\";\n", _escapeJs(location)));
            }
            sb.append("</script>");
        }

        return ResponseEntity
                .status(status)
                .header("Content-Type", "text/html; charset=UTF-8")
                .body(sb.toString());
    }

    // 스크립트 내 문자열 리터럴로 안전하게 넣기 위한 escape
    private static String _escapeJs(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // === 3. setter, getter

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }
}
