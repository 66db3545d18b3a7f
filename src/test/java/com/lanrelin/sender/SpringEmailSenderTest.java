/*
 * Sends through a JavaMailSenderImpl pointed at a local GreenMail SMTP server, then inspects every
 * received message. The sender gets an HTML form file with a placeholder, one attachment with a
 * display name, and three receivers, one of them empty.
 */
package com.lanrelin.sender;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mail.javamail.JavaMailSenderImpl;

class SpringEmailSenderTest {
	@RegisterExtension static GreenMailExtension smtp	= new GreenMailExtension(ServerSetupTest.SMTP);
	@TempDir File dir;

	@Test
	void sendsTheFilledFormAndAttachmentToEachReceiver() throws Exception {
		File form	= new File(dir, "form.html");
		File file	= new File(dir, "a.txt");
		// The placeholder is replaced by the literal map key "{name}", braces included.
		Files.writeString(form.toPath(), "<p>{name}님, 안녕하세요.</p>");
		Files.writeString(file.toPath(), "첨부");
		
		JavaMailSenderImpl mail	= new JavaMailSenderImpl();
		mail.setHost("127.0.0.1");
		mail.setPort(smtp.getSmtp().getPort());
		// application.properties를 ISO-8859-1로 읽은 것처럼 깨진 발신자명
		String broken	= new String("관리자".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		
		new SpringEmailSender(mail, new DefaultResourceLoader(), "admin@test.com", broken).sendEmail(new SendInfo() {
			// The empty receiver is skipped; only two messages arrive, one per address.
			public List<String> getReceivers() { return Arrays.asList("a@test.com", "", "b@test.com"); }
			public String getSubject() { return "제목"; }
			// The "file:" prefix makes DefaultResourceLoader read the form from the file system.
			public String getFormName() { return "file:" + form.getPath(); }
			public List<FileAndName> getAttaches() { return List.of(new FileAndName(file, "첨부.txt")); }
			public Map<String, String> getKeyValMap() { return Map.of("{name}", "홍길동"); }
		});
		
		MimeMessage[] got	= smtp.getReceivedMessages();
		List<String> to		= new ArrayList<>();
		for (MimeMessage m : got) {
			to.add(m.getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals("관리자", ((InternetAddress) m.getFrom()[0]).getPersonal());
			// The expected layout is a mixed multipart whose first part is a related multipart
			// holding the HTML, and whose second part is the attachment under its display name.
			Multipart mixed		= (Multipart) m.getContent();
			Multipart related	= (Multipart) mixed.getBodyPart(0).getContent();
			assertEquals("<p>홍길동님, 안녕하세요.</p>", related.getBodyPart(0).getContent());
			assertEquals("첨부.txt", mixed.getBodyPart(1).getFileName());
		}
		// Sorted because the delivery order is not fixed.
		to.sort(null);
		assertEquals(List.of("a@test.com", "b@test.com"), to);
	}
}
