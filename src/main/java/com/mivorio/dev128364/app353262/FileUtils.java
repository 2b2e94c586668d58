package com.mivorio.dev128364.app353262;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for storage state, path handling and reading whole files into memory.
 */
public final class FileUtils {
	/**
	 * Checks if external storage is available for read and write
	 * */
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	return true;
	    }
	    return false;
	}
	
	/**
	 * Checks if external storage is available to at least read
	 * */
	public static boolean isExternalStorageAvailable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
			Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	    	return true;
	    }
	    return false;
	}

	/**
	 * Returns the current path with a trailing File.separatorChar if not already present
	 * @param path the path
	 * @return the path with a trailing File.separatorChar if not already present
	 */
	public static String withTrailingSeparator(String path) {
		if (path != null) {
			// Appends only when the last separator is not the final character, so "a/b" becomes
			// "a/b/". An empty string stays empty because both sides are -1.
			if (path.lastIndexOf(File.separatorChar) != path.length() - 1) {
				path += File.separator;
			}
		} else {
			// A null path yields the separator on its own.
			path = File.separator;
		}
		return path;
	}
	
	/**
	 * Checks if the file path corresponds to an existing file
	 * @param filePath the file path to check
	 * @return true iff the file path exists
	 */
	public static boolean fileExists(String filePath) {
		if (filePath != null && filePath.length() > 0) {
			filePath = filePath.replaceFirst("file://", "/");
			File file = new File(filePath);
			return file.exists();
		}
		return false;
	}
	
	/**
	 * Takes a path, which may be relative, resolving it with another path (which may or may not be relative).
	 * This is used to resolve partial URLs.
	 * @param relativePath the path to resolve to an absolute path; may be partial path/file name
	 * @param resolveToAbsolutePath another path to which relativePath may be resolved to transform it to an absolute path
	 * @return the relativePath resolved to an absolute path, or an empty string if it cannot be resolved
	 */
	public static String resolvePath(final String relativePath, final String resolveToAbsolutePath) {
		if (relativePath != null) {		
			// Paths with a "file:" prefix count as already resolved and are returned unchanged.
			if (isFileUrl(relativePath)) {
				return relativePath;
			}
			String resolvedPath = "";
			if (resolveToAbsolutePath != null) {
				// Keeps the directory part of the base, so base "/sdcard/app/index.html" with
				// "img.png" gives "/sdcard/app/img.png". A base with no separator, or with only
				// one at index 0, gives an empty result.
				final int lastSlashIdx = resolveToAbsolutePath.lastIndexOf(File.separator);
				if (lastSlashIdx > 0) {
					resolvedPath = resolveToAbsolutePath.substring(0, lastSlashIdx);
				} else {
					resolvedPath = "";
				}
			}
			if (resolvedPath != null && resolvedPath.length() > 0) {
				resolvedPath += File.separator;
				resolvedPath += relativePath;
			} else {
				resolvedPath = "";
			}
			return resolvedPath;			
		} else {
			return "";
		}
	}
	
	/**
	 * Checks whether a path is qualified with the "file:" prefix denoting a file system path (in our context).
	 * @param filePath the path to check
	 * @return true iff filePath is prefixed with "file:"
	 */
	public static boolean isFileUrl(final String filePath) {
		// Requires at least five characters so that substring(0, 5) cannot throw. The comparison
		// ignores case, so "FILE:" also matches.
		if (filePath != null && filePath.length() > 4) {
			return "file:".equalsIgnoreCase(filePath.substring(0, 5));
		}
		return false;
	}
	
	/**
	 * Reads a file into memory and returns it as a stream
	 * @param filePathUrl the path of the file to read
	 * @param maxSizeToRead if not <= 0, the maximum number of bytes to read from file
	 * @return a byte array input stream, or null if filePathUrl is null
	 */
	static ByteArrayInputStream openFileStream(String filePathUrl, int maxSizeToRead) {
		ByteArrayInputStream bais = null;
		if (filePathUrl != null) {
			try (FileInputStream in = new FileInputStream(filePathUrl)) {
				bais = new ByteArrayInputStream(readBytes(in, maxSizeToRead));
			} catch (IOException e) {
				// The checked FileNotFoundException, or an error closing the file, reaches the
				// caller undeclared.
				throw FileUtils.<RuntimeException>sneakyThrow(e);
			}
		}
		return bais;
	}	
	
    private static byte[] readBytes(InputStream stream, int maxRead) 
    {
    	try 
    	{
    	    ByteArrayOutputStream ous = new ByteArrayOutputStream();
    	    byte[] buffer = new byte[8192];
    	    int read = 0;
    	    // With a limit, each read asks for no more than the bytes still allowed, so at most
    	    // maxRead bytes are returned.
    	    while ((read = stream.read(buffer, 0, maxRead > 0 ? Math.min(buffer.length, maxRead - ous.size()) : buffer.length)) != -1 ) {
    	        ous.write(buffer, 0, read);
    	        if (maxRead > 0 && ous.size() >= maxRead) {
    	        	break;
    	        }
    	    }
    	    return ous.toByteArray();
    	} catch (IOException e) {
    	    throw FileUtils.<RuntimeException>sneakyThrow(e);
    	}
    }	

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original exception is thrown as is. The return
		// type only lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
