/*
 * Calls LocalUploader.toLocal directly with in-memory or disk-backed multipart files under a
 * temporary root. It checks the Attach returned — new name, original name, URI and error flags —
 * and whether a file was written. FileType extension checks and input that is refused outright are
 * tested as well.
 */
package com.lanrelin.file.upload;

import static org.junit.jupiter.api.Assertions.*;

import com.lanrelin.exception.validation.ValidExceptionBack;
import com.lanrelin.file.Attach;
import com.lanrelin.file.FileType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockMultipartFile;

class LocalUploaderTest {
	/**
	 * Real image content. The upload check looks at content, since text saved under a .png name is
	 * flagged as the wrong type.
	 */
	static final byte[] PNG	= {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

	/**
	 * A fresh directory for each test, so files written by one test are never seen by another.
	 */
	@TempDir Path dir;

	private String root() { return dir.resolve("root").toString(); }

	@Test
	void storesAPngUnderTheSubFolderWithANewName() {
		// The expected original name "my photo.png" shows an ideographic space followed by a space
		// collapsing to a single space.
		Attach a	= LocalUploader.toLocal(new MockMultipartFile("file", "my\u3000 photo.png", null, PNG), FileType.IMAGE, root(), "sub");
		
		assertTrue(a.getNewName().matches("\\d+\\.png"), a.getNewName());
		assertEquals("my photo.png", a.getOrgName());
		assertEquals("/sub/" + a.getNewName(), a.getUri());
		assertFalse(a.hasAnyError());
		assertTrue(new File(root() + "/sub", a.getNewName()).isFile());
	}

	@Test
	void flagsAWrongTypeOrAnOversizedFileAndWritesNothing() throws IOException {
		// Text content under a .png name is flagged as the wrong type, and nothing is written
		// under its new name.
		Attach a	= LocalUploader.toLocal(new MockMultipartFile("file", "a.png", null, "plain text".getBytes()), FileType.IMAGE, root(), "sub");
		assertTrue(a.isWrongType());
		assertTrue(a.getMessage().startsWith("uploading type"), a.getMessage());
		assertFalse(new File(root() + "/sub", a.getNewName()).exists());
		
		// 실제 업로드처럼 디스크의 스트림(mark 불가)으로 읽는 2KB PDF, 문서 묶음(DOCUMENT)의 PDF 한도는 1KB
		File pdf	= dir.resolve("a.pdf").toFile();
		Files.write(pdf.toPath(), Arrays.copyOf("%PDF-1.4\n".getBytes(), 2048));
		MockMultipartFile onDisk	= new MockMultipartFile("file", "a.pdf", null, new byte[2048]) {
			@Override public InputStream getInputStream() throws IOException { return new FileInputStream(pdf); }
		};
		try {
			// FileType.PDF's limit is shared state on the enum. The finally block puts it back to
			// 20 MB so later tests see that value.
			FileType.PDF.setMaxSizeKB(1);
			Attach b	= LocalUploader.toLocal(onDisk, FileType.DOCUMENT, root(), "sub");
			assertTrue(b.isSizeOver());
			// The message shows the 1 KB limit as 1024 bytes and the file as 2048 bytes, each
			// padded with spaces after a tab.
			assertTrue(b.getMessage().matches("size limit\t: +1024,\nfile size\t: +2048"), b.getMessage());
			assertFalse(new File(root() + "/sub", b.getNewName()).exists());
		} finally {
			FileType.PDF.setMaxSizeMB(20);
		}
	}

	@Test
	void acceptsADocxAsADocument() throws Exception {
		ByteArrayOutputStream out	= new ByteArrayOutputStream();
		// Builds a real .docx in memory with Apache POI, so its content is genuine rather than
		// just a name.
		try (XWPFDocument doc = new XWPFDocument()) { doc.createParagraph().createRun().setText("hi"); doc.write(out); }
		
		Attach a	= LocalUploader.toLocal(new MockMultipartFile("file", "a.docx", null, out.toByteArray()), FileType.DOCUMENT, root(), "doc");
		assertFalse(a.hasAnyError(), a.getMessage());
		assertTrue(a.getNewName().endsWith(".docx"));
	}

	@Test
	void checksANameByTheTypeItsExtensionNames() {
		assertFalse(FileType.DOCUMENT.isTypeWrong("slides.pptx"));
		assertFalse(FileType.DOCUMENT.isTypeWrong("보고서.hwp"));
		// Extension matching ignores case, since "MOV" passes as video.
		assertFalse(FileType.VIDEO.isTypeWrong("clip.MOV"));
		assertFalse(FileType.IMAGE.isTypeWrong("a.jpg"));
		assertTrue(FileType.IMAGE.isTypeWrong("a.pdf"));
	}

	@Test
	void refusesBadInput() {
		MockMultipartFile png	= new MockMultipartFile("file", "a.png", null, PNG);
		// A subfolder containing "..", an empty file, a null type and a blank root each throw
		// ValidExceptionBack instead of returning an Attach.
		assertThrows(ValidExceptionBack.class, () -> LocalUploader.toLocal(png, FileType.IMAGE, root(), "../x"));
		assertThrows(ValidExceptionBack.class, () -> LocalUploader.toLocal(new MockMultipartFile("file", new byte[0]), FileType.IMAGE, root(), "sub"));
		assertThrows(ValidExceptionBack.class, () -> LocalUploader.toLocal(png, null, root(), "sub"));
		assertThrows(ValidExceptionBack.class, () -> LocalUploader.toLocal(png, FileType.IMAGE, "", "sub"));
	}
}
