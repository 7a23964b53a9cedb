/*
 * Thrown by ProxyServer.start when opening or registering the selector fails.
 */
package cc.calmenix.network.proxy.session;

public final class SelectorException extends ProxyException
{
    public SelectorException()
    {
        super();
    }

    public SelectorException(String message)
    {
        super(message);
    }
}
