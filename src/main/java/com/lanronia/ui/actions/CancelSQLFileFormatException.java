package com.lanronia.ui.actions;

/**
 * Exception type used to indicate users cancel formatting a SQL File
 * 
 */
public class CancelSQLFileFormatException extends Exception {
}
