/*
 * start launches one background thread that owns the recorder, the encoder and the output file for
 * the whole session. stop clears the shared flag, which ends the read loop, then joins the thread
 * so the final frames are written before it returns. Failures on that thread are logged and end
 * the session, but they are never reported to the caller.
 */
package com.peldabex.timerecorder.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 从麦克风录音并直接编码成 MP3 文件（单声道，16 位 PCM，32kbps）。
 * 录音和编码在后台线程里进行，编码交给 jump3r 的 LameEncoder。
 */
public class RecMicToMp3 {

	private static final String TAG = "RecMicToMp3";
	private static final int BIT_RATE = 32;

	private final String mFilePath;
	private final int mSampleRate;
	/**
	 * Written by the caller's thread and read by the recording loop, hence volatile.
	 */
	private volatile boolean mIsRecording = false;
	private Thread mThread;

	/**
	 * @param filePath   MP3 文件的完整路径
	 * @param sampleRate 采样率，如 8000
	 */
	public RecMicToMp3(String filePath, int sampleRate) {
		this.mFilePath = filePath;
		this.mSampleRate = sampleRate;
	}

	/**
	 * 开始录音，已在录音时不做任何事
	 */
	public synchronized void start() {
		if (mIsRecording) {
			return;
		}
		// The flag is set before the thread exists, so a second start returns at once.
		mIsRecording = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		}, TAG);
		mThread.start();
	}

	/**
	 * 停止录音，等后台线程把剩余数据编码写完后返回，此时文件已完整
	 */
	public void stop() {
		Thread thread;
		synchronized (this) {
			mIsRecording = false;
			thread = mThread;
			mThread = null;
		}
		// Joining from the recording thread itself would wait forever, so it is skipped; if
		// interrupted, stop keeps the interrupt and returns before the file is finished.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void record() {
		int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (minBufferSize < 0) {
			Log.e(TAG, "unsupported sample rate " + mSampleRate);
			mIsRecording = false;
			return;
		}
		// 缓冲至少放得下 0.5 秒的数据
		int bufferSize = Math.max(minBufferSize * 2, mSampleRate);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(TAG, "AudioRecord could not be initialized");
			audioRecord.release();
			mIsRecording = false;
			return;
		}

		LameEncoder encoder = new LameEncoder(
				new javax.sound.sampled.AudioFormat(mSampleRate, 16, 1, true, false),
				BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		// 每次送给编码器的 PCM 不能超过它的输入缓冲
		int samples = Math.min(bufferSize / 2, encoder.getPCMBufferSize() / 2);
		// pcm holds samples * 2 bytes, which stays within the encoder's PCM buffer size.
		short[] buffer = new short[samples];
		byte[] pcm = new byte[samples * 2];
		byte[] mp3buffer = new byte[encoder.getMP3BufferSize()];

		FileOutputStream output = null;
		try {
			File file = new File(mFilePath);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			output = new FileOutputStream(file);
			audioRecord.startRecording();
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				Log.e(TAG, "AudioRecord could not start recording");
				// Returning here still runs the finally block, which releases the recorder and
				// closes the encoder and the file.
				return;
			}
			while (mIsRecording) {
				int readSize = audioRecord.read(buffer, 0, buffer.length);
				if (readSize < 0) {
					Log.e(TAG, "AudioRecord read error " + readSize);
					break;
				}
				if (readSize == 0) {
					continue;
				}
				// 16 位小端 PCM
				for (int i = 0; i < readSize; i++) {
					// A sample of 0x1234 becomes bytes 0x34, 0x12; the shift is signed, so -2
					// becomes 0xFE, 0xFF.
					pcm[2 * i] = (byte) buffer[i];
					pcm[2 * i + 1] = (byte) (buffer[i] >> 8);
				}
				int encResult = encoder.encodeBuffer(pcm, 0, readSize * 2, mp3buffer);
				if (encResult > 0) {
					output.write(mp3buffer, 0, encResult);
				}
			}
			// 写出编码器里剩下的帧
			int flushResult = encoder.encodeFinish(mp3buffer);
			if (flushResult > 0) {
				output.write(mp3buffer, 0, flushResult);
			}
		} catch (IOException e) {
			// A failed open or write skips the final flush and goes straight to cleanup.
			Log.e(TAG, "could not write " + mFilePath, e);
		} finally {
			// Clearing the flag here lets start begin a new session after the loop ends on its
			// own, for example after a read error.
			mIsRecording = false;
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				audioRecord.stop();
			}
			audioRecord.release();
			encoder.close();
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					Log.e(TAG, "could not close " + mFilePath, e);
				}
			}
		}
	}
}
