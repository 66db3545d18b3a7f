package com.lanrelin.file.upload;

import com.lanrelin.file.Attach;
import com.lanrelin.file.FileType;

import java.text.Normalizer;
import java.util.Random;

import javax.validation.constraints.NotNull;

import org.apache.tika.Tika;
import org.springframework.web.multipart.MultipartFile;

/**
 * 업로드 수행 추상 클래스. 구현체(예: {@link LocalUploader})가 실제 저장을 담당
 */
public abstract class Uploader {

    protected static final Tika TIKA = new Tika();     // MIME Type resolver
    protected static final Random rand = new Random(System.currentTimeMillis());          // 파일명 일부 랜덤 생성

    protected static String _getOriginName(MultipartFile upFile){
        String name = upFile.getOriginalFilename();
        name = name == null || name.isEmpty() ? upFile.getName() : name;
        name = name.trim().replace("\u00A0", " ").replace("\u3000", " ");
        name = name.replaceAll("\\s+", " ");
        name = Normalizer.normalize(name, Normalizer.Form.NFC);     // 원래 이름. 유니코드 정규화.
        return name;
    }

    /**
     * 파일명 뒤 확장자 추가.<br>
     * @param upFile 현재 업로드하려는 파일
     * @param upName upFile 이름
     * @return 확장자 추가된 파일명
     */
    protected static String _addExtension(MultipartFile upFile, String upName){
        final String orgName = _getOriginName(upFile);
        String extension = orgName.replaceAll("^[^.]*$|^.*(?=\\.)", "");
        final String rand2Digit = rand.nextInt(10) + "" + rand.nextInt(10);
        upName = upName == null || upName.isEmpty() ? String.format("%d%s", System.currentTimeMillis(), rand2Digit) : upName;
        upName = upName + (upName.endsWith(extension) ? "" : extension);
        return upName;
    }

    /**
     * 디렉토리 문자열 필터링
     *
     * @param dirString 디렉토리 문자열
     * @return null은 빈 문자열로 처리하고, 필터링을 거친 디렉토리 문자열
     */
    protected static String _refineDir(String dirString) {
        dirString = dirString == null ? "" : dirString;
        dirString = dirString.replaceAll("\\p{Cntrl}", "");
        dirString = dirString.replaceAll("[*?\"<>|]", "");
        dirString = dirString.replaceAll("/+$", "");
        return dirString;
    }

    /**
     * 업로드 실행.<br>
     * 1. Uploader.upload() 호출<br>
     * 2. <b>업로드 설정</b> 시행. mkdirs 시행<br>
     * 3. <b>복사</b>. 겸사겸사 사이즈와 타입 체크<br>
     * 4. 결과를 담은 {@link Attach} 객체 리턴(사이즈 오버, 유형 체크에 걸린 경우 포함)
     * @param upFile       업로드할 MultipartFile 객체
     * @param type         업로드할 파일 유형
     * @param uploadRoot   업로드 시킬 최상위 디렉토리
     * @param addDir       최상위 디렉토리에 더할 디렉토리
     * @param newName (optional) 지정하지 않을 시, 랜덤 처리
     * @return 업로드 결과를 담은 Attach 객체
     */
    @NotNull
    public abstract Attach upload(MultipartFile upFile, FileType type, String uploadRoot, String addDir, String newName);
    @NotNull
    public abstract Attach upload(MultipartFile upFile, FileType type, String uploadRoot, String addDir);

    public static class SizeOverException extends Exception{
        /* 업로드 용량 초과 예외 */
    }
    public static class WrongTypeException extends Exception{
        /* 업로드 허용되지 않는 타입 */
    }
}
