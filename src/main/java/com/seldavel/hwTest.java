/*
 * Decodes the first video track of a media source with MediaCodec onto a Surface and can copy the
 * compressed stream to a file on external storage. CodecCreate opens that file, picks the track,
 * configures and starts the codec, caches its buffer arrays and launches MediaCodecThread. The
 * thread feeds extractor samples into the codec and releases decoded frames for rendering. The
 * thread and DestroyCodec share the codec, extractor and output stream, and the two volatile flags
 * let DestroyCodec wait for the loop to end before it stops and frees them.
 */
package com.seldavel;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.Surface;

import com.nativecore.utils.LogDebug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class hwTest {
	private static final String TAG="CodecEngine";
	
	/**
	 * Stays null until CodecCreate finds a video track; DestroyCodec sets it back to null after a
	 * successful release.
	 */
	private MediaCodec m_codec = null;
    /**
     * Fetched once after start(); the decode thread indexes these arrays with the indices that the
     * dequeue calls return.
     */
    private ByteBuffer[] m_InputBuffers = null;
    private ByteBuffer[] m_OutputBuffers = null;
    private MediaCodec.BufferInfo m_info = null;
    /**
     * When true, CodecCreate opens m_strFile, and the csd buffers and every compressed sample are
     * appended to it.
     */
    private boolean m_bIsWriteFile = true;
    /**
     * Set by waitTestEnd and checked at the top of every loop pass, so the thread exits at its
     * next iteration.
     */
    private volatile boolean m_IsThreadStop = false;
    // No decode thread runs until CodecCreate starts one.
    private volatile boolean m_ThreadStop = true;
    private boolean m_bIsFirstFrame = true;
	private MediaExtractor extractor;
    private FileOutputStream m_outputStream = null;
    private String m_strFile = Environment.getExternalStorageDirectory() + "/test.264";

	
	/**
	 * Asks the decode thread to stop, then polls every 15 ms until it reports that it has ended.
	 * If the thread was never started, m_ThreadStop is already set and this returns at once.
	 */
	private void waitTestEnd() {
		m_IsThreadStop = true;
		while (!m_ThreadStop) {
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				// An interrupt is only logged and polling goes on, so this never returns before
				// the thread reports that it has ended.
				e.printStackTrace();
			}
		}
		LogDebug.i(TAG, "wait thread end!===");
	}


	
	/**
	 * Waits for the thread first, so the codec is not stopped or released while run() still calls
	 * it; an IllegalStateException from stop() is logged and release() is still tried, and the
	 * result is always 0.
	 */
	private int DestroyCodec() {		
		
		// 1、管理线程的结束；
		waitTestEnd();
		LogDebug.i(TAG, "20150716 CodecEngineDetroy ENTER");
		// 2、释放MediaCodc解码器；
		if (m_codec != null) {
			try {
				m_codec.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			
			LogDebug.i(TAG, "20150716 CodecEngineDetroy stop end");
			
			try {
				m_codec.release();
				// Reached only if release() did not throw; otherwise the field keeps the old
				// codec.
				m_codec = null;
				LogDebug.i(TAG, "20150716 release end");
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		if (extractor != null) {
			extractor.release();
			extractor = null;
		}
		if (m_outputStream != null) {
			try {
				m_outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared even when close() threw, so a second teardown skips the stream.
			m_outputStream = null;
		}
		LogDebug.i(TAG, "20150716 CodecEngineDetroy end");
		return 0;
	}
	
	/**
	 * Can be called before CodecCreate: with no thread, m_ThreadStop is still true, and null
	 * fields are skipped.
	 */
	public int CodecEngineDetroy() {
		DestroyCodec();
		return 0;
	}
	
	 // 用mime字符串去标识不同编码格式
    private String stx_get_mime(int codecType) {
        // The codecType argument is ignored; every call yields "video/avc".
        return "video/avc";        //STX_CODEC_TYPE_MJPEG  STX_CODEC_TYPE_H264
    }
	
	/**
	 * Returns 0 on success and -1 when the source can't be opened, the decoder can't be created or
	 * no track MIME starts with "video/". A failure to open the debug file is rethrown as
	 * RuntimeException. Objects already created on a failure path are left for DestroyCodec to
	 * free.
	 */
	public int CodecCreate(String url, Surface surface) {
		int status = -1;
		// 创建输出文件，用来验证解码数据是否正确
        if (m_bIsWriteFile) {
            try {
            	m_outputStream = new FileOutputStream(m_strFile);
            	LogDebug.d(TAG, "encoded output will be saved as " + m_strFile);

            } catch (IOException ioe) {
            	LogDebug.w(TAG, "Unable to create debug output file " + m_strFile);
                throw new RuntimeException(ioe);
            }
        }
		
		extractor = new MediaExtractor();

		try {
            extractor.setDataSource(url);   // 设置视频数据源
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }		
		
		int index = 0;
		int trackCount = extractor.getTrackCount();
        // Only the first video track is used; the break leaves index below trackCount, which the
        // check after the loop relies on.
        for (index = 0; index < trackCount; ++index) {
            MediaFormat format = extractor.getTrackFormat(index);
            String mime  = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {            	         	
                extractor.selectTrack(index);
                try {
            		// 根据视频的类型（"video/avc"）生成MediaCodec对象。             
                	m_codec = MediaCodec.createDecoderByType(mime);
                } catch (IOException e) {
                	e.printStackTrace();
                	return -1;
                }
                
                int width = format.getInteger(MediaFormat.KEY_WIDTH);
                int height = format.getInteger(MediaFormat.KEY_HEIGHT);                
                
                if (m_bIsWriteFile) {
                    if (m_outputStream != null) {
                    	ByteBuffer byteBuffer;
                        byteBuffer = format.getByteBuffer("csd-0");
                        // For H.264, csd-0 and csd-1 carry the SPS and PPS. They are written only
                        // when both exist, so the file then starts with the parameter sets needed
                        // to decode the samples that follow.
                        if (byteBuffer != null && format.getByteBuffer("csd-1") != null) {
                        	byte[] src = new byte[byteBuffer.capacity()];
                        	// duplicate() reads through a separate position, so the format's own
                        	// buffer is left as it was before configure() uses it.
                        	byteBuffer.duplicate().get(src);
                            try {
                            	m_outputStream.write(src);
                            } catch (IOException e) {
                                LogDebug.w(TAG,"failed writing debug data to file");
                                throw new RuntimeException(e);
                            }
                            
                            byteBuffer = format.getByteBuffer("csd-1");
                        	byte[] src1 = new byte[byteBuffer.capacity()];
                        	byteBuffer.duplicate().get(src1);
                            try {
                            	m_outputStream.write(src1);
                            } catch (IOException e) {
                                LogDebug.w(TAG,"failed writing debug data to file");
                                throw new RuntimeException(e);
                            }
                        }                        
                    }
                }
                
                LogDebug.i(TAG,"extract width: " + width + " height: " + height + " formats: " + format);
            	
            	// Passing the Surface makes releaseOutputBuffer(..., true) draw frames there
            	// instead of handing out pixel bytes.
            	m_codec.configure(format, surface, null, 0);
                break;
            }
        }
        
        // 没有视频轨道时解码器未创建
        if (index >= trackCount) {
            LogDebug.i(TAG, "can't get track from data source");
            // status was never changed, so this returns -1.
            return status;
        }
		
		// 通过configure()方法对MediaCodec进行配置
		// 接着，调用MediaCodec的start()方法，使其进入执行状态。
		m_codec.start();
		
		// 调用MediaCodec的getInputBuffers()和getOutputBuffers()方法获取一个输入、输出缓存数组。
		
        m_InputBuffers = m_codec.getInputBuffers();
        m_OutputBuffers = m_codec.getOutputBuffers();
        
        // Cleared before the thread starts, so a waitTestEnd that runs after this point blocks
        // until the loop sets it again.
        m_ThreadStop = false;
        new MediaCodecThread().start();
		return 0;
	}
	
	public class MediaCodecThread extends Thread {
		// 指示是否开始渲染画面
		boolean m_isStartRender = false;
		
		boolean m_isFirst = true;
		
		/**
		 * Each pass recomputes this, and the output branch overrides what the input branch chose:
		 * a queued input (false) followed by INFO_TRY_AGAIN_LATER still sleeps 10 ms.
		 */
		boolean m_isSleep = false;
		int m_inCnt = 0;
		int m_outCnt = 0;
		 /**
		  * Loop that feeds and drains the codec. It ends on interrupt, on the stop request, on the
		  * end-of-stream output flag, on an interrupted sleep or on an exception, and always sets
		  * m_ThreadStop last so waitTestEnd can return.
		  */
		 @Override
		    public void run() {
			 	boolean isEOF = false;
		        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		        byte[] src = null;
		        try {
		        while (!Thread.interrupted()) {
		        	if(m_IsThreadStop)
		        		break;
		        	
		        	// 表示线程是否睡眠 
		        	m_isSleep = false;

		        	
		            // 处理输入流
		            if (!isEOF) {
		                // The timeout is in microseconds, so this barely blocks and returns a
		                // negative value when no input buffer is free.
		                int inputBufIndex = m_codec.dequeueInputBuffer(10);

		                if (inputBufIndex >= 0) {
		                	ByteBuffer dstBuf = m_InputBuffers[inputBufIndex];

		                    int sampleSize = extractor.readSampleData(dstBuf, 0);
		                    LogDebug.d(TAG, "20160308 extractor readSampleData sampleSize " + sampleSize + " buffer capabilitey " + dstBuf.capacity() + " inputCnt " + m_inCnt++);

		                    // readSampleData returns -1 once samples run out; one empty EOS buffer
		                    // is queued, and isEOF stops further input while the output drains.
		                    if (sampleSize < 0) {
		                		LogDebug.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
		                        m_codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		                        isEOF = true;
		                    } else {
		                    	if(m_isFirst) {
		                			LogDebug.i(TAG, "time first input code: " + System.currentTimeMillis());
		                			m_isFirst = false;
		                		}
		                    	
		                    	 if (m_bIsWriteFile) {
		                             if (m_outputStream != null) {
		                            	 src = new byte[sampleSize];
		                            	 // get() moves dstBuf's position by sampleSize, but the
		                            	 // queue call passes offset 0 and sampleSize explicitly,
		                            	 // so the codec still receives the whole sample.
		                            	 dstBuf.get(src);
		                                 try {
		                                 	m_outputStream.write(src);
		                                 } catch (IOException e) {
		                                     LogDebug.w(TAG,"failed writing debug data to file");
		                                     throw new RuntimeException(e);
		                                 }
		                             }
		                         }
		                        // getSampleTime() is read before advance(), so the timestamp
		                        // belongs to the sample just copied.
		                        m_codec.queueInputBuffer(inputBufIndex, 0, sampleSize, extractor.getSampleTime(), 0);
		                        extractor.advance();
		                        m_isSleep = false;
		                    }
		                } else {
		                	m_isSleep = true;
		                }
		            }
		            
		            // 处理输出流
		            int outputBufIndex = m_codec.dequeueOutputBuffer(info, 10);
		            switch (outputBufIndex) {
		                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
		                	LogDebug.d(TAG, "20160308 Time INFO_OUTPUT_BUFFERS_CHANGED " + System.currentTimeMillis());
		                	m_OutputBuffers = m_codec.getOutputBuffers();
		                	m_isSleep = true;
		                    break;
		                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
		                	LogDebug.i(TAG, "20160308 Time ------------ New format " + m_codec.getOutputFormat() + " time " + System.currentTimeMillis());
		                	m_isSleep = false;
		                    break;
		                case MediaCodec.INFO_TRY_AGAIN_LATER:
		                	m_isSleep = true;
		                    break;
		                default:
		                	m_isSleep = false;
		                	LogDebug.d(TAG, "20160308 frame out capabilitey " + m_OutputBuffers[outputBufIndex].capacity() + " frame size " +  info.size +" offset " + info.offset + " pts " + info.presentationTimeUs + " outCnt " + m_outCnt++);
		                	m_isStartRender = true;
		                	// Passing true renders the buffer to the configured Surface and
		                	// returns it to the codec.
		                	m_codec.releaseOutputBuffer(outputBufIndex, true);
		                    
		                    break;
		            }

		            // All decoded frames have been rendered, we can stop playing now
		            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
		            	LogDebug.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM, decode finished!!!!!");
		                break;
		            }
		            
		            // Before the first frame is shown, the loop spins without sleeping so the
		            // pipeline fills quickly.
		            if(!m_isStartRender)
		            	m_isSleep = false;
		            if(m_isSleep) {
		            	try {
							sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupted sleep ends decoding rather than continuing.
							break;
						}
		            }
		        }
		        } finally {
		        	// Runs even when a file write throws RuntimeException, so waitTestEnd is never
		        	// left polling forever.
		        	m_ThreadStop = true;
		        }
		    }
		}
}
