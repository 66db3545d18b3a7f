package com.lanrelin.file.upload;

import com.lanrelin.exception.validation.ValidExceptionBack;
import com.lanrelin.file.Attach;
import com.lanrelin.file.FileType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 로컬 파일시스템에 업로드하는 업로더 클래스<br>
 * 1. LocalUploader.upload() 호출<br>
 * 2. 업로드 설정 시행. mkdirs 시행<br>
 * 3. FileCopyUtils로 복사. 겸사겸사 사이즈와 타입 체크<br>
 * 4. 결과를 담은 Attach 객체 리턴(사이즈 오버, 유형 체크에 걸린 경우 포함)
 */
public class LocalUploader extends Uploader {

    /**
     * java.io.File로 디렉토리를 생성하는 정적 함수. 클래스 내부에서만 사용<br>
     *
     * @param upDir 업로드할 디렉토리명
     */
    protected static void _mkdirs(String upDir) {
        upDir = _refineDir(upDir);      // 디렉토리 접근 오류 우려로 인한 이중 체크
        try {
            File dir = new File(upDir);
            dir.mkdirs();
        } catch (Exception e) {         // 디렉토리 생성 실패는 무시
        }
    }

    @Override
    public Attach upload(MultipartFile upFile, FileType type, String uploadRoot, String addDir, String newName) throws ValidExceptionBack {
        return toLocal(upFile, type, uploadRoot, addDir, newName);
    }
    @Override
    public Attach upload(MultipartFile upFile, FileType type, String uploadRoot, String addDir) throws ValidExceptionBack {
        return toLocal(upFile, type, uploadRoot, addDir, null);
    }

    /**
     * 하드디스크에 저장.
     *
     * @param upFile       업로드할 MultipartFile 객체
     * @param type         업로드할 파일 유형
     * @param uploadRoot   업로드 시킬 디스크 최상위 디렉토리
     * @param addDir       최상위 디렉토리에 더할 디렉토리
     * @param newName      (optional) 지정하지 않을 시, 랜덤 처리
     * @return 업로드 결과를 담은 Attach 객체 (원래 이름, 저장된 이름, 경로, 사이즈 오버/유형 오류/기타 오류 여부, 메세지)
     * @throws ValidExceptionBack upFile이 null이거나 비어 있는 경우, type이 null인 경우, uploadRoot가 null이거나 비어 있는 경우
     */
    public static Attach toLocal(MultipartFile upFile, FileType type, String uploadRoot, String addDir, String newName) throws ValidExceptionBack {
        // Param validation
        if (upFile == null)
            throw new ValidExceptionBack("There's nothing to upload.");
        else if (upFile.getSize() == 0)
            throw new ValidExceptionBack("There's nothing to upload.");
        if (type == null)
            throw new ValidExceptionBack("Set type of the file you upload.");
        if (uploadRoot == null)
            throw new ValidExceptionBack("Upload root path is required.");
        else if (uploadRoot.isEmpty())
            throw new ValidExceptionBack("Upload root path is required.");

        uploadRoot = _refineDir(uploadRoot);
        addDir = _refineDir(addDir);
        newName = _addExtension(upFile, newName);

        final String realDir = _refineDir(uploadRoot + "/" + addDir);       // 위 addDir과 구분됨. 주의
        // 저장 위치가 업로드 최상위 디렉토리 내부인지 확인
        final File rootDir = new File(uploadRoot);
        boolean inside;
        try {
            inside = _isInside(rootDir, new File(realDir)) && _isInside(rootDir, new File(realDir, newName));
        } catch (IOException e) {
            inside = false;
        }
        if (!inside)
            throw new ValidExceptionBack("Upload path must be inside the upload root path.");
        _mkdirs(realDir);                                                  // 디렉토리 생성

        Attach result = new Attach();
        try {
            // 초기값 setting
            result.setOrgName(_getOriginName(upFile));
            result.setNewName(newName);
            result.setUriPath(addDir);
            // 업로드 거부 사유 체크
            result.setSizeOver(type.isSizeOver(upFile));
            result.setWrongType(type.isTypeWrong(upFile));
            if (result.isSizeOver())
                throw new SizeOverException();
            else if (result.isWrongType())
                throw new WrongTypeException();
            // 업로드 수행 - 나머지 예외만 아래 catch에서 처리
            File file = new File(realDir, newName);
            FileCopyUtils.copy(upFile.getBytes(), file);
        }
        // 업로드 거부 설정 예외
        catch (LocalUploader.SizeOverException e){
            // 최대 업로드 기준 용량, 해당 파일 용량 가시적으로 message로 식별 가능하도록
            String msg = String.format("size limit\t: %10d,\nfile size\t: %10d", type.getMaxSizeFor(upFile), upFile.getSize());
            result.setMessage(msg);
        }
        catch (LocalUploader.WrongTypeException e){
            String msg = "There's a problem to read inputStream of upload file.";
            try (InputStream is = upFile.getInputStream()) {
                msg = String.format("uploading type\t: %s,\nactual type\t: %s", type.getWhiteList(), TIKA.detect(is));
            } catch (IOException ee) {
                result.setOtherError(true);
            }
            result.setMessage(msg);
        }
        // etc. 예외
        catch (Exception e){
            result.setOtherError(true);
            result.setMessage(e.getMessage());
        }
        return result;

    }

    public static Attach toLocal(MultipartFile upFile, FileType type, String uploadRoot, String addDir) throws ValidExceptionBack {
        return toLocal(upFile, type, uploadRoot, addDir, null);
    }

    private static boolean _isInside(File base, File target) throws IOException {
        return target.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
    }

}
