package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

/**
 * An ADSAP2 session over an SSL socket: the client performs requests, the
 * server processes them.
 */
class Adsap2Session
{
    private final SSLSocket socket;

    private DataInputStream in;

    private OutputStream out;

    Adsap2Session(SSLSocket socket)
    {
        this.socket = socket;
    }

    /**
     * Completes the TLS handshake and opens the streams.
     */
    void startSession() throws IOException
    {
        socket.startHandshake();
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = socket.getOutputStream();
    }

    /**
     * Writes the request and reads its reply.
     *
     * @return the reply
     * @throws ExceptionRequestFailed if the reply is not a valid reply to the request
     */
    Adsap2Message performRequest(Adsap2Message request) throws IOException, ExceptionRequestFailed
    {
        write(request);
        Adsap2Message reply = Adsap2Message.readMessage(in);
        if (!request.isReplyValid(reply))
        {
            Trace.logError("Adsap2Session", "invalid reply " + reply.getCommandId());
            throw new ExceptionRequestFailed();
        }
        return reply;
    }

    /**
     * Reads a request, hands it to the handler and writes its reply.
     */
    void processRequest(InterfaceAdsap2RequestHandler handler) throws IOException, ExceptionRequestFailed,
        ExceptionNotSupported
    {
        Adsap2Message request = Adsap2Message.readMessage(in);
        Adsap2Message reply = handler.handleRequest(socket.getInetAddress().getHostAddress(), request);
        if (reply == null)
        {
            throw new ExceptionRequestFailed();
        }
        write(reply);
    }

    private void write(Adsap2Message message) throws IOException
    {
        byte[] bytes = message.toByteArray();
        if (bytes == null)
        {
            throw new ExceptionRequestFailed();
        }
        out.write(bytes);
        out.flush();
    }
}
