package jpl.mipl.mars.viewer.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import w10nstub.W10nStubServer;

/** Form login (j_security_check) and reads with the session, against the W10n stand-in. */
public class SessionLoginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	W10nStubServer server;
	String root;
	byte[] data = {1, 2, 3, 4};

	@Before
	public void start() throws Exception {
		Files.write(new File(tmp.getRoot(), "A.IMG").toPath(), data);
		server = new W10nStubServer(tmp.getRoot(), "miv", "secret");
		server.start(0);
		// The port the server actually uses is read back with getPort to build the root URL.
		root = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void loginGivesSessionThatReadsProtectedFiles() throws Exception {
		SessionCredential cred = SessionUrlUtil.testCredentials(root, "miv", "secret");
		assertTrue(cred.isSet());
		assertEquals(root, cred.getLocation());
		SessionUrlResult result = new SessionURL(root + "A.IMG").open(cred);
		assertTrue(result.isSuccessful());
		// The stream must give the written bytes exactly, byte for byte.
		assertArrayEquals(data, result.getStream().readAllBytes());
	}

	@Test
	public void malformedUrlGivesNoCredentialAndAStaleSessionIsRefused() throws Exception {
		assertNull(SessionUrlUtil.testCredentials("not a url", "miv", "secret"));

		// a session the site no longer knows: it hands out another one
		SessionCredential stale = new SessionCredential("miv", "secret", root);
		stale.setSessionId("STALE");
		BasicClientCookie cookie = new BasicClientCookie("JSESSIONID", "STALE");
		cookie.setDomain("127.0.0.1");
		cookie.setPath("/");
		// The cookie's domain and path are set to the server's host and root, so the cookie
		// applies to the request URL.
		stale.setSharedCookies(Arrays.<Cookie>asList(cookie));
		// Calls the accessor directly, with UTF-8 and false, so the refusal shows up as the
		// accessor's result code.
		SessionUrlResult result = new SessionUrlApacheAccessor().open(root + "A.IMG", stale, "UTF-8", false);
		assertEquals(SessionUrlResult.NOT_AUTHENTICATED, result.getResultCode());
	}
}
