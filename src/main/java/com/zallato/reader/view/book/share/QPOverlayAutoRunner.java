/*
 * Steps an overlay through its states automatically. run() waits context.delay seconds unless the
 * current state has a pause, then startTimer() has a Timer thread post AUTO_RUN messages. Each
 * message is handled on the handler's thread by autorunOperation(), which asks the controller for
 * the next state and wraps back to state 0 until the repeat limit is reached. A pause found by
 * state index in pauseAtArray stops the timer and is kept in currentPause until a COUNTINUE_ACTION
 * message resumes play.
 */
package com.zallato.reader.view.book.share;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "HandlerLeak", "UseValueOf" })
public class QPOverlayAutoRunner
{
	// Passes already played, starting at 1; compared with context.repeatCount before wrapping back
	// to state 0.
	private   int repeatCount=1;
	public	  final static    int  COUNTINUE_ACTION=1;
	private   static final String propertyActionTap="tap";
	public    final static    int AUTO_RUN=2;
	private QPOverlayController controller;
	private QPOverlayContext context;
	private QPStateInterceptor stateInterceptor;
	private SparseArray<QPPause> pauseAtArray;
	private QPPause currentPause;
	private Timer  timer;
	// Posted with a delay by run() and removed by stop(), so stopping before the delay ends keeps
	// the timer from starting.
	Runnable startRunThread=new Runnable() {
		@Override
		public void run() {
			startTimer();
		}
	};
	/**
	 * 自动动画操作
	 */
    public Handler autoRunnerHandler=new Handler()
    {
    	// Handler() binds to the Looper of the thread that creates this runner, so both message
    	// kinds are handled on that thread.
    	@Override
    	public void handleMessage(Message msg) {		
    		if (msg.what==COUNTINUE_ACTION) 
    		{
				// Resumes only while handlePause() has stored a pause whose continue action is
				// "tap"; any other pause ignores this message.
				if(currentPause!=null &&currentPause.continAction.equals(propertyActionTap))
				{
					continueAction();
				}
			}
    		
			else if (msg.what==AUTO_RUN) 
			{			
				autorunOperation();	
			}   		
    	}
    };
    
	public QPOverlayAutoRunner(QPOverlayContext context,QPOverlayController controller ,QPStateInterceptor stateInterceptor) 
	{
		   this.stateInterceptor=stateInterceptor;
		   this.controller=controller;
		   this.context=context;
		   setupPauseAtArray();
	}
	//run
	public void run()
	{
		 // A pause at the current state stops the timer and skips the delayed start.
		 if (!handlePause())
		{			 
	        //delay call            
	        autoRunnerHandler.postDelayed(startRunThread, new Float(context.delay*1000).longValue());
	        Log.d("test", "delay auto play "+ context.key()+" for "+context.delay*1000);
		}
	}
	//delay timer run
	public void startTimer()
	{			 
        if (timer!=null)
		{
			stopTimer();
		}
        if (context.states.size()>1) 
        {
            // Float division gives seconds per state, e.g. duration 3 over 4 states is 0.75, a 750
            // ms period; zero or negative results fall back to 0.5 s.
            float interTimePerState=context.duration/context.states.size();
            if (interTimePerState<Float.MIN_VALUE)
			{
            	interTimePerState=0.5f;
			}
            timer=new Timer();           
			timer.schedule(new TimerTask() 
            {
            	public void run() 
            	{
            		// Runs on the Timer thread, so the step is handed to autoRunnerHandler instead
            		// of running here.
            		Message msg=autoRunnerHandler.obtainMessage(AUTO_RUN);
		    		autoRunnerHandler.sendMessage(msg);
            	}
            },  0,   new Float(1000.0F*interTimePerState).longValue());
		}			
        else
		{
			// With one state or none there is nothing to step, so only autorunDidStart is reached
			// through this direct call.
			autorunOperation();
		}
	}
	/**
	 * stop timer
	 */
    public void stop()
    {
    	 autoRunnerHandler.removeCallbacks(startRunThread);
    	 Log.d("test", context.key()+"auto runner remve callback ");
	     stopTimer();
	}
    
    /**
     * stop timer
     */
	public void stopTimer()
	{
		if (timer!=null)
		{
			timer.cancel();
			timer=null;
		}		
	}
	/**
	 * continueAction
	 */
	public void continueAction()
	{
		// The timer restarts only when the interceptor reports that it moved on.
		if (this.stateInterceptor.nextState()) {
			startTimer();
		}
	}
	/**
	 * autorun Operation
	 */
	public void autorunOperation()
	{
		if (context.states.size()>1) 
		{
			if (!handlePause())
			{
				int nextState=this.stateInterceptor.curState+1;
				// Past the last state: with context.repeatCount 2, the first end wraps and raises
				// repeatCount to 2, the second end stops.
				if (nextState==context.states.size()) 
				{
					 if (repeatCount<context.repeatCount) 
					 {
						 if (context.circularEnabled)
						 {
								controller.autorunToState(0);
						 
						 }else
						 {		
								controller.autorunToState(0);
						     }
						 repeatCount++;
					}else{
                        stopTimer();
					}								
				}
				else
				{	
					if (!controller.autorunToState(nextState))
					{
						stopTimer();
					}	
				}	
			}		
		}
		 // Reached on every call, including with one state or while paused.
		 controller.autorunDidStart(context.skipEnabled);
	}	
	
	public boolean handlePause()
	{
		boolean handled = false;
		currentPause=null;
		int pauseAt = this.stateInterceptor.curState;
		if (pauseAt>=0 && pauseAt<=context.states.size()) 
		{
			QPPause pause = pauseAtArray.get(pauseAt);
			if (pause!=null) 
			{
				currentPause = pause;
				stopTimer();
				handled=true;
			}
		}
		return handled;
	}
	public void setupPauseAtArray()
	{
		if (pauseAtArray==null)
	    {
	    	pauseAtArray=new SparseArray<QPPause>();
	    }
		for (int i = 0; i <context.pauses.size();i++) 
		{
			QPPause object=  context.pauses.get(i);
			// Integer.parseInt throws NumberFormatException when atPos is not an integer; a later
			// pause at the same index replaces the earlier one.
			int at = Integer.parseInt(object.atPos);
			pauseAtArray.append(at,object );
		}
	}	
}
