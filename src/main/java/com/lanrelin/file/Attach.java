/*
 * Holds one attachment's stored names, location, order and pending upload, with flags and a
 * message recording why its checks failed.
 */
package com.lanrelin.file;

import org.springframework.web.multipart.MultipartFile;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 첨부파일정보. 단일레이어 VO
 * </p>
 * <li>fileId	:고유번호
 * <li>boardId	:게시판Id	
 * <li>refId	:참조Id
 * <li>uriPath	:서브URI
 * <li>uri		:전체URI, [서브URI] + /newName	
 * <li>tag		:태그명
 * <li>altTxt	:대체텍스트
 * <li>orderNum:정렬
 * <li>file		:업로드파일정보
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Attach {
	private String fileId;
	private String boardId;
	private String refId;
	private String uriPath;
	private String orgName;
	private String newName;
	private String tag;
	private String altTxt;
	private int  orderNum = 0;
	private long fileSize = 0;
	private String fileType;
	private MultipartFile file;

	private boolean sizeOver;
	private boolean wrongType;
	private boolean otherError;
	private String message;
	
	/**
	 * A null or empty fileId marks a record not yet saved, and hasFileUploaded is just its
	 * inverse.
	 */
	public boolean isNew() { return this.fileId == null || this.fileId.isEmpty(); }
	/**
	 * Repeated slashes collapse: uriPath "img/" and newName "a.png" give "/img//a.png", then
	 * "/img/a.png".
	 */
	public String getUri() { return String.format("/%s/%s", uriPath,newName).replaceAll("/+", "/");	}
	
	public boolean hasAnyError() {
		return sizeOver || wrongType || otherError;
	}

	public boolean hasFileToUpload() {
		// A part of size 0 counts as no file.
		return file!=null && file.getSize() > 0;
	}

	public boolean hasFileUploaded() {
		return !isNew();
	}

}
