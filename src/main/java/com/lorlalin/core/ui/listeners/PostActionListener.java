/*
 * Callback that receives the text of a post action as a String.
 */
package com.lorlalin.core.ui.listeners;

public interface PostActionListener {
	
	public void onPost(String text);

}
