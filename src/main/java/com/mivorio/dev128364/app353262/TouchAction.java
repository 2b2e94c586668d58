/*
 * Enumerates the kinds of action a touch can cause; it carries no behaviour.
 */
package com.mivorio.dev128364.app353262;

public enum TouchAction {	
	Center,
	Move,
	Zoom,
	Layout,
	Reset;		
}
