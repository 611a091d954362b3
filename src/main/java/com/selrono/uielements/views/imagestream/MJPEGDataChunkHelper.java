package com.selrono.uielements.views.imagestream;

/**
 * This is a helper class for parsing the chunk data of an MJPEG stream.
 * This class is currently a stub that only keeps the boundary string.
 */
public class MJPEGDataChunkHelper {
	
	private String mBoundaryString;
	
	/**
	 * Constructor
	 */
	public MJPEGDataChunkHelper()
	{
		// Empty until initialize() stores a boundary.
		mBoundaryString = "";
	}
	
	/**
	 * Initialize the helper. Only the boundary string is kept.
	 * 
	 * @param buffer Chunk data buffer
	 * @param size Maximum chunk size
	 * @param sizeToDecode Size to Decode
	 * @param boundaryString String boundary.
     */
	public void initialize(byte[] buffer, final int size, final int sizeToDecode, final String boundaryString)
	{
		// Only the boundary is kept; the buffer and size arguments are not stored.
		mBoundaryString = boundaryString;
	}
	
	/**
	 * Get the Boundary String.
	 * 
	 * @return Boundary String.
     */
	public String getBoundaryString()
	{
		return mBoundaryString;
	}
	
	/**
	 * Get the part of the input string that follows the first
	 * boundary-string-length characters.
	 * 
	 * @param str Input string
	 * @return The remaining string
     */
	public String getRestOfBoundary(String str)
	{
		// A null boundary, or an input shorter than the boundary, throws here.
		return str.substring(mBoundaryString.length());
	}
	
}
