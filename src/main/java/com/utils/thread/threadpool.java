/*
 * Runs a Looper on its own thread and performs registrations on it: regist posts a threadinterf to
 * Handle_ex, which calls its regist() on the looper thread. The handler is only created inside
 * run(), so callers must wait until is_started() is true before calling regist. stop_thread quits
 * the looper, which lets run() return.
 */
package com.utils.thread;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nativecore.utils.LogDebug;

public class threadpool extends Thread{	
	
	private final static String TAG = "threadpool";
    volatile Handle_ex m_handler = null;

    private volatile boolean m_bIsStarted = false;
	
	public boolean is_started()
	{
		return m_bIsStarted;
	}
	
	public int regist(threadinterf interf) 
	{
		int iRet = 0;
		if (interf == null) 
		{
			iRet = -1;
		} 
		else 
		{
			Message msg = m_handler.obtainMessage();
			
			msg.what = MSG_REGIST;
			msg.obj = interf;
			
			m_handler.sendMessage(msg);
		}
		
		return iRet;
	}
	
	public int un_regist(Handler handler) {
		if (handler != null) {
			// Clears every pending message and callback of the handler passed in, which need not
			// be this pool's handler.
			handler.removeCallbacksAndMessages(null);
		}
		
		return 0;
	}

	public int stop_thread()
	{
		if (m_handler != null) {
			m_handler.getLooper().quit();
		}
		
		return 0;
	}

    public void run() {   	
    	Looper.prepare();
    	
        m_handler = new Handle_ex();
        
        if (m_handler != null) {
            // Set after the handler exists, so a true is_started() means m_handler can be used.
            m_bIsStarted = true;
            Looper.loop();
            LogDebug.i(TAG, "Looper end!=====");
        }    
    }  

    private static final int MSG_REGIST = 1;
    
	@SuppressLint("HandlerLeak")
	private class Handle_ex extends Handler { 
		public Handle_ex() { 

		} 
		
		public void handleMessage(Message msg) { 			 
			LogDebug.i(TAG, "handlemessage msg " + msg.what);
			threadinterf interf = null;			
			switch(msg.what)
			{
			case MSG_REGIST:
				interf = (threadinterf)msg.obj;
			    interf.regist();
				break;
			}		
		}
	}
}
