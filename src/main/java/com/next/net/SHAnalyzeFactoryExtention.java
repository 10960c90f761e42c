package com.next.net;

/**
 * Reads a reply that SHAnalyzeFactory cannot; returns true when it has filled the task.
 */
public interface SHAnalyzeFactoryExtention {
	boolean analyze(SHTask task, byte[] data);
}
