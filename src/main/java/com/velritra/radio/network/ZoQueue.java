/*
 * A first-in, first-out queue capped at 20 items, built on a Vector with a separate size counter
 * kept in step under the vector's lock. Pushes add at the tail, pop and remove take from the head,
 * and peek reads the head without removing it.
 */
package com.velritra.radio.network;

import android.util.Log;

import java.util.Vector;

public class ZoQueue {
	private Vector<Object> queue;
	private final int MAX_LIMIT = 20;
	private int size = 0;

	public ZoQueue(){
		queue = new Vector<>();
	}

	public int push(Object obj) throws MaxLimitException{
		if((size + 1 ) > MAX_LIMIT) throw new MaxLimitException();

		synchronized(queue){ queue.add(obj); size++; }

		Log.d("ZOQUEUE", "PUSH: QUEUE SIZE: " + size);

		return size;
	}

	public int push(Object[] objs) throws MaxLimitException{
		// The whole batch is rejected if its full length would pass the limit, nulls included,
		// though nulls are then skipped.
		if((size + objs.length) > MAX_LIMIT) throw new MaxLimitException();

		synchronized(queue){
			for(int i = 0; i < objs.length; i++){
				if(objs[i] != null){
					queue.add(objs[i]);
					size++;
				}
			}
		}
		return size;
	}

	public Object peek(){
		synchronized(queue){
			// Returns null when empty, the same as pop.
			if(queue.size() > 0) return queue.get(0);
			return null;
		}
	}

	public Object pop(){
		synchronized(queue){
			Object obj = null;
			if(queue.size() > 0){
				obj = queue.get(0);
				queue.remove(0);
				size--;
			}

			Log.d("ZOQUEUE", "POP: QUEUE SIZE: " + size);

			return obj;
		}
	}

	public void remove(){
		synchronized(queue){
			if(queue.size() > 0){ queue.remove(0); size--; }
		}
	}

	public int size(){ return size; }

	public void clearAll(){
		synchronized(queue){ queue.clear(); size = 0; }
	}

	public class MaxLimitException extends Exception{
		@Override
		public String getMessage() {
			return "Queue Maximum Limit Reached";
		}
	}
}
