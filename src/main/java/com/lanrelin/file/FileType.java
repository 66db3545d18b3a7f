package com.lanrelin.file;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.tika.Tika;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 파일타입 wrapper
 * </p>
 * <li>확장자 기반으로 제한하거나, 허용하는 리스트를 관리
 * <li>파일 확장자를 재설정해도 탐지함
 */
public enum FileType {
	IMAGE(5,"jpg","jpeg","gif","png")								// 이미지파일		
	, VIDEO(10,"mp4","quicktime")									// 동영상파일
	, AUDIO(20,"mpeg")												// 오디오파일
	, MEDIA(IMAGE,VIDEO,AUDIO)										// 미디어파일(이미지,동영상,오디오)
	, POWERPOINT(20,"vnd.ms-powerpoint","vnd.openxmlformats-officedocument.presentationml.presentation")		// ppt(.ppt),pptx
	, EXCEL(20,"vnd.ms-excel","vnd.openxmlformats-officedocument.spreadsheetml.sheet") 						// 엑셀파일 xls,xlsx
	, WORD(20,"msword","vnd.openxmlformats-officedocument.wordprocessingml.document")						// 워드파일 doc,docx
	, HWP(20,"x-hwp","x-hwp-v5")						// hwp파일
	, PDF(20,"pdf")										// PDF파일
	, DOCUMENT(POWERPOINT,EXCEL,WORD,HWP,PDF)						// 문서파일(파워포인트,액셀,워드,한글,PDF)
	, ZIP(50,"zip")												// 압축파일
	, DOC_AND_ZIP(DOCUMENT, ZIP)									//문서and압축파일
	;
	
	/** MIME타입 탐지 */
	private static final Tika TIKA = new Tika(); 
	/** 최대사이즈 제한 */
	long   		  maxSize;
	/** 허용타입(확장자) */
	String   	  whiteList[];
	/** 허용타입(계승받은 파일데이터) */
	FileType[]    types;
	
	FileType(long maxSize, String... whiteList) {
		// Given in megabytes and stored in bytes, e.g. 5 becomes 5,242,880.
		this.maxSize = maxSize * 1024*1024;
		this.whiteList = whiteList;
	}
	
	/**
	 * Composite types keep maxSize at 0, since limits come from the matching member. The whitelist
	 * is the deduplicated union of the members' lists.
	 */
	FileType(FileType... types) {
		this.types = types;
		this.whiteList = Arrays.stream(types)
			.map(t->t.getWhiteList().split(","))
			.flatMap(t->Arrays.stream(t))
			.distinct()
			.collect(Collectors.joining(",")).split(",");
	}

	/**
	 * Enum constants are shared, so this changes the limit for every user of the constant.
	 */
	public FileType setMaxSizeMB(long maxSize) {
		this.maxSize = maxSize * 1024*1024;
		return this;
	}

	public FileType setMaxSizeKB(long maxSize) {
		this.maxSize = maxSize * 1024;
		return this;
	}
	
	/**
	 * <p>
	 * 화이트리스트 반환
	 * </p>
	 */
	public String getWhiteList() {
		return Arrays.stream(this.whiteList).collect(Collectors.joining(","));
	}
	
	/**
	 * <p>
	 * 최대사이즈 반환
	 * </p>
	 * @param mFile 업로드파일
	 */
	public long getMaxSizeFor(MultipartFile mFile) {
		// A composite uses the limit of the first member whose content type matches. No match or a
		// read error gives 0.
		if( this.types==null || this.types.length==0 )
			return this.maxSize;
		
		long size = 0;
		try(InputStream is = new BufferedInputStream(mFile.getInputStream())){	// 하위 타입마다 같은 스트림으로 탐지하므로 mark/reset 가능한 스트림
			size = Arrays.stream(this.types)
					.filter(t->!t.isTypeWrong(is))
					.findAny()
					.map(t->t.getMaxSizeFor(mFile))
					.orElse(0L);
		}catch(Exception e) {}
		return size;
	}
	
	/**
	 * 파일타입이 문자열의 파일확장자와 다른지 여부
	 * @param name	file name or extension
	 * @return		false면 파일허용, true면 파일 업로드 불허용 
	 */
	public boolean isTypeWrong(String name) {
		// Keeps the text after the last dot, e.g. "Photo.JPG" becomes "jpg". A name without a dot
		// is compared whole. The whitelist holds MIME subtypes, so the extension is also compared
		// with each entry's extension name (getTypeName, e.g. "pptx", "hwp") and with the subtype
		// that the extension names (e.g. "mov" gives "quicktime").
		String ext = name.trim().replaceAll("^.*\\.", "").toLowerCase();
		String sub = TIKA.detect("_." + ext).replaceAll("^.*/", "");
		return Arrays.stream(whiteList).noneMatch(t->t.equals(ext) || getTypeName(t).equals(ext) || t.equals(sub));
	}
	
	/**
	 * 파일타입이 파일입력스트림과 다른지 여부
	 * @param is	파일inputStream
	 * @return	false면 파일정상, true면 파일오류 
	 */
	public boolean isTypeWrong(InputStream is) {
		// Starts as wrong, so any detection error rejects the file.
		boolean wrong = true;
		try {
			String mime = TIKA.detect(is);
			// Uses the detected MIME subtype, e.g. "video/quicktime" gives "quicktime", so
			// renaming a file does not change the result.
			String ext = mime.trim().replaceAll("^.*/", "").toLowerCase();
			wrong = Arrays.stream(whiteList).noneMatch(t->t.equals(ext));
		}catch(Exception e) {
			e.printStackTrace();
		}
		return wrong;
	}
	
	/**
	 * 파일타입이 파일객체와 다른지 여부
	 * @param mFile	file multipartFile
	 * @return	false면 파일정상, true면 파일오류 
	 */
	public boolean isTypeWrong(MultipartFile mFile) {
		// A stream that cannot be opened also counts as wrong.
		boolean wrong = true;
		try (InputStream is = mFile.getInputStream()){
			wrong = isTypeWrong(is);
		}catch(Exception e) {}
		return wrong;
	}
	
	/**
	 * 파일사이즈가 최대 파일사이즈보다 큰 여부
	 * @param mFile 업로드파일
	 * @return	true면 파일사이즈 초과, false면 파일사이즈 이내 사용
	 */
	public boolean isSizeOver(MultipartFile mFile) {
		boolean isOver = false;
		// For a composite, no matching member or a read error counts as not over the limit.
		if( this.types==null || this.types.length==0 ) {
			isOver = mFile.getSize() > this.maxSize;
		}else {
			try(InputStream is = new BufferedInputStream(mFile.getInputStream())){
				isOver = Arrays.stream(this.types)
						.filter(t->!t.isTypeWrong(is))
						.findAny()
						.map(t->t.isSizeOver(mFile))
						.orElse(false);
			}catch(Exception e) {}
		}
		return isOver;
	}

	/** 확장자명 반환 */
	public static String getTypeName(String extension) {
		// Matching is by substring and the first hit wins, so the check order decides mixed input.
		// Both HWP entries give "hwp", and anything unmatched is "etc".
		extension = extension.toLowerCase();
		
		if (extension.contains(POWERPOINT.whiteList[0])) {
			return "ppt";
		}
		if (extension.contains(POWERPOINT.whiteList[1])) {
			return "pptx";
		}
		if (extension.contains(EXCEL.whiteList[0])) {
			return "xls";
		}
		if (extension.contains(EXCEL.whiteList[1])) {
			return "xlsx";
		}
		if (extension.contains(WORD.whiteList[0])) {
			return "doc";
		}
		if (extension.contains(WORD.whiteList[1])) {
			return "docx";
		}
		if (extension.contains(HWP.whiteList[0]) || extension.contains(HWP.whiteList[1])) {
			return "hwp";
		}
		if (extension.contains(IMAGE.whiteList[2])) {
			return "gif";
		}
		if (extension.contains(IMAGE.whiteList[3])) {
			return "png";
		}
		if (extension.contains(IMAGE.whiteList[0])) {
			return "jpg";
		}
		if (extension.contains(IMAGE.whiteList[1])) {
			return "jpeg";
		}
		if (extension.contains(AUDIO.whiteList[0])) {
			return "mpeg";
		}
		if (extension.contains(VIDEO.whiteList[0])) {
			return "mp4";
		}
		if (extension.contains(VIDEO.whiteList[1])) {
			return "quicktime";
		}
		if (extension.contains(PDF.whiteList[0])) {
			return "pdf";
		}
		if (extension.contains(ZIP.whiteList[0])) {
			return "zip";
		}
		return "etc";
	}
}
