package com.lanrelin.sender;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 메일 전송 전 필요한 각종 정보
 */
public interface SendInfo{
    /**
     * 메일을 받을 당사자들의 목록 리턴
     * @return 받을사람들 메일 주소
     */
    List<String> getReceivers();

    /**
     * 메일 제목
     * @return 메일 제목
     */
    String getSubject();
    /**
     * 메일에 사용할 Static Form 파일 이름. ResourceLoader로 읽을 경로.
     * @return Static Form 이름.
     */
    String getFormName();
    /**
     * 첨부할 첨부파일들. null 가능. (각 항목은 null 가능)
     * @return 첨부할 첨부파일. 각 항목은 첨부파일 File객체, 첨부파일 이름으로 구성
     */
    List<FileAndName> getAttaches();

    /**
     * Html Form에서 key를 value로 치환할 키-밸류 Map.
     * @return key-value 맵
     */
    Map<String, String> getKeyValMap();

    class FileAndName{
        private File file;
        private String name;

        public FileAndName(File file, String name){
            try{
                name = name != null && !name.isEmpty() ? name : file.getName();
            }
            catch (NullPointerException e){ }
            this.file = file;
            this.name = name;
        }
        public FileAndName(File file) { this(file, null); }

        // 유효 여부 체크
        public boolean isPresent() {
            return file != null && file.length() > 0 && name != null && !name.isEmpty();
        }

        // getter
        public File getFile() { return file; }
        public String getName() { return name; }
    }

}
