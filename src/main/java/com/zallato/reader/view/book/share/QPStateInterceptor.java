/*
 * Tracks which state index is current and moves between states by calling the delegate's hooks in
 * a fixed order: the old state is deactivated and unloaded, then the new one is loaded and
 * activated. Entering and leaving a state also publishes the condition stored in its
 * messageOnBegin or messageOnEnd entry. Every hook method ignores negative indices, and the state
 * list and circular flag come from the shared context.
 */
package com.zallato.reader.view.book.share;

import android.view.View;

import com.zallato.reader.model.book.core.QPProperty;

public class QPStateInterceptor 
{
	public int curState;
	
	public QPOverlayController delegate;
	public QPOverlayContext context;	
	
	public View curView;
	
	QPStateInterceptor()
	{
		
	}
	
	QPStateInterceptor(QPOverlayContext context,QPOverlayController delegate)
	{
		this.context = context;
		this.delegate = delegate;
		this.curState = 0;
	}
		
	/**
	 * Returns false and does nothing when the target is already current.
	 */
	public boolean changeState(Integer toState)
	{
		boolean result = true;
								
		if(curState == toState)
		{
			result = false;
		}
		else
		{
			deactivateState(curState);
			unloadState(curState);	
			loadState(toState);
			activateState(toState);
		}
		return result;
	}
	
	public boolean nextState()
	{
		// With 3 states and curState 2, toState becomes 3. Circular mode wraps it to 0; otherwise
		// it stays at 2, which equals curState, so changeState returns false.
		int toState = curState+1;
		if(toState >= context.states.size())
		{
			if(context.circularEnabled)
				toState = 0;
			else
				toState = context.states.size()-1;
		}
		if(toState < 0)
		{
			if(!context.circularEnabled)
				toState = 0;
			else
				toState = context.states.size()-1;
		}
		return changeState(toState);
	}
	
	/**
	 * Swaps only which state is active, without unloading or loading any views.
	 */
	public boolean changeStateActiveness(int toState)
	{
		boolean result = true;
		if(curState == toState)
		{
			result = false;
		}
		else
		{
			deactivateState(curState);

			activateState(toState);
		}
		return result;
	}
	
	public void loadState(int state)
	{
		if(state < 0)
			return;

		QPStateInfo info = delegate.instantiateState(state);
		delegate.stateLoaded(state,info);
	}
	
	public void updateState(int state)
	{
		if(state < 0)
			return;

		QPStateInfo info = delegate.instantiateState(state);
		delegate.stateUpdated(state,info);
	}
	
	public void unloadState(int state)
	{
		if(state < 0)
			return;

		delegate.stateUnloaded(state);
	}
	
	public void activateState(int state)
	{
		if(state < 0)
			return;

		// curState changes here rather than in the callers, so both changeState and
		// changeStateActiveness update it through this call.
		curState = state;
		QPState _state = context.states.get(state);
		
		delegate.stateActivated(state);
		
		if(_state != null && _state.item != null && _state.item.dictionary != null)
		{
			QPProperty prop = (QPProperty)_state.item.dictionary.objectByKey("messageOnBegin");
			if(prop != null)
			{
				String condition = prop.item.getString();
				delegate.publishMessagesByCondition(condition,null);
			}
		}
	}
	
	public void deactivateState(int state)
	{
		if(state < 0)
			return;

		QPState _state = context.states.get(state);
		
		delegate.stateDeactivated(state);
		
		if(_state != null && _state.item != null && _state.item.dictionary != null)
		{
			QPProperty prop = (QPProperty)_state.item.dictionary.objectByKey("messageOnEnd");
			if(prop != null)
			{
				String condition = prop.item.getString();
				delegate.publishMessagesByCondition(condition,null);
			}
		}
	}
}
