/*
 * Checks three utilities: the update description is parsed from a fetched file and a truncated
 * document gives null, ShareRangeAdapter groups and orders mixed Chinese and Latin names by pinyin
 * initial, and RecMicToMp3 writes a file made only of whole, back-to-back MPEG audio frames.
 */
package com.peldabex.timerecorder.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.AppTestSupport;
import com.peldabex.timerecorder.po.ResponseShareBody.ShareBody;
import com.peldabex.timerecorder.po.UpdateInfo;
import com.peldabex.timerecorder.ui.adapter.ShareRangeAdapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The update file, the pinyin order of the share lists and the recorded MP3. */
public class SupportCodeTest extends AppTestSupport {

	@Test
	public void updateFileIsParsedAndABrokenOneRefused() throws Exception {
		try (InputStream in = new URL("https://www.app-host.example/Client/Version.xml").openStream()) {
			UpdateInfo info = UpdataInfoParser.getUpdataInfo(in);
			assertTrue(info.getVersioncode() > 1);
			assertTrue(info.getPath().endsWith(".apk"));
			assertTrue(info.getDescription().length() > 0);
		}
		assertNull(UpdataInfoParser.getUpdataInfo(new ByteArrayInputStream(
				"<info><versioncode>2</versioncode><lastversion>x</lastversion>".getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	public void shareListGroupsAndOrdersMixedNamesByPinyin() {
		SparseArray<ShareBody> bodies = new SparseArray<ShareBody>();
		// Chinese names, Latin names in both cases and a name starting with a digit, to cover each
		// kind of initial.
		String[] names = { "张三", "bob", "林", "Anna", "李四", "阿明", "1班" };
		for (int i = 0; i < names.length; i++) {
			ShareBody body = new ShareBody();
			body.setID(i + 1);
			body.setRealName(names[i]);
			bodies.put(i + 1, body);
		}
		ShareRangeAdapter adapter = new ShareRangeAdapter(AppData.getContext(), bodies);
		StringBuilder order = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			order.append('|');
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				order.append(adapter.getChild(g, c).getRealName()).append(' ');
			}
		}
		// Groups follow the initial, with case ignored and the digit group first: 阿明 (pinyin "a")
		// shares a group with Anna, and 李四 shares one with 林 as both start with "l".
		assertEquals("|1班 |阿明 Anna |bob |李四 林 |张三 ", order.toString());
	}

	@Test
	public void recordingIsWrittenAsMp3Frames() throws Exception {
		File mp3 = new File(AppData.getContext().getCacheDir(), "rec.mp3");
		RecMicToMp3 recorder = new RecMicToMp3(mp3.getPath(), 8000);
		recorder.start();
		// More than 2048 bytes means several frames were written before stopping.
		waitUntil("sound written", () -> mp3.length() > 2048);
		recorder.stop();
		assertTrue(mp3.length() > 0);
		// walk the MPEG audio frame headers from the start to the end of the file
		byte[] data = java.nio.file.Files.readAllBytes(mp3.toPath());
		int[] v1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
		int[] v2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
		int[][] rates = { { 11025, 12000, 8000 }, null, { 22050, 24000, 16000 }, { 44100, 48000, 32000 } };
		int frames = 0;
		int at = 0;
		// A frame header needs 4 bytes; the loop stops when fewer are left.
		while (at + 4 <= data.length) {
			// Each frame must start with the 11 set sync bits.
			assertTrue("frame sync at " + at, (data[at] & 0xff) == 0xff && (data[at + 1] & 0xe0) == 0xe0);
			// The version bits are 3 for MPEG-1, 2 for MPEG-2 and 0 for MPEG-2.5; 1 is reserved,
			// which is why rates has a null row.
			int version = (data[at + 1] >> 3) & 3;
			int bitrate = ((version == 3) ? v1 : v2)[(data[at + 2] >> 4) & 15] * 1000;
			int rate = rates[version][(data[at + 2] >> 2) & 3];
			// Frame length = coefficient × bitrate ÷ sample rate + padding bit; at 8000 Hz
			// (MPEG-2.5) and 32 kbps that is 72 × 32000 ÷ 8000 = 288 bytes, or 289 with padding.
			at += ((version == 3) ? 144 : 72) * bitrate / rate + ((data[at + 2] >> 1) & 1);
			frames++;
		}
		// The last frame has to end exactly at the end of the file; a partial frame would leave at
		// short of the length or past it.
		assertEquals(data.length, at);
		assertTrue(frames > 5);
	}
}
