package com.obbetra.sys;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Represents a random accessible memory stream.
 *
 * The data is stored in a list of blocks of a fixed block size.
 * When a write-operation is executed and the current stream position is in the middle of the stream, only the bytes that are actually written will be changed.
 * The rest of the data will not be affected.
 * When a write operation ends beyond the length of the stream, the length of the stream will be increased up to the new position.
 * New blocks are appended when the capacity is not sufficient; the already existing data will not be moved.
 */

public class MemoryStream implements Stream
{
	/**
	 * 2L * 1024 * 1024 * 1024 = 2147483648 bytes. The long literal keeps the product from
	 * overflowing int.
	 */
	private static final long MAX_MEMORY_SIZE= 2L * 1024 * 1024 * 1024; // 2GB

	/**
	 * Initializes a new instance of the MemoryStream class with a certain initial capacity and block size.
	 * @param initialCapacity Initial capacity in bytes.
	 * @param blockSize The size of block in which the stream will grow when capacity is not sufficient. Allocations of memory will always be a multiple of this number.
	 */
	private MemoryStream(long initialCapacity, int blockSize)
	{
		this.blockSize= blockSize;
        list= new LinkedList<byte[]>();                
		// Preallocates whole blocks but leaves length at 0. For example, 10000 bytes with
		// 8192-byte blocks gives 2 blocks.
		setMinCapacity(initialCapacity);
	}
	
	/**
	 * Initializes a new instance of the MemoryStream class with a certain capacity. 
	 * @param initialCapacity Initial capacity in bytes.
	 */
	private MemoryStream(long initialCapacity)
	{
		this(initialCapacity, DEFAULT_BLOCK_SIZE);
	}

	/**
	 * Initializes a new instance of the MemoryStream class. 
	 */
	public MemoryStream()
	{
		this(0);
	}
	
	/**
	 * Initializes a new instance of the MemoryStream class by copying a part of a byte array, with specific block size. 
	 * The position of the stream is left at the end of the copied data.
	 * @param buffer Byte array
	 * @param offset Offset
	 * @param length Buffer size
	 * @param blockSize The size of block in which the stream will grow when capacity is not sufficient. Allocations of memory will always be a multiple of this number. This must be greater than 0.
	 */
	private MemoryStream(byte[] buffer, int offset, int length, int blockSize)
	{
		this(length, blockSize);
		// Writing advances the position, so it ends at the end of the copied data.
		write(buffer, offset, length);
	}
	
	/**
	 * Initializes a new instance of the MemoryStream class by copying a part of a byte array with specific start and length. 
	 * The position of the stream is left at the end of the copied data.
	 * @param buffer Byte array
	 * @param offset Offset
	 * @param length Buffer size
	 */
	public MemoryStream(byte[] buffer, int offset, int length)
    {
        this(buffer, offset, length, DEFAULT_BLOCK_SIZE);
    }
	
	/**
	 * Initializes a new instance of the MemoryStream class by copying a byte array. 
	 * The position of the stream is left at the end of the copied data.
	 * @param buffer Byte array
	 */
	public MemoryStream(byte[] buffer)
    {
        this(buffer, 0, buffer.length);
    }	
	
	/**
	 * Initializes a new instance of the MemoryStream class by copying the data from a stream. The capacity is set to the size of the stream.
	 * @param stream A stream that will get copied into the internal structure of the MemoryStream to be independent of the original stream.
	 * @param blockSize The size of block in which the stream will grow when capacity is not sufficient.
	 */
	private MemoryStream(Stream stream, int blockSize) throws IOException
	{
		// Capacity comes from the source length, but copying starts at the source's current
		// position and runs until read returns 0 or less.
		this(stream.getLength(), blockSize);

		byte[] buffer= new byte[blockSize];
		int read;
		while((read= stream.read(buffer, 0, blockSize)) > 0)
			write(buffer, 0, read);
	}
	
	/**
	 * Initializes a new instance of the MemoryStream class by copying the data from a stream. The capacity is set to the size of the stream.
	 * @param stream A stream that will get copied into the internal structure of the MemoryStream to be independent of the original stream.
	 */
	public MemoryStream(Stream stream) throws IOException
	{
		this(stream, DEFAULT_BLOCK_SIZE);
	}
	
	/**
	 * Creates a memory stream by copying the data from an input stream.
	 * @param inStream The input stream.
	 * @throws IOException
	 */
	public MemoryStream(InputStream inStream) throws IOException
	{
		initialize(inStream, DEFAULT_BLOCK_SIZE); 		
	}
	
	/**
	 * The InputStream constructor does not chain to another constructor, so it sets blockSize and
	 * list here. Both must exist before write is called.
	 */
	private void initialize(InputStream inStream, int blockSize) throws IOException
	{
		this.blockSize= blockSize;
        list= new LinkedList<byte[]>();
        
		byte[] buffer= new byte[blockSize];
		int read;
		while((read= inStream.read(buffer)) > 0)
			write(buffer, 0, read);
	}	
	
	@Override
	public long getLength()
	{
		return length;
	}

	@Override
	public boolean seek(long position)
	{
		// Any position is accepted. A later write beyond the end extends the length, and the gap
		// reads back as zeros because new blocks are zero-filled.
		this.position= position;
		return true;
	}

	@Override
	public long tell()
	{
		return position;
	}
	
	/**
	 * Reads binary data from the stream.
	 * The read operation will start at the position of the stream. That means that after the read operation the position of the stream will be increased by the number of read bytes.
	 * @param buffer Buffer to be filled with the read binary data.
	 * @param offs Offset of the buffer.
	 * @param count Number of bytes that should be read.
	 * @return If positive this returns the number of bytes actually read. When the end of the stream has been reached, this function will return -1.
	 */
	@Override
	public int read(byte buffer[], int offs, int count)
	{
		if(buffer == null)
			throw new NullPointerException("'buffer'");
		
		if((offs < 0) || ((offs + count) > buffer.length))
			throw new IndexOutOfBoundsException();

		// At or past the end of stream gives -1. A count of 0 before the end returns 0.
		if(position >= length)
			return -1;
		
		// Block index and offset come from position. With 8192-byte blocks, position 10000 is
		// block 1, offset 1808. LinkedList.listIterator walks to the index, so the cost grows with
		// the block count.
		ListIterator<byte[]> it= list.listIterator((int)(position / blockSize));
		
		int currPos= offs;
		while(count > 0 && it.hasNext() && (position < length))
		{
			int blockPos= (int)(position % blockSize);
			// Each copy is limited by the bytes requested, the rest of the current block and the
			// rest of the stream.
			int currLength= Math.min(count, Math.min(blockSize - blockPos, (int)(length - position)));
			System.arraycopy(it.next(), blockPos, buffer, currPos, currLength);
			currPos+= currLength;
			count-= currLength;
			position+= currLength;
		}
		
		return currPos - offs;
	}
	
	/**
	 * Reads binary data from the stream.
	 * The read operation will start at the position of the stream. That means that after the read operation the position of the stream will be increased by the number of read bytes.
	 * @param buffer Buffer to be filled with the read binary data.
	 * @return If positive this returns the number of bytes actually read. When the end of the stream has been reached, this function will return -1.
	 */
	public int read(byte[] buffer)
	{
		return read(buffer, 0, buffer.length);
	}
	
	/**
	 * Returns a byte array that contains the complete stream. When the number of bytes in this MemoryStream is 2GB or more, an OutOfMemoryError will be thrown.
	 * @return A byte array that contains the complete stream.
	 */
	public byte[] toByteArray()
	{
		if(length >= MAX_MEMORY_SIZE)
			throw new OutOfMemoryError("Cannot allocate more than 2GB of memory.");
		
		// The array size is length cast to int.
		byte[] buffer= new byte[(int)length];
		ListIterator<byte[]> it= list.listIterator(0);
		
		int currPos= 0;
		while(it.hasNext())
		{
			// Preallocated blocks past length copy zero bytes, because currPos never exceeds
			// length.
			int currLength= Math.min(blockSize, (int)(length - currPos));
			System.arraycopy(it.next(), 0, buffer, currPos, currLength);
			currPos+= currLength;
		}
		return buffer;
	}
	
	/**
	 * Writes the data of the input stream to this MemoryStream at the current position and returns the total length read in bytes.
	 * @param inStream Input stream.
	 * @return The total number of bytes read from the input stream.
	 * @throws IOException
	 */
	public int transferFrom(InputStream inStream) throws IOException
	{
		if(inStream == null)
			throw new NullPointerException("'inStream'");
		
		// Writes at the current position and advances it. The returned int total counts only the
		// bytes written by this call.
		byte[] buffer= new byte[blockSize];
		int total= 0;
		
		int read;
		while((read= inStream.read(buffer)) > 0)
		{
			write(buffer, 0, read);
			total+= read;
		}
		return total;
	}
	
	/**
	 * Writes the contents of this MemoryStream from the current position into the passed output stream and returns the total length written in bytes.
	 * @param outStream The output stream.
	 * @return The total number of bytes written to the output stream.
	 * @throws IOException
	 */
	public long transferTo(OutputStream outStream) throws IOException
	{
		if(outStream == null)
			throw new NullPointerException("'outStream'");
		
		byte[] buffer= new byte[this.blockSize];
		long total= 0;
		
		int read;
		// Reads from the current position to the end and leaves the position at length. The loop
		// stops on the -1 returned at the end.
		while((read= read(buffer)) > 0)
		{
			outStream.write(buffer, 0, read);
			total+= read;
		}
		return total;
	}

	/**
	 * Writes binary data into the stream.
	 * The write operation will start at the position of the stream. That means that after the write operation the position of the stream will be increased by the number of written bytes.
	 * When the resulting length of the stream after the write operation is greater than the length of the stream before the write operation, the length of the stream will be extended by the difference.
	 * If a new block of data needs to be allocated to perform the write operation, it will be appended to the existing data. The already existing data itself will not be moved.
	 * @param buffer Buffer containing the binary data that should be written to the stream.
	 * @param offs Offset of the buffer.
	 * @param count Number of bytes that should be written. offs + count must not be greater than the length of buffer.
	 */
	@Override
	public void write(byte[] buffer, int offs, int count)
	{
		if(buffer == null)
			throw new NullPointerException("'buffer'");
		
		if((offs < 0) || ((offs + count) > buffer.length))
			throw new IndexOutOfBoundsException();
		
		// Make sure the length and capacity cover the data to be written.
		setMinLength(position + count);
		
		// setMinLength has already ensured enough blocks exist, so hasNext stays true until count
		// reaches 0.
		ListIterator<byte[]> it= list.listIterator((int)(position / blockSize));
		
		int currPos= offs;
		while(count > 0 && it.hasNext())
		{
			int blockPos= (int)(position % blockSize);
			// A write may span blocks. For example, 100 bytes at block offset 8150 put 42 bytes
			// into this block and 58 into the next.
			int currLength= Math.min(count, blockSize - blockPos);
			System.arraycopy(buffer, currPos, it.next(), blockPos, currLength);
			currPos+= currLength;
			count-= currLength;
			position+= currLength;
		}
	}

	/**
	 * Closes the stream. This does nothing, as the data is held in memory only.
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException
	{
		// Nothing to do here because there is no real file.
	}
	
	/**
	 * Sets the minimum length of the stream. If the current length is smaller than the passed parameter, the length will extended accordingly and a new block will be allocated if necessary.
	 * When the current capacity is smaller than the parameter, the capacity will be extended accordingly.
	 * @param length The minimum length of the new stream.
	 * @return True, if successful.
	 */
	private boolean setMinLength(long length)
	{
		if(length < 0)
			return false;
		
		if(!setMinCapacity(length))
			return false;
		
		// Length only grows, so overwriting the middle of the stream leaves it unchanged.
		if(this.length < length)
			this.length= length;
		
		return true;
	}
	
	/**
	 * Sets the minimum capacity of the stream to the passed parameter. If more blocks of block size are necessary to represent this capacity, the capacity will be adjusted automatically so that it is a multiple of the block size.
	 * If this parameter is smaller than the current capacity of the stream, nothing will be changed.
	 * @param capacity The minimum capacity of the new stream.
	 * @return True, if successful.
	 */
	private boolean setMinCapacity(long capacity)
	{
		if(capacity < 0)
			return false;

		// Rounds up to whole blocks. With 8192-byte blocks, capacity 8193 needs 2 blocks and
		// capacity 0 needs none.
		return setMinBlockNumber((int)((capacity + blockSize - 1) / blockSize));
	}
	
	/**
	 * Sets the minimum capacity of the stream in blocks of block size.
	 * @param number The minimum number of blocks of block size.
	 * @return True, if successful.
	 */
	private boolean setMinBlockNumber(int number)
	{
		if(number < 0)
			return false;
		
		// Only appends blocks and never removes them, so capacity never shrinks.
		int change= number - list.size();
		while(change > 0)
		{
			list.addLast(new byte[blockSize]);
			--change;
		}
        
		return true;
	}

	/**
	 * This constant specifies the default block size. Allocations will always be a multiple of these bytes.
	 */
	private static final int DEFAULT_BLOCK_SIZE= 1024 * 8;

    /**
     * The list of byte arrays.
     */
    private LinkedList<byte[]> list= null; //List of blocks
    /**
     * The current length, must not be greater than the allocated capacity
     */
    private long length= 0;    
    /**
     * The current position
     */
    private long position= 0;
    /**
     * The size of one block
     */
    int blockSize;
    
}
