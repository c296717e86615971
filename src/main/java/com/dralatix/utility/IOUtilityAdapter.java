/*
 * Declares every public method of IOUtility with the same parameters, results and thrown
 * exceptions, so an implementation can hand each call straight to the static method.
 */
package com.dralatix.utility;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlSerializer;

/**
 * The instance form of {@link IOUtility}, for callers that are handed their file helper.
 */
public interface IOUtilityAdapter {

	void writeToXml(String tag, XmlSerializer serializer, String xmlLocation) throws IllegalArgumentException, IllegalStateException, IOException;

	void writeFileToExternal(Context mContext, String fileName);

	String writeAssetToExternal(Context mContext, String assetName) throws IOException;

	String writeFileFromAsset(Context mContext, String assetFilePath, String finalFileLocation) throws IOException;

	void copyFileOrDirectory(File sourceLocation, File targetLocation) throws IOException;

	boolean deleteFile(String targetLocation);

	boolean deleteFileRecursively(String fileToDelete);

	boolean createTextFile(String fileName, String contents);

	void writeContentsToFile(String newFile, String contents) throws IOException;

	String getStreamContents(Context mContext, InputStream stream);

	/**
	 * Returns "" when the zip holds no file entry or cannot be read.
	 */
	String uncompressStreamContents(Context mContext, InputStream compressedStream);

	/**
	 * Declares Exception because the callback's onFileWrite may throw one, and that ends the copy.
	 */
	boolean writeStreamTo(InputStream inputStream, String resolvedPath, IOUtilityWriteStreamCallback callbackListener) throws Exception;

	boolean unzipFile(String unzipLocation, String zipLocation);

	String getFilePath(Context mContext, String downloadUrl);

	/**
	 * For example, a url ending in "report.pdf" gives the url's hex hash followed by "_report".
	 */
	String getUniqueFileNameForDownload(Context context, String anUrl);

	boolean isDocumentExistent(Context context, String docURI);

	void zipFile(File inputFile, File outputFile);

	void zipAllFilesInDirectory(File directoryFile, File targetFile);

	/**
	 * Takes a MIME type despite the parameter name, so "text/plain; charset=utf-8" gives ".txt".
	 */
	String getContentType(String filePath);
}
