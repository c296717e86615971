/*
 * Exposes the IO helpers through the IOUtilityAdapter interface, so callers can hold an instance
 * instead of calling static methods directly. Each override forwards its arguments unchanged to
 * the static IOUtility method of the same name and returns that method's result, if it has one.
 * The class holds no state, so any number of instances behave the same and can be shared freely.
 * Checked exceptions declared here are whatever the matching IOUtility method throws, passed
 * through untouched.
 */
package com.dralatix.utility;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlSerializer;

/**
 * Provides an implementation of {@link IOUtilityAdapter}
 *
 */
public class IOUtilityImpl implements IOUtilityAdapter {
	/**
	 * XML writing is delegated as is; the serializer is handed over in whatever state the caller
	 * left it.
	 */
	@Override
	public void writeToXml(String tag, XmlSerializer serializer, String xmlLocation) throws IllegalArgumentException, IllegalStateException, IOException {
		IOUtility.writeToXml(tag, serializer, xmlLocation);
	}
	
	@Override
	public void writeFileToExternal(Context mContext, String fileName) {
		IOUtility.writeFileToExternal(mContext, fileName);
	}
	
	@Override
	public String writeAssetToExternal(Context mContext, String assetName) throws IOException {
		return IOUtility.writeAssetToExternal(mContext, assetName);
	}
	
	@Override
	public String writeFileFromAsset(Context mContext, String assetFilePath, String finalFileLocation) throws IOException {
		return IOUtility.writeFileFromAsset(mContext, assetFilePath, finalFileLocation);
	}
	
	@Override
	public void copyFileOrDirectory(File sourceLocation, File targetLocation) throws IOException {
		IOUtility.copyFileOrDirectory(sourceLocation, targetLocation);
	}
	
	@Override
	public boolean deleteFile(String targetLocation) {
		return IOUtility.deleteFile(targetLocation);
	}
	
	@Override
	public boolean deleteFileRecursively(String fileToDelete) {
		return IOUtility.deleteFileRecursively(fileToDelete);
	}
	
	@Override
	public boolean createTextFile(String fileName, String contents) {
		return IOUtility.createTextFile(fileName, contents);
	}
	
	@Override
	public void writeContentsToFile(String newFile, String contents) throws IOException {
		IOUtility.writeContentsToFile(newFile, contents);
	}
	
	@Override
	public String getStreamContents(Context mContext, InputStream stream) {
		return IOUtility.getStreamContents(mContext, stream);
	}
	
	@Override
	public String uncompressStreamContents(Context mContext, InputStream compressedStream) {
		return IOUtility.uncompressStreamContents(mContext, compressedStream);
	}
	
	/**
	 * Declares plain Exception because the forwarded IOUtility call does, so callers must catch
	 * broadly; the callback is passed through without being wrapped.
	 */
	@Override
	public boolean writeStreamTo(InputStream inputStream, String resolvedPath, IOUtilityWriteStreamCallback callbackListener) throws Exception {
		return IOUtility.writeStreamTo(inputStream, resolvedPath, callbackListener);
	}
	
	@Override
	public boolean unzipFile(String unzipLocation, String zipLocation) {
		return IOUtility.unzipFile(unzipLocation, zipLocation);
	}
	
	@Override
	public String getFilePath(Context mContext, String downloadUrl) {
		return IOUtility.getFilePath(mContext, downloadUrl);
	}
	
	@Override
	public String getUniqueFileNameForDownload(Context context, String anUrl) {
		return IOUtility.getUniqueFileNameForDownload(context, anUrl);
	}
	
	@Override
	public boolean isDocumentExistent(Context context, String docURI) {
		return IOUtility.isDocumentExistent(context, docURI);
	}
	
	/**
	 * The final parameters are only forwarded, so making them final changes nothing about how the
	 * zip is built.
	 */
	@Override
	public void zipFile(final File inputFile, final File outputFile) {
		IOUtility.zipFile(inputFile, outputFile);
	}
	
	@Override
	public void zipAllFilesInDirectory(File directoryFile, File targetFile) {
		IOUtility.zipAllFilesInDirectory(directoryFile, targetFile);
	}
	
	@Override
	public String getContentType(final String filePath) {
		return IOUtility.getContentType(filePath);
	}
}
