/*
 * Checked exception that ProxyServer.start declares; its setup errors subclass it.
 */
package cc.calmenix.network.proxy.session;

public class ProxyException extends Exception
{
    public ProxyException()
    {
        super();
    }

    public ProxyException(String message)
    {
        super(message);
    }
}
