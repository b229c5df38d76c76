package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

/**
 * Factory class for creating and validating ADSAP2 clients, used to maintain
 * the pool of ADSAP2 sessions created with the Commons API Pools. Observers
 * are told of each client found invalid.
 */
class Adsap2SessionFactory extends Observable implements KeyedPoolableObjectFactory
{
    Adsap2SessionFactory(Observer observer)
    {
        if (observer != null)
        {
            addObserver(observer);
        }
    }

    /**
     * The pool holds the key until a session is created for it.
     */
    public Object makeObject(Object key)
    {
        return key;
    }

    /**
     * Creates and establishes a client session to the source of the key.
     */
    public Adsap2Client createSession(Adsap2Key key) throws IOException
    {
        Adsap2Client client = new Adsap2Client(InetAddress.getByName(key.getAddress()), key.getPrivateKey(),
            key.getCertificateChain(), key.getTrustedCertificates());
        client.setServerPort(key.getPort());
        client.establishSession();
        synchronized (Adsap2ConnectionPool.getKeyByClient())
        {
            Adsap2ConnectionPool.getKeyByClient().put(client, key);
        }
        return client;
    }

    public void destroyObject(Object key, Object pooledObject)
    {
        if (pooledObject instanceof Adsap2Client)
        {
            Adsap2Client client = (Adsap2Client) pooledObject;
            synchronized (Adsap2ConnectionPool.getKeyByClient())
            {
                Adsap2ConnectionPool.getKeyByClient().remove(client);
                Adsap2ConnectionPool.getClearedClients().remove(client);
            }
            try
            {
                client.stopSession();
            }
            catch (IOException e)
            {
                Trace.logInfo("Adsap2SessionFactory", "stopSession: " + e);
            }
        }
    }

    /**
     * A client is valid while its session is active and its source has not
     * been cleared.
     */
    public boolean validateObject(Object key, Object pooledObject)
    {
        if (!(pooledObject instanceof Adsap2Client))
        {
            return pooledObject != null;
        }
        Adsap2Client client = (Adsap2Client) pooledObject;
        boolean cleared;
        synchronized (Adsap2ConnectionPool.getKeyByClient())
        {
            cleared = Adsap2ConnectionPool.getClearedClients().containsKey(client);
        }
        if (cleared || !client.isSessionActive())
        {
            notifyObservers(client);
            return false;
        }
        return true;
    }

    public void activateObject(Object key, Object pooledObject)
    {
    }

    public void passivateObject(Object key, Object pooledObject)
    {
    }

    @Override
    public void notifyObservers(Object arg)
    {
        setChanged();
        super.notifyObservers(arg);
    }
}
