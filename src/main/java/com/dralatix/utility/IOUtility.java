package com.dralatix.utility;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.dralatix.core.tools.log.QL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlSerializer;

/**
 * File, stream, zip and download-path helpers. Text is read and written as UTF-8.
 */
public class IOUtility {

	private static final String TAG = IOUtility.class.getSimpleName();
	private static final String DOWNLOAD_FOLDER = "downloads";
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Writes an XML document with the root element tag to xmlLocation through the serializer.
	 */
	public static void writeToXml(String tag, XmlSerializer serializer, String xmlLocation) throws IllegalArgumentException, IllegalStateException, IOException {
		Writer writer = new FileWriter(createParentFolder(xmlLocation));
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, tag);
			serializer.endTag(null, tag);
			serializer.endDocument();
			serializer.flush();
		} finally {
			writer.close();
		}
	}

	/**
	 * Copies fileName from the app's files folder to its external files folder.
	 */
	public static void writeFileToExternal(Context mContext, String fileName) {
		try {
			copyFileOrDirectory(new File(mContext.getFilesDir(), fileName), new File(getExternalFolder(mContext), fileName));
		} catch (IOException e) {
			QL.tag(TAG).e("Could not copy " + fileName + " to external storage", e);
		}
	}

	/**
	 * Copies the asset to the app's external files folder and returns the copy's path.
	 */
	public static String writeAssetToExternal(Context mContext, String assetName) throws IOException {
		return writeFileFromAsset(mContext, assetName, new File(getExternalFolder(mContext), assetName).getAbsolutePath());
	}

	/**
	 * Copies the asset to finalFileLocation and returns that location.
	 */
	public static String writeFileFromAsset(Context mContext, String assetFilePath, String finalFileLocation) throws IOException {
		InputStream input = mContext.getAssets().open(assetFilePath);
		try {
			copyStream(input, new FileOutputStream(createParentFolder(finalFileLocation)));
		} finally {
			input.close();
		}
		return finalFileLocation;
	}

	/**
	 * Copies a file, or a folder with everything in it.
	 */
	public static void copyFileOrDirectory(File sourceLocation, File targetLocation) throws IOException {
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists() && !targetLocation.mkdirs()) {
				throw new IOException("Cannot create folder " + targetLocation.getAbsolutePath());
			}
			String[] children = sourceLocation.list();
			if (children != null) {
				for (String child : children) {
					copyFileOrDirectory(new File(sourceLocation, child), new File(targetLocation, child));
				}
			}
		} else {
			InputStream input = new FileInputStream(sourceLocation);
			try {
				copyStream(input, new FileOutputStream(createParentFolder(targetLocation.getAbsolutePath())));
			} finally {
				input.close();
			}
		}
	}

	public static boolean deleteFile(String targetLocation) {
		return targetLocation != null && new File(targetLocation).delete();
	}

	/**
	 * Deletes a file, or a folder with everything in it; true when nothing is left.
	 */
	public static boolean deleteFileRecursively(String fileToDelete) {
		return fileToDelete != null && deleteRecursively(new File(fileToDelete));
	}

	public static boolean createTextFile(String fileName, String contents) {
		try {
			writeContentsToFile(fileName, contents);
			return true;
		} catch (IOException e) {
			QL.tag(TAG).e("Could not create " + fileName, e);
			return false;
		}
	}

	/**
	 * Replaces the file's contents, creating its folders as needed.
	 */
	public static void writeContentsToFile(String newFile, String contents) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(createParentFolder(newFile)), "UTF-8");
		try {
			writer.write(contents == null ? "" : contents);
		} finally {
			writer.close();
		}
	}

	/**
	 * Reads the whole stream as text; "" when it cannot be read.
	 */
	public static String getStreamContents(Context mContext, InputStream stream) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copyStream(stream, bytes);
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			QL.tag(TAG).e("Could not read stream", e);
			return "";
		}
	}

	/**
	 * Reads the text of the first file in a zipped stream; "" when there is none.
	 */
	public static String uncompressStreamContents(Context mContext, InputStream compressedStream) {
		ZipInputStream zip = new ZipInputStream(compressedStream);
		try {
			ZipEntry entry = zip.getNextEntry();
			while (entry != null && entry.isDirectory()) {
				entry = zip.getNextEntry();
			}
			if (entry == null) {
				return "";
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copyStream(zip, bytes);
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			QL.tag(TAG).e("Could not uncompress stream", e);
			return "";
		}
	}

	/**
	 * Copies the stream to the file, telling the callback the bytes written so far after each
	 * block. An exception from the callback stops the copy and is thrown on.
	 */
	public static boolean writeStreamTo(InputStream inputStream, String resolvedPath, IOUtilityWriteStreamCallback callbackListener) throws Exception {
		OutputStream output = new FileOutputStream(createParentFolder(resolvedPath));
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int total = 0;
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, read);
				total += read;
				if (callbackListener != null) {
					callbackListener.onFileWrite(total);
				}
			}
			output.flush();
		} finally {
			output.close();
			inputStream.close();
		}
		if (callbackListener != null) {
			callbackListener.onFileWriteCompleted();
		}
		return true;
	}

	/**
	 * Extracts every entry of the zip file into unzipLocation.
	 */
	public static boolean unzipFile(String unzipLocation, String zipLocation) {
		File target = new File(unzipLocation);
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(zipLocation));
			try {
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					File file = new File(target, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
					} else {
						file.getParentFile().mkdirs();
						OutputStream output = new FileOutputStream(file);
						byte[] buffer = new byte[BUFFER_SIZE];
						int read;
						while ((read = zip.read(buffer)) != -1) {
							output.write(buffer, 0, read);
						}
						output.close();
					}
				}
			} finally {
				zip.close();
			}
			return true;
		} catch (IOException e) {
			QL.tag(TAG).e("Could not unzip " + zipLocation, e);
			return false;
		}
	}

	/**
	 * Where a download of the url is kept: the download folder and the url's unique file name,
	 * without an extension.
	 */
	public static String getFilePath(Context mContext, String downloadUrl) {
		return new File(getDownloadFolder(mContext), getUniqueFileNameForDownload(mContext, downloadUrl)).getAbsolutePath();
	}

	/**
	 * The url's last path segment without its extension, after a hash of the whole url, so two
	 * urls ending in the same name get different files.
	 */
	public static String getUniqueFileNameForDownload(Context context, String anUrl) {
		String url = anUrl == null ? "" : anUrl;
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null) {
			name = "download";
		}
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		name = name.replaceAll("[^A-Za-z0-9_\\-]", "_");
		return Integer.toHexString(url.hashCode()) + "_" + name;
	}

	/**
	 * True when the url was downloaded before, under its file path with any extension.
	 */
	public static boolean isDocumentExistent(Context context, String docURI) {
		File file = new File(getFilePath(context, docURI));
		if (file.isFile()) {
			return true;
		}
		File[] siblings = file.getParentFile().listFiles();
		if (siblings != null) {
			for (File sibling : siblings) {
				if (sibling.isFile() && sibling.getName().startsWith(file.getName() + ".")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Zips the one file into outputFile.
	 */
	public static void zipFile(final File inputFile, final File outputFile) {
		try {
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(createParentFolder(outputFile.getAbsolutePath())));
			try {
				addToZip(zip, inputFile, inputFile.getName());
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			QL.tag(TAG).e("Could not zip " + inputFile, e);
		}
	}

	/**
	 * Zips every file under the folder into targetFile, by their paths inside the folder.
	 */
	public static void zipAllFilesInDirectory(File directoryFile, File targetFile) {
		try {
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(createParentFolder(targetFile.getAbsolutePath())));
			try {
				File[] children = directoryFile.listFiles();
				if (children != null) {
					for (File child : children) {
						if (!child.equals(targetFile)) {
							addToZip(zip, child, child.getName());
						}
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			QL.tag(TAG).e("Could not zip " + directoryFile, e);
		}
	}

	/**
	 * The file extension, with its dot, that a download of the given MIME type is saved under;
	 * "" for a type with no known extension.
	 */
	public static String getContentType(final String filePath) {
		if (filePath == null) {
			return "";
		}
		String mimeType = filePath;
		int parameters = mimeType.indexOf(';');
		if (parameters >= 0) {
			mimeType = mimeType.substring(0, parameters);
		}
		String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.trim().toLowerCase());
		return extension == null ? "" : "." + extension;
	}

	private static void addToZip(ZipOutputStream zip, File file, String entryName) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addToZip(zip, child, entryName + "/" + child.getName());
				}
			}
			return;
		}
		zip.putNextEntry(new ZipEntry(entryName));
		InputStream input = new FileInputStream(file);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = input.read(buffer)) != -1) {
				zip.write(buffer, 0, read);
			}
		} finally {
			input.close();
		}
		zip.closeEntry();
	}

	private static boolean deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		return file.delete() || !file.exists();
	}

	private static void copyStream(InputStream input, OutputStream output) throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
			output.flush();
		} finally {
			if (!(output instanceof ByteArrayOutputStream)) {
				output.close();
			}
		}
	}

	private static File createParentFolder(String path) {
		File file = new File(path);
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return file;
	}

	private static File getExternalFolder(Context context) {
		File folder = context.getExternalFilesDir(null);
		return folder == null ? context.getFilesDir() : folder;
	}

	private static File getDownloadFolder(Context context) {
		File folder = new File(getExternalFolder(context), DOWNLOAD_FOLDER);
		folder.mkdirs();
		return folder;
	}
}
