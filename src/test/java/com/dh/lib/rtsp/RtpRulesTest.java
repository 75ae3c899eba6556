package com.dh.lib.rtsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Jalvotro.smartphone.rtsp.JPEGHeader;
import com.dh.lib.rtsp.stream.H264PacketBuilder;
import com.dh.lib.rtsp.stream.MjpegPacketBuilder;
import com.dh.lib.rtsp.stream.PacketBuilder;
import com.dh.lib.rtsp.stream.RtpStream.StreamPacks;
import com.dh.lib.rtsp.stream.frame.FrameData;
import com.dh.lib.rtsp.stream.frame.IFrameBufferHandler;
import com.dh.lib.rtsp.stream.frame.IFrameListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

/** The rules the live view rests on: the SDP, and RTP payloads back into frames (RFC 6184, RFC 2435). */
@RunWith(RobolectricTestRunner.class)
public class RtpRulesTest {

	private static RtspClient.SDPInfo parse(String sdp, List<Object> tracks) throws Exception {
		Method parse = RtspClient.class.getDeclaredMethod("parseSdp", String.class, List.class);
		parse.setAccessible(true);
		return (RtspClient.SDPInfo) parse.invoke(null, sdp, tracks);
	}

	private static List<String> encodings(List<Object> tracks) throws Exception {
		List<String> encodings = new ArrayList<>();
		for (Object track : tracks) {
			Field encoding = track.getClass().getDeclaredField("encoding");
			encoding.setAccessible(true);
			encodings.add((String) encoding.get(track));
		}
		return encodings;
	}

	@Test
	public void theSdpGivesTracksPictureSizeAndAudio() throws Exception {
		List<Object> tracks = new ArrayList<>();
		RtspClient.SDPInfo info = parse("v=0\r\ns=-\r\na=control:*\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n"
				+ "a=fmtp:96 packetization-mode=1;sprop-parameter-sets=Z0IAHqtAoD2Q,aM48gA==\r\na=framesize:96 1280-720\r\n"
				+ "a=control:track1\r\nm=audio 0 RTP/AVP 97\r\na=rtpmap:97 MPEG4-GENERIC/16000/1\r\n"
				+ "a=fmtp:97 streamtype=5;mode=AAC-hbr;config=1408;sizelength=13\r\na=control:track2\r\n", tracks);
		assertEquals(Arrays.asList("H264", "MPEG4-GENERIC"), encodings(tracks));
		assertEquals(1280, info.picWidth);
		assertEquals(720, info.picHeight);
		assertEquals("16000", info.samplingRate);
		assertEquals("1", info.channel);
		assertArrayEquals(new byte[]{0x14, 0x08}, info.audioConfig);

		tracks.clear();
		info = parse("v=0\nm=video 0 RTP/AVP 26\na=x-dimensions:640,480\na=control:track1\n"
				+ "m=audio 0 RTP/AVP 98\na=rtpmap:98 L16/8000\n", tracks); // payload type 26 is JPEG; L16 without channels is mono
		assertEquals(Arrays.asList("JPEG", "L16"), encodings(tracks));
		assertEquals(640, info.picWidth);
		assertEquals(480, info.picHeight);
		assertEquals("8000", info.samplingRate);
		assertEquals("1", info.channel);
		assertNull(info.audioConfig);
	}

	/** Feeds the payloads to builder as packets of one track, numbered on from seq; returns its frames. */
	private static List<FrameData> frames(PacketBuilder builder, Object... tsSeqPayload) {
		final List<FrameData> frames = new ArrayList<>();
		builder.setFrameBufferHandler(new IFrameBufferHandler() {
			public void inputFrameData(FrameData frame) {
				frames.add(frame);
			}

			public String register(IFrameListener listener) {
				return null;
			}

			public void unregister(String id) {
			}
		});
		for (int i = 0; i < tsSeqPayload.length; i += 3) {
			StreamPacks packet = new StreamPacks();
			packet.timestamp = (Integer) tsSeqPayload[i];
			packet.sequenceNumber = (Integer) tsSeqPayload[i + 1];
			packet.data = (byte[]) tsSeqPayload[i + 2];
			builder.packetRecombine(packet);
		}
		return frames;
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	public void h264NalUnitsAndFuAFragmentsBecomeAnnexBFramesAndAGapDropsItsFrame() {
		byte[] sps = bytes(0x67, 0x42, 0x00, 0x1e), pps = bytes(0x68, 0xce, 0x3c, 0x80);
		List<FrameData> frames = frames(new H264PacketBuilder(),
				1000, 1, sps, 1000, 2, pps, 1000, 3, bytes(0x7c, 0x85, 0xa1, 0xa2), 1000, 4, bytes(0x7c, 0x05, 0xa3),
				1000, 5, bytes(0x7c, 0x45, 0xa4), // FU-A start, middle, end of an IDR slice (nal_ref_idc 3)
				4000, 6, sps, 4000, 7, pps, 4000, 8, bytes(0x7c, 0x85, 0xb1), 4000, 10, bytes(0x7c, 0x45, 0xb2), // 9 is lost
				7000, 11, sps);

		assertEquals(3, frames.size());
		assertArrayEquals(bytes(0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1e, 0, 0, 0, 1, 0x68, 0xce, 0x3c, 0x80), frames.get(0).getData());
		assertArrayEquals(bytes(0, 0, 0, 1, 0x65, 0xa1, 0xa2, 0xa3, 0xa4), frames.get(1).getData());
		assertEquals(FrameData.FrameFormat.H264, frames.get(1).getFrameFormat());
		assertArrayEquals(frames.get(0).getData(), frames.get(2).getData());
	}

	@Test
	public void jpegPayloadsWithInBandTablesBecomeTheWholeJpeg() throws Exception {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 48; i++) {
			image.setRGB(i % 64, i / 64, i * 0x010305);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		byte[] jpeg = out.toByteArray();
		// a baseline 4:2:0 JPEG with standard Huffman tables: take its two quantization tables and its scan
		ByteArrayOutputStream tables = new ByteArrayOutputStream();
		int at = 2;
		for (int length; (jpeg[at + 1] & 0xff) != 0xda; at += 2 + length) {
			length = (jpeg[at + 2] & 0xff) << 8 | jpeg[at + 3] & 0xff;
			for (int t = at + 4; (jpeg[at + 1] & 0xff) == 0xdb && t < at + 2 + length; t += 65) {
				tables.write(jpeg, t + 1, 64);
			}
		}
		int scan = at + 2 + ((jpeg[at + 2] & 0xff) << 8 | jpeg[at + 3] & 0xff), half = (jpeg.length - 2 - scan) / 2;
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		first.write(bytes(0, 0, 0, 0, 1, 255, 64 / 8, 48 / 8, 0, 0, 0, 128)); // type 1, Q 255, tables in band
		first.write(tables.toByteArray());
		first.write(jpeg, scan, half);
		ByteArrayOutputStream second = new ByteArrayOutputStream();
		second.write(bytes(0, 0, half >> 8, half, 1, 255, 64 / 8, 48 / 8));
		second.write(jpeg, scan + half, jpeg.length - 2 - scan - half);

		List<FrameData> frames = frames(new MjpegPacketBuilder(), 1000, 1, first.toByteArray(), 1000, 2, second.toByteArray(),
				4000, 3, first.toByteArray());
		assertEquals(1, frames.size());
		BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(frames.get(0).getData()));
		BufferedImage original = ImageIO.read(new ByteArrayInputStream(jpeg));
		for (int i = 0; i < 64 * 48; i++) {
			assertEquals(original.getRGB(i % 64, i / 64), decoded.getRGB(i % 64, i / 64));
		}

		JPEGHeader header = new JPEGHeader(); // type 0 is 4:2:2; a restart interval gets its DRI segment
		header.setType(0);
		header.setDRI(4);
		header.setQuantizationTable(tables.toByteArray());
		String headers = new String(header.makeHeaders(), "ISO-8859-1");
		assertTrue(headers.contains("\u00ff\u00dd\u0000\u0004\u0000\u0004"));
		assertEquals(0x21, headers.charAt(headers.indexOf("\u00ff\u00c0") + 11));
	}
}
