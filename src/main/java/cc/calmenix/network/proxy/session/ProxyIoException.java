/*
 * Thrown by ProxyServer.start for I/O errors other than bind failures during setup.
 */
package cc.calmenix.network.proxy.session;

public final class ProxyIoException extends ProxyException
{
    public ProxyIoException()
    {
        super();
    }

    public ProxyIoException(String message)
    {
        super(message);
    }
}
