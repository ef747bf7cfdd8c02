/*
 * Loads a whole InputStream into memory, then serves reads from an in-memory cursor, like a
 * seekable file. The constructor always closes the stream; on an IOException the buffer stays null
 * and mLength stays 0. read and seek share and move the same position.
 */
package com.fennolor.filemanage;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IAPFileOperation
{
	private static final String TAG = "IAPFileOperation";
	
	private byte[] buffer;
	private int position;

	public enum SeekOrigin
	{
		BEGIN, CURRENT, END
	}

	private int mLength;

	public IAPFileOperation(InputStream in)
	{
		try
		{
			// available() and one read may give only part of the stream: read it to its end.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int n;
			while ((n = in.read(chunk)) != -1)
				out.write(chunk, 0, n);

			buffer = out.toByteArray();

			mLength = buffer.length;
		}
		catch (IOException e)
		{
			e.printStackTrace();

			Log.d(TAG, "file open failed");
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies at most the bytes left after position and advances position; e.g. length 100 with 30
	 * bytes left copies 30 and returns 30. After a failed load mLength is 0, so read at position 0
	 * copies nothing.
	 */
	public int read(byte[] buf, int offset, int length)
	{
		int rlen = (length > mLength - position) ? mLength - position : length;
		for (int i = 0; i < rlen; i++)
			buf[offset + i] = (byte) (buffer[position++] & 0xff);
		return rlen;
	}

	/**
	 * END counts the offset back from the end, so seek(0, END) puts position at mLength and the
	 * next read returns 0.
	 */
	public void seek(int offset, SeekOrigin origin)
	{
		if (origin == SeekOrigin.BEGIN)
			position = offset;
		else if (origin == SeekOrigin.CURRENT)
			position += offset;
		else if (origin == SeekOrigin.END)
			position = mLength - offset;
	}

	public int getLength()
	{
		return mLength;
	}
}
