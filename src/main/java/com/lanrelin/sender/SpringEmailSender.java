package com.lanrelin.sender;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ResourceLoader;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * 스프링 프레임워크에서 제공되는 JavaMailSender를 이용한 mail send 유틸 클래스.<br>
 * 읽어들인 Form은 정적 Map에 저장되어 재사용된다.<br>
 * > 수신자별 전송은 병렬 스트림으로 처리됨.
 * */
public class SpringEmailSender {

    private static final Logger log = LoggerFactory.getLogger(SpringEmailSender.class);
    // Form 파일 읽은 후 저장.
    private static final Map<String, String> formMap = new ConcurrentHashMap<>();

    /* 기본 이메일 */
    private static final String defFromMail = "noReplyMail";
    private static final String defFromName = "noName";


    // Dependency Injections
    private JavaMailSender sender;
    private ResourceLoader loader;
    private String from;        // 송신자
    private String fromName;    // 송신자 명


    public SpringEmailSender(JavaMailSender mailSender, ResourceLoader resourceLoader, String from, String fromName) {
        this.sender = mailSender;
        this.loader = resourceLoader;
        this.from = from;
        try {
            if (fromName != null && fromName.matches(".*[\\u0080-\\u00FF].*")) {
                fromName = new String(new String(fromName.getBytes("ISO-8859-1")).getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) { }
        this.fromName = fromName;
    }
    public SpringEmailSender(JavaMailSender mailSender, ResourceLoader resourceLoader, String from) {
        this(mailSender, resourceLoader, from, defFromName);
    }
    public SpringEmailSender(JavaMailSender mailSender, ResourceLoader resourceLoader) {
        this(mailSender, resourceLoader, defFromMail, defFromName);
    }

    /**
     * 지정 경로의 Form 파일을 읽어 저장한다. 이미 읽은 Form은 저장된 것을 사용한다.
     *
     * @param info    formName: 참조할 폼 파일명
     * @return 읽어들인 form (실패 시 빈 문자열)
     */
    private String _loadForm(SendInfo info) {
        return Optional.ofNullable(formMap.computeIfAbsent(info.getFormName(), formName -> {
            log.info("Load new mail form :: " + formName);

            String result = null;      // 실패 시 null: 저장하지 않고 다음에 다시 읽는다
            File formFile = null;
            Stream<String> lines = null;
            try {
                formFile = loader.getResource(formName).getFile();  // 파일 못찾을시 Exception 던짐
                lines = Files.lines(formFile.toPath(), Charset.forName("UTF-8"));
                result = lines.collect(Collectors.joining("\n"));   // 개행으로 합침
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            } finally {
                try { lines.close(); } catch (Exception e) { }
            }
            return result;
        })).orElse("");
    }

    /**
     * <b>로딩된 Form에 대한 설정값 대체</b>
     *
     * @param info 참고할 정보 객체
     * @return 정제된 form
     */
    private String _initForm(SendInfo info) {
        String result = _loadForm(info);
        Map<String, String> map = info.getKeyValMap();
        // key, val 참고해 각 값(String) 대체
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> e : map.entrySet())
                result = result.replace(e.getKey(), e.getValue());
        }
        return result;
    }

    /**
     * `SendInfo`에 담긴 첨부파일 등록
     * @param info 첨부파일 정보를 찾기 위함
     * @param helper 등록할 helper
     */
    private void _setAttache(SendInfo info, MimeMessageHelper helper){
        Optional.ofNullable(info.getAttaches()).orElseGet(ArrayList::new)        // null 처리
                .stream().filter(SendInfo.FileAndName::isPresent)              // 유효성 체크
                .forEachOrdered(f -> {
                    try {
                        helper.addAttachment(f.getName(), f.getFile());
                    } catch (MessagingException e) {
                        log.error(String.format("Attaching file Failed. :: File '%s' as '%s'", f.getFile().getName(), f.getName()), e);
                    }
                });
    }

    /**
     * (병렬)이메일 보내기.
     * @param info 수신자, 제목, 폼, 첨부파일, 치환할 key-val 맵을 담은 정보 객체
     */
    public void sendEmail(SendInfo info) {
        // 메일 전송
        info.getReceivers().parallelStream()
                .filter(to -> to != null && !to.isEmpty())
                .forEach(to -> {
                    try {
                        MimeMessage message = sender.createMimeMessage();
                        MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8"); // Helper(multipart 상태의 파일 첨부 가능 & Html 형식)
                        helper.setFrom(from, fromName);

                        helper.setSubject(info.getSubject());
                        helper.setTo(to);
                        helper.setText(_initForm(info), true); // text, html 여부
                        _setAttache(info, helper);

                        sender.send(message);
                    } catch (Exception e) {
                        log.error(String.format("Sending mail to '%s' Failed!! :: %s", to, e.getMessage()));
                    }
                });
    }
}
