package com.lanronia.sqlengine.transaction;

/**
 * The SimpleExecutionEvent class is designed to store the text of an SQL 
 * statement that has just been executed.
 */
public class SimpleExecutionEvent implements ExecutionEvent {
	private final boolean success;
	private final String text;
	
	/**
	 * Constructs a SimpleExecutionEvent object.
	 * @param text The text of the statement that has just been executed.
	 * @param success True if the statement was executed successfully, false if
	 * 				  the statement was not executed successfully.
	 */
	public SimpleExecutionEvent( String text, boolean success ) {
		this.text = text == null ? Messages.SimpleExecutionEvent : text;
		this.success = success;
	}
	

	public boolean getSuccess() {
		return success;
	}

	public String getText() {
		return text;
	}
}
