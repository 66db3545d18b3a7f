/*
 * Gives tests a controller under /t and a servlet filter. Each handler does almost nothing itself,
 * so the response shows only what the common layer adds: an annotation's effect, a thrown
 * exception turned into a page or JSON, or bytes written by Downloader or Viewer. The nested Form,
 * Named and Post classes are the request types each handler binds.
 */
package com.lanrelin;

import com.lanrelin.annotation.AddViewCount;
import com.lanrelin.annotation.DeviceCheck;
import com.lanrelin.annotation.attach.HasFile;
import com.lanrelin.exception.ajax.AjaxException;
import com.lanrelin.exception.validation.ValidException;
import com.lanrelin.exception.validation.ValidExceptionBack;
import com.lanrelin.exception.validation.ValidExceptionRoot;
import com.lanrelin.file.Attach;
import com.lanrelin.file.down.Downloader;
import com.lanrelin.file.down.Viewer;
import com.lanrelin.filter.FilterBase;

import java.io.File;
import java.io.IOException;
import java.sql.SQLIntegrityConstraintViolationException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.springframework.stereotype.Component;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/** 이 공통 레이어를 쓰는 애플리케이션의 컨트롤러와 필터 역할(테스트용) */
@Controller
@RequestMapping("/t")
public class CallerCTR {

	/**
	 * Returns q unchanged and maps every HTTP method. Any escaping or method refusal seen by a
	 * client therefore comes from filters, not from this handler.
	 */
	@RequestMapping("/echo") @ResponseBody
	public String echo(String q) { return q; }

	/**
	 * The tests expect this request to be forwarded to /dtm/ask first, and to render caller/page
	 * with the model once the device answer arrives.
	 */
	@GetMapping("/page") @DeviceCheck
	public String page(Model model) {
		model.addAttribute("k", "v");
		return "caller/page";
	}

	@GetMapping("/throw/{kind}")
	public String fail(@PathVariable String kind) throws Exception {
		// Each path word picks one exception type. Any other word, such as "url", falls to
		// ValidException with message "m" and target "/x".
		switch (kind) {
			case "root":	throw new ValidExceptionRoot("r");
			case "back":	throw new ValidExceptionBack("b");
			case "sql":		throw new SQLIntegrityConstraintViolationException();
			case "ajax":	throw new AjaxException("a");
			default:		throw new ValidException("m", "/x");
		}
	}

	@PostMapping("/form") @ResponseBody
	public String form(@Valid Form form) { return "ok"; }

	@PostMapping("/json") @ResponseBody
	public String json(@RequestBody @Valid Named body) { return "ok"; }

	/**
	 * {no} in the where clause is read from the Post argument named by of. The test expects the
	 * count to rise only when the handler returns normally.
	 */
	@GetMapping("/count") @ResponseBody
	@AddViewCount(table = "view_count_test", column = "hit", where = "no = {no}", of = Post.class)
	public String count(Post post, boolean fail) {
		// Throws on fail=true so the test can show that a failed call adds no view.
		if (fail) throw new ValidException("f");
		return "ok";
	}

	@GetMapping("/view")
	public void view(HttpServletRequest req, HttpServletResponse res, String f, String u) throws IOException {
		// A file path wins over a URL. With neither given, fromURL receives null.
		if (f != null) Viewer.fromFile(req, res, new File(f));
		else Viewer.fromURL(req, res, u);
	}

	@GetMapping("/down")
	public void down(HttpServletRequest req, HttpServletResponse res, String f, String u, String n) throws IOException {
		// The order is file path, then URL, then n written as a plain message.
		if (f != null) Downloader.fromFile(req, res, new File(f), n);
		else if (u != null) Downloader.fromURL(req, res, u, n);
		else Downloader.writeMessage(res, n);
	}

	public static class Form {
		/**
		 * An int field, so a non-numeric n becomes a binding error rather than zero.
		 */
		private int n;
		@HasFile private Attach attach;
		public int getN() { return n; }
		public void setN(int n) { this.n = n; }
		public Attach getAttach() { return attach; }
		public void setAttach(Attach attach) { this.attach = attach; }
	}

	public static class Named {
		@NotBlank(message = "이름을 입력해주세요.") public String name;
	}

	/** getter 없는 필드: AddViewCount가 필드에서 직접 읽는다 */
	public static class Post {
		private final int no;
		public Post(int no) { this.no = no; }
	}

	@Component
	public static class GuardFilter extends FilterBase {
		@Override
		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
			// Only an exact URI match is stopped and forwarded with a message and target. Every
			// other request continues down the chain.
			if (((HttpServletRequest) req).getRequestURI().equals("/t/guard")) forward(req, res, "로그인 해주세요.", "/login");
			else chain.doFilter(req, res);
		}
	}
}
