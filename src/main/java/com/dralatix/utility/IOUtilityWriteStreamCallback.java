package com.dralatix.utility;

/**
 * Told of the progress of IOUtility.writeStreamTo. An exception thrown from onFileWrite stops the
 * copy and reaches the caller of writeStreamTo.
 */
public interface IOUtilityWriteStreamCallback {

	/**
	 * @param bytesRead the bytes written so far
	 */
	void onFileWrite(int bytesRead) throws Exception;

	void onFileWriteCompleted();
}
