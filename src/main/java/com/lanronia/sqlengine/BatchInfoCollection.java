package com.lanronia.sqlengine;

/**
 * The batches of a SQL request, handed to the editor's results output with
 * each result set; nothing reads them, so nothing is recorded.
 */
public class BatchInfoCollection {
}
