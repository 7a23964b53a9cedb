/*
 * Thrown by ProxyServer.start when binding either local port raises a SocketException.
 */
package cc.calmenix.network.proxy.session;

public final class SocketBindException extends ProxyException
{
    public SocketBindException()
    {
        super();
    }

    public SocketBindException(String message)
    {
        super(message);
    }
}
