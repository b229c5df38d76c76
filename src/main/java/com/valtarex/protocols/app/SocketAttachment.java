package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

/**
 * A class to represent a collection of objects that need to be kept around for a socket.
 */
public class SocketAttachment
{
    SocketChannel channel;
    SelectionKey key;
    private Object lock;
    private ByteBuffer readBuffer;
    private ByteBuffer writeBuffer;
    private ByteBuffer currentWriteBuffer;
    private LinkedList pendingWrites = new LinkedList();

    private static final String[] strings = {
        
        decodeString(toCharArray("")), decodeString(toCharArray("")),
        decodeString(toCharArray("")), decodeString(toCharArray("")),
        decodeString(toCharArray("")), decodeString(toCharArray("")),
        decodeString(toCharArray("")), decodeString(toCharArray("")),
        decodeString(toCharArray(""))};

    /**
     * Create a <code>SocketAttachment</code> wrapper object for a channel, and register it in
     * the selector
     */
    public SocketAttachment(SocketChannel channel, Selector selector,
            Object lock, ByteBuffer readBuffer, ByteBuffer writeBuffer)
            throws IOException
    {
        channel.configureBlocking(false);

        this.channel = channel;
        this.readBuffer = readBuffer;
        this.writeBuffer = writeBuffer;
        this.currentWriteBuffer = this.writeBuffer;
        this.lock = lock;

        register(selector);
    }

    void register(Selector selector) throws IOException
    {
        Trace.logInfo(strings[8], strings[6]
                + channel + " " + selector + " " + key);

        ////////////////////////////////////////////////////////////////////
        // Cancel existing registration from selector, if present.
        ////////////////////////////////////////////////////////////////////
        if (key != null)
        {
            try
            {
                // Assume that cancelling the key will cause
                // the selector to drop it. In fact, we have to
                // explicitly call select() on the selector to drop
                // the cancelled key, but this mainly applies to the
                // specific use case of re-registering a channel
                // on a different selector.
                key.cancel();
            }
            catch (Exception e)
            {
            }
        }

        ////////////////////////////////////////////////////////////////////
        // Construct and register new key
        ////////////////////////////////////////////////////////////////////
        this.key = channel.register(selector, 0, this);
        Trace.logInfo(strings[5],
                strings[7] + channel
                        + " " + key);

        ////////////////////////////////////////////////////////////////////
        // Set initial interest Ops
        ////////////////////////////////////////////////////////////////////
        this.updateReadInterest();
        this.updateWriteInterest();
    }

    /**
     * Release resources held by this <code>SocketAttachment</code>
     */
    public void close()
    {
        try
        {
            this.key.attach(null);
        }
        catch (Exception e)
        {
        }
        try
        {
            this.readBuffer = null;
            this.writeBuffer = null;
            this.currentWriteBuffer = null;
        }
        catch (Exception e)
        {
        }

        // cancel key
        try
        {
            this.key.cancel();
        }
        catch (Exception e)
        {
        }

        // close channel
        try
        {
            this.channel.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Write the given <code>data</code> to the socket
     */
    public void write(byte[] data)
    {
        //////////////////////////////////////////////////////////////
        // Add this send data to the queue. Note that this send data
        // isn't actually handled by the container until it is moved
        // to currentWriteBuffer below, so we don't have to be
        // synchronized with the selecting thread, just with
        // subsequent calls to this method.
        //
        // Note that this has to happen before the selector() call
        // below, or it is possible for that call to be latent
        // and to be joined behind the earliest call to this
        // method that is waiting on the selector, which means
        // that the data passed down the queue will only be
        // processed when the next call to the method is made.
        //////////////////////////////////////////////////////////////
        synchronized (pendingWrites)
        {
            pendingWrites.addLast(ByteBuffer.wrap(data));
            if (pendingWrites.size() == 1)
            {
                if (currentWriteBuffer == writeBuffer)
                {
                    currentWriteBuffer = (ByteBuffer)pendingWrites.removeFirst();
                }
            }
        }

        ////////////////////////////////////////////////////////////////////////////
        // Wake up selector so it detects the new interest in OP_WRITE that
        // we are about to cause
        ////////////////////////////////////////////////////////////////////////////
        synchronized (lock)
        {
            key.selector().wakeup();
            try
            {
                //////////////////////////////////////////////////
                // Express interest in writing to the socket
                //////////////////////////////////////////////////
                this.updateWriteInterest();
            }
            catch (CancelledKeyException cke)
            {
                // TODO: consider canceling the key, session should end on it's own
                // when this happens.
                Trace.logError(strings[3],
                        strings[4], cke);
            }
        }
    }

    /*
     * Adjust interest-ops so that we're interested in WRITE only if our
     * write-buffer has data in it
     */
    final void updateWriteInterest()
    {
        /////////////////////////////////////////////////////////
        // Interest in OP_WRITE is only registered if there is
        // something to write the the socket.
        /////////////////////////////////////////////////////////
        if (this.currentWriteBuffer.hasRemaining())
        {
            this.key.interestOps(this.key.interestOps() | SelectionKey.OP_WRITE);
        }
        else
        {
            this.key.interestOps(this.key.interestOps() & ~SelectionKey.OP_WRITE);
        }
    }

    /*
     * Adjust interest-ops so that we're interested in READ only if our read-buffer has space
     */
    final void updateReadInterest()
    {
        if (this.readBuffer.limit() == this.readBuffer.capacity()
                && this.readBuffer.position() == 0)
        {
            this.key.interestOps(this.key.interestOps() & ~SelectionKey.OP_READ);
        }
        else
        {
            this.key.interestOps(this.key.interestOps() | SelectionKey.OP_READ);
        }
    }

    ByteBuffer getReadBuffer()
    {
        return readBuffer;
    }

    ByteBuffer getWriteBuffer()
    {
        return writeBuffer;
    }

    void setReadBuffer(ByteBuffer buffer)
    {
        this.readBuffer = buffer;
    }

    void setWriteBuffer(ByteBuffer buffer)
    {
        synchronized (pendingWrites)
        {
            ByteBuffer oldBuffer = writeBuffer;
            this.writeBuffer = buffer;
            if (oldBuffer == currentWriteBuffer)
            {
                currentWriteBuffer = writeBuffer;
            }
        }
    }

    void doWrite() throws IOException
    {
        // keep writing as long as each write sends more than 1024 bytes
        int lWrittenSinceLastRegisterCheck;

        if (0 != (this.key.readyOps() & SelectionKey.OP_WRITE))
        {
            do
            {
                lWrittenSinceLastRegisterCheck = this.channel.write(this.currentWriteBuffer);
            }
            while (lWrittenSinceLastRegisterCheck > 1024);

            if (!this.currentWriteBuffer.hasRemaining() &&
                    this.currentWriteBuffer !=
                    this.writeBuffer)
            {
                synchronized (pendingWrites)
                {
                    if (pendingWrites.size() == 0)
                    {
                        currentWriteBuffer = this.writeBuffer;
                    }
                    else
                    {
                        currentWriteBuffer =
                                (ByteBuffer)pendingWrites.removeFirst();
                    }
                }

            }
            this.updateWriteInterest();
        }
    }

    void doRead() throws IOException
    {
        int lBytesRead = 0;
        if (0 != (this.key.readyOps() & SelectionKey.OP_READ))
        {
            this.readBuffer.compact();
            lBytesRead = this.channel.read(this.readBuffer);
            if (lBytesRead == -1)
            {
                Trace.logError(strings[2], strings[0]);
                throw new IOException(strings[1]);
            }

            // keep reading as long as each read receives more than 1024 bytes
            while (lBytesRead > 1024)
            {
                // read from the socket
                lBytesRead = this.channel.read(this.readBuffer);
            }

            this.readBuffer.flip();
            this.updateReadInterest();
        }
    }

    public void handle() throws IOException
    {
        this.doWrite();
        this.doRead();
    }
    
    private static char[] toCharArray(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 75);
        }
        return chars;
    }
    
    private static String decodeString(char[] source)
    {
        for (int i = 0, length = source.length; i < length; ++i)
        {
            source[i] = (char) (source[i] ^ getMask(i));;
        }
        return new String(source).intern();
    }
    
    private static int getMask(int i)
    {
        switch (i % 5)
        {
            case 0:
                return 67;
            case 1:
                return 59;
            case 2:
                return 99;
            case 3:
                return 56;
            default:
                return 75;
        }
    }
}
