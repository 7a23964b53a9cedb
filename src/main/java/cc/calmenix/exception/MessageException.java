/*
 * Checked exception with an optional detail message; the no-argument form leaves it null.
 */
package cc.calmenix.exception;

public final class MessageException extends Exception{
	public MessageException(String message){
		super(message);
	}
	
	public MessageException(){
	}
}
