/*
 * Serializable wrapper around the program object given at construction; serializing it succeeds
 * only if that object is serializable too.
 */
package com.velritra.radio.objects;

import com.dr.objects.OnDemandProgramObj;

import java.io.Serializable;

public class MediaObject implements Serializable {
	
	private OnDemandProgramObj onDemandProgramObj;
	
	public MediaObject(OnDemandProgramObj onDemandProgramObj){
		this.onDemandProgramObj = onDemandProgramObj;
	}
	
	public OnDemandProgramObj getOnDemandProgramObj(){ return onDemandProgramObj; }
}
