package com.fennolor.filemanage;

import android.util.Log;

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
			mLength = in.available();

			buffer = new byte[mLength];

			in.read(buffer);

			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();

			Log.d(TAG, "file open failed");
		}
	}

	public int read(byte[] buf, int offset, int length)
	{
		int rlen = (length > offset + length) ? offset + length : length;
		for (int i = 0; i < rlen; i++)
			buf[offset + i] = (byte) (buffer[position++] & 0xff);
		return rlen;
	}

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
