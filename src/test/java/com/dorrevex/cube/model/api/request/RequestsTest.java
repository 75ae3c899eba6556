/*
 * Checks how each request class turns a camera reply into its result. Each test feeds
 * parseNetworkResponse a NetworkResponse built by reply() instead of sending anything over the
 * network. Settings and login replies become string maps, and a command reply becomes a trimmed
 * string. An XML listing becomes a FileInfoResponse, and the upload's multipart body is read back
 * byte for byte. The command test writes the static CameraAPI.SESSION_KEY, which getHeaders reads,
 * and sets it back to empty so later tests start without a session.
 */
package com.dorrevex.cube.model.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Header;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.model.pojo.FileInfoResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** How each request class reads the camera's replies. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

	/** A 200 reply with body and the given headers, name then value. */
	private static NetworkResponse reply(String body, String... headers) {
		// Headers come as name, value pairs; an odd count makes headers[i + 1] run past the end of
		// the array and throw.
		List<Header> list = new ArrayList<>();
		for (int i = 0; i < headers.length; i += 2) {
			list.add(new Header(headers[i], headers[i + 1]));
		}
		// Status 200, not-modified false and a network time of 0, so only the body and the headers
		// vary between tests.
		return new NetworkResponse(200, body.getBytes(), false, 0, list);
	}

	@Test
	public void settingsAreKeyValueLines() {
		// Four lines go in. Spaces around '=' and the trailing \r are trimmed away, the line
		// without '=' is dropped, and only the first '=' splits a line, so the SSID's value keeps
		// its own '='.
		Map<String, String> map = new GetSettingRequest(Request.Method.GET, "http://x", null, null)
				.parseNetworkResponse(reply("Camera.Battery.Level=80\nCamera.Menu.UIMode = VIDEO\r\nno pair\nNet.WIFI_AP.SSID=a=b\n")).result;
		// Three entries, not four, because the line without a pair adds nothing.
		assertEquals(3, map.size());
		assertEquals("80", map.get("Camera.Battery.Level"));
		assertEquals("VIDEO", map.get("Camera.Menu.UIMode"));
		assertEquals("a=b", map.get("Net.WIFI_AP.SSID"));
	}

	@Test
	public void loginReadsItsReplyAndTheSessionCookie() {
		LoginRequest login = new LoginRequest(Request.Method.GET, "http://x", null, null);
		// The cookie is cut at its first ';', so the Path attribute stays out of SESSION_KEY.
		Map<String, String> map = login.parseNetworkResponse(reply("OK\n", "Set-Cookie", "SessionID=abc; Path=/")).result;
		assertEquals("OK", map.get("RESPONSE_KEY"));
		assertEquals("SessionID=abc", map.get("SESSION_KEY"));
		// With no Set-Cookie header the session entry is an empty string, not null.
		assertEquals("", login.parseNetworkResponse(reply("ERROR")).result.get("SESSION_KEY"));
	}

	@Test
	public void commandsTrimTheirReplyAndCarryTheSession() {
		SetCommandRequest command = new SetCommandRequest(Request.Method.GET, "http://x", null, null);
		assertEquals("OK", command.parseNetworkResponse(reply("OK\r\n")).result);
		// SESSION_KEY is static and read by every command request; an empty key must add no Cookie
		// header at all.
		CameraAPI.SESSION_KEY = "";
		assertFalse(command.getHeaders().containsKey("Cookie"));
		CameraAPI.SESSION_KEY = "SessionID=abc";
		assertEquals("SessionID=abc", command.getHeaders().get("Cookie"));
		// Reset so that no later test inherits this session.
		CameraAPI.SESSION_KEY = "";
	}

	@Test
	public void theListingGivesEachFileAndTheCountOfThePage() {
		// Two files; the second has no size element, so a missing field must not stop the parse.
		String xml = "<?xml version=\"1.0\"?><DCIM><file><name>/DCIM/100MEDIA/P0001.JPG</name><format>jpeg</format><mode>CAMERA</mode>"
				+ "<size>10</size></file><file><name>/DCIM/100MEDIA/M0002.MOV</name><format>mov</format><mode>VIDEO</mode></file>"
				+ "<amount>2</amount></DCIM>";
		GetFileInfoRequest request = new GetFileInfoRequest(Request.Method.GET, "http://x", null, null);
		FileInfoResponse listing = request.parseNetworkResponse(reply(xml)).result;
		assertEquals("2", listing.getAmount());
		// Files keep their order from the XML, so index 1 is the MOV.
		FileInfo video = listing.getFileList().get(1);
		assertEquals("/DCIM/100MEDIA/M0002.MOV", video.getUrl());
		// The name is the last path segment of the full path, which is kept as the url.
		assertEquals("M0002.MOV", video.getName());
		assertEquals("mov", video.getFormat());
		assertEquals("VIDEO", video.getGroup().getMode());
		assertEquals("jpeg", listing.getFileList().get(0).getFormat());

		// a listing without its count, or cut short, ends the paging
		assertNull(request.parseNetworkResponse(reply("<DCIM><file><name>/DCIM/100MEDIA/P0003.JPG</name>")).result.getAmount());
	}

	@Test
	public void theUploadIsOneMultipartFilePart() throws Exception {
		// Only a URL and no listener are given, yet the request must be a POST.
		MultipartRequest upload = new MultipartRequest("http://x/cgi-bin/FWupload.cgi?", null);
		upload.getMultiPartEntity().addFilePart("fileupload", new ByteArrayInputStream("100 image".getBytes()), "SD_CarDV.bin");
		assertEquals(Request.Method.POST, upload.getMethod());
		String type = upload.getBodyContentType();
		// Nine is the length of "boundary=", so the rest of the content type is the boundary
		// itself.
		String boundary = type.substring(type.indexOf("boundary=") + 9);
		assertTrue(type.startsWith("multipart/form-data; boundary="));
		String body = new String(upload.getBody());
		// The body holds one part: the opening boundary, its disposition and octet-stream type, a
		// blank line, the file's bytes, then the closing boundary with its trailing "--".
		assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileupload\"; filename=\"SD_CarDV.bin\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n100 image\r\n--" + boundary + "--\r\n", body);
	}
}
